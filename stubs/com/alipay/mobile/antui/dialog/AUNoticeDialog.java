/*
 * Stand-in for the AntUI notice dialog (outside UI library that can't be had): an AlertDialog with
 * a title, a message and a positive and a negative button; a tap on either runs its listener with
 * the button and closes the dialog.
 */
package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AUNoticeDialog {
    private final AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public AUNoticeDialog(Context context, String title, String msg, String positive, String negative,
                          boolean cancelOnTouchOutside) {
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, (d, which) -> click(positiveListener, which))
                .setNegativeButton(negative, (d, which) -> click(negativeListener, which))
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    private void click(View.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(dialog.getButton(which));
        }
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
