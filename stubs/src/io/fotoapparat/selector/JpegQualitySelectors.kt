// Stand-in for Fotoapparat's io.fotoapparat.selector JPEG quality selectors: manualJpegQuality only.
package io.fotoapparat.selector

/**
 * Picks a JPEG quality out of the range a camera supports, or null when none fits.
 */
typealias QualitySelector = IntRange.() -> Int?

fun manualJpegQuality(quality: Int): QualitySelector = { if (quality in this) quality else null }
