/*
 * Builds and shows the download-retry prompt. The Builder holds the title, message, button texts,
 * listeners and a cancelable flag, and show() puts the retry layout into a new dialog, wires its
 * buttons and shows it. Clicks go through bindButton, which dismisses the dialog first and then
 * reports BUTTON_POSITIVE or BUTTON_NEGATIVE to a non-null listener. With no negative text, the
 * whole cancel button layout is hidden.
 */
package com.alipay.mobile.upgrade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;

/**
 * 下载失败重试弹框: title, message, "retry" and an optional "cancel". A button dismisses the
 * dialog and tells its listener which one it was.
 */
public class UpdateRetryDialog extends Dialog {

    UpdateRetryDialog(Activity activity) {
        super(activity, R.style.updateCommonDialogTheme);
        setContentView(R.layout.update_retry_dialog);
    }

    /**
     * Looks up the TextView by id, sets its text, and on a click dismisses this dialog before
     * passing it and which to the listener; with a null listener the button only closes the
     * dialog.
     */
    private void bindButton(int viewId, final String text, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) findViewById(viewId);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(UpdateRetryDialog.this, which);
                }
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * True unless the caller says otherwise, so by default the back key can cancel the dialog
         * without either listener being called.
         */
        private boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Builds a fresh dialog on each call. It needs an Activity, not just a Context, because
         * the constructor takes one.
         */
        public UpdateRetryDialog show() {
            UpdateRetryDialog dialog = new UpdateRetryDialog(activity);
            ((TextView) dialog.findViewById(R.id.retry_dialog_title_tv)).setText(title);
            ((TextView) dialog.findViewById(R.id.retry_dialog_content_tv)).setText(message);
            dialog.bindButton(R.id.retry_dialog_confirm_btn_tv, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // Hiding the layout removes the cancel button's whole container, not only its text
            // view; the negative listener goes unused in that case.
            if (negativeText == null) {
                dialog.findViewById(R.id.retry_dialog_cancel_btn_layout).setVisibility(View.GONE);
            } else {
                dialog.bindButton(R.id.retry_dialog_cancel_btn_tv, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
