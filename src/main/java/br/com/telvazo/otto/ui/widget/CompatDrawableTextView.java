package br.com.telvazo.otto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose compound drawables may be vector drawables on every API level. Give them in the
 * layout with the AppCompat attributes app:drawableStartCompat, app:drawableEndCompat,
 * app:drawableTopCompat, app:drawableBottomCompat (also app:drawableLeftCompat and
 * app:drawableRightCompat), which AppCompatTextView loads through AppCompatResources; the plain
 * android:drawableStart family works too for bitmaps.
 *
 * Being an AppCompatTextView by class, it reads the *Compat attributes whichever LayoutInflater
 * inflates it, not only where AppCompat swaps plain TextViews for its own.
 */
public class CompatDrawableTextView extends AppCompatTextView {

    public CompatDrawableTextView(Context context) {
        super(context);
    }

    public CompatDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
