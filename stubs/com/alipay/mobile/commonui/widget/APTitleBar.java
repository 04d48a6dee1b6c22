/*
 * Stand-in for the mPaaS common UI title bar (outside code that can't be had): a title and a
 * generic button on the right, hidden until a screen shows it.
 */
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class APTitleBar extends LinearLayout {
    private final TextView titleText;
    private final Button genericButton;

    public APTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        genericButton = new Button(context);
        genericButton.setVisibility(View.GONE);
        addView(genericButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public Button getGenericButton() {
        return genericButton;
    }

    public void setGenericButtonText(String text) {
        genericButton.setText(text);
    }

    public void setGenericButtonListener(OnClickListener listener) {
        genericButton.setOnClickListener(listener);
    }
}
