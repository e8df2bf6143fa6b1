// Stand-in for io.fotoapparat.view.CameraView (Fotoapparat 2.x): a FrameLayout usable from XML that stands
// where the camera preview would be (a dark background; there is no camera).
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.DKGRAY)
    }
}
