package br.com.telvazo.otto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with a loading state: while loading it is disabled and says so in place of its text
 * (given as usual with android:text), so a request can't be sent twice.
 */
public class ProgressButton extends AppCompatButton {

    private boolean loading = false;
    private CharSequence label;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        if (this.loading == loading) return;
        this.loading = loading;
        if (loading) {
            label = getText();
            setText("Aguarde...");
        } else {
            setText(label);
        }
        setEnabled(!loading);
    }
}
