/*
 * Stand-in for the mPaaS antui list dialog (outside code that can't be had): an optional title, the
 * items one a row, and optional positive and negative buttons. Single choice only (the callers ask
 * for no multiple choice): a tapped row closes the dialog and reports its index.
 */
package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class AUListDialog {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final AlertDialog.Builder builder;
    private OnItemClickListener itemClickListener;

    public AUListDialog(String title, ArrayList<PopMenuItem> items, boolean multiChoice, String positiveText,
                        DialogInterface.OnClickListener positiveListener, String negativeText,
                        DialogInterface.OnClickListener negativeListener, Context context) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        builder = new AlertDialog.Builder(context).setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(which);
                        }
                    }
                });
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void show() {
        builder.show();
    }
}
