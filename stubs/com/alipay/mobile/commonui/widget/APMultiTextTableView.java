/*
 * Stand-in for the mPaaS common UI table row (outside code that can't be had): two lines of text on
 * the left and an image on the right.
 */
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class APMultiTextTableView extends LinearLayout {
    private final TextView leftText;
    private final TextView leftText2;
    private final ImageView rightImage;

    public APMultiTextTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        leftText = new TextView(context);
        leftText.setTextSize(16);
        texts.addView(leftText);
        leftText2 = new TextView(context);
        leftText2.setTextSize(13);
        texts.addView(leftText2);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightImage = new ImageView(context);
        addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getRightImageView() {
        return rightImage;
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public String getLeftText() {
        return leftText.getText().toString();
    }

    public void setLeftText2(String text) {
        leftText2.setText(text);
    }
}
