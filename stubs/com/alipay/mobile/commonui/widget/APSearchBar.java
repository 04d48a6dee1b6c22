/*
 * Stand-in for the mPaaS common UI search bar (outside code that can't be had): an input box and a
 * search button whose text is the bar's text.
 */
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class APSearchBar extends LinearLayout {
    private final EditText inputBox;
    private final Button searchButton;

    public APSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputBox = new EditText(context);
        inputBox.setSingleLine(true);
        addView(inputBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchButton = new Button(context);
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getSearchBarText() {
        return searchButton;
    }

    public Button getmSearchBarButton() {
        return searchButton;
    }

    public EditText getmSearchBarInputBox() {
        return inputBox;
    }
}
