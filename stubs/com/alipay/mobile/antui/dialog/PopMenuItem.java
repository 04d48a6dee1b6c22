/*
 * Stand-in for the mPaaS antui menu item (outside code that can't be had): a name and an optional
 * icon.
 */
package com.alipay.mobile.antui.dialog;

import android.graphics.drawable.Drawable;

public class PopMenuItem {
    private final String name;
    private final Drawable icon;

    public PopMenuItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }
}
