package br.com.telvazo.otto.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import br.com.telvazo.otto.R;
import br.com.telvazo.otto.utils.validations.IsCpf;
import br.com.telvazo.otto.utils.validations.IsEmail;

/**
 * TextInputLayout around one TextInputEditText, with a text accessor and a field check.
 *
 * The check comes from the app:fieldType attribute: text (default, required only), cpf (a valid
 * CPF, mask characters ignored), email (a valid address) or phone (10 or 11 digits with the area
 * code, mask characters ignored). Every type is required. validate() shows the problem as the
 * field's error, or clears it, and isFieldValid() tells the result of the last validate().
 */
public class AppTextInputLayout extends TextInputLayout {

    private static final int TYPE_TEXT = 0;
    private static final int TYPE_CPF = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_PHONE = 3;

    private static final String ERROR_REQUIRED = "Campo obrigatório";
    private static final String ERROR_CPF = "CPF inválido";
    private static final String ERROR_EMAIL = "E-mail inválido";
    private static final String ERROR_PHONE = "Telefone inválido";

    private int fieldType = TYPE_TEXT;
    private boolean fieldValid = false;

    public AppTextInputLayout(Context context) {
        super(context);
    }

    public AppTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AppTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTextInputLayout);
        try {
            fieldType = a.getInt(R.styleable.AppTextInputLayout_fieldType, TYPE_TEXT);
        } finally {
            a.recycle();
        }
    }

    /**
     * The text typed in the field, "" when there is none.
     */
    @NonNull
    public String getText() {
        EditText editText = getEditText();
        if (editText == null || editText.getText() == null) return "";
        return editText.getText().toString();
    }

    /**
     * Null empties the field.
     */
    public void setText(@Nullable String text) {
        EditText editText = getEditText();
        if (editText != null) editText.setText(text == null ? "" : text);
    }

    /**
     * Checks the text against the field type, shows the error message when it fails and clears
     * it when it passes. Read the result with isFieldValid().
     */
    public void validate() {
        String error = findError(getText());
        fieldValid = error == null;
        if (fieldValid) {
            setError(null);
            setErrorEnabled(false);
        } else {
            setError(error);
        }
    }

    /**
     * Result of the last validate(); false before the first one.
     */
    public boolean isFieldValid() {
        return fieldValid;
    }

    @Nullable
    private String findError(String text) {
        if (text.trim().isEmpty()) return ERROR_REQUIRED;

        String digits = text.replaceAll("\\D", "");
        switch (fieldType) {
            case TYPE_CPF:
                return IsCpf.isValid(digits) ? null : ERROR_CPF;
            case TYPE_EMAIL:
                return IsEmail.isValid(text.trim()) ? null : ERROR_EMAIL;
            case TYPE_PHONE:
                return digits.length() == 10 || digits.length() == 11 ? null : ERROR_PHONE;
            default:
                return null;
        }
    }
}
