/*
 * An EditText configured in code as a numeric password field limited to 6 characters.
 */
package com.branevio.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字支付密码输入框
 */
public class PasswordInputView extends EditText {

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both calls replace whatever inputType and input filters the XML set, so a layout's
        // maxLength has no effect here.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
