// Stand-in for the property extensions of Anko's anko-sdk25 artifact (Sdk25PropertiesKt): textColor and
// backgroundResource, which the app only sets.
@file:JvmName("Sdk25PropertiesKt")

package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/**
 * A View does not keep the id of its background resource, so reading it throws, as in Anko.
 */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)
