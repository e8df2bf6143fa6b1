package br.com.telvazo.otto.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Button with a loading state. While loading, its text is hidden, a spinning progress circle is
 * drawn in its centre (in the text colour) and clicks are ignored, so a request can't be sent
 * twice. The text is set as usual with android:text.
 */
public class ProgressButton extends AppCompatButton {

    private CircularProgressDrawable progressDrawable;
    private ColorStateList savedTextColors;
    private boolean loading = false;

    public ProgressButton(Context context) {
        super(context);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressDrawable = new CircularProgressDrawable(getContext());
        progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        progressDrawable.setCallback(this);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Shows or hides the progress circle. Setting the current state again does nothing.
     */
    public void setLoading(boolean loading) {
        if (this.loading == loading) return;
        this.loading = loading;

        if (loading) {
            savedTextColors = getTextColors();
            progressDrawable.setColorSchemeColors(getCurrentTextColor());
            setTextColor(Color.TRANSPARENT);
            progressDrawable.start();
        } else {
            progressDrawable.stop();
            if (savedTextColors != null) setTextColor(savedTextColors);
        }
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Clicks during loading are swallowed.
        return loading || super.performClick();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle fits the content area, centred.
        int size = Math.max(0, Math.min(h - getPaddingTop() - getPaddingBottom(), w - getPaddingLeft() - getPaddingRight()));
        float density = getResources().getDisplayMetrics().density;
        progressDrawable.setStrokeWidth(2.5f * density);
        progressDrawable.setCenterRadius(Math.max(1f, size / 2f - 4f * density));
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        progressDrawable.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            // Drawn in view coordinates, whatever the text scroll.
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        progressDrawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loading) progressDrawable.start();
    }
}
