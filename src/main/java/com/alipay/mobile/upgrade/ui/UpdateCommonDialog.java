/*
 * Builds and shows the upgrade prompt. A Builder collects the icon, texts, listeners and flags,
 * and show() creates the themed dialog, fills its views and shows it at once. Each button is wired
 * through bindButton, which dismisses the dialog before calling the listener with the button's
 * which-code. A null negative text hides the cancel button and its divider and gives the confirm
 * button the full-width forced-style background.
 */
package com.alipay.mobile.upgrade.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;

/**
 * 升级弹框: icon, title, message, and "ok" with an optional "cancel" (without it the dialog is
 * forced: one wide button). A button dismisses the dialog and tells its listener which one it was.
 */
public class UpdateCommonDialog extends Dialog {

    UpdateCommonDialog(Context context) {
        super(context, R.style.updateCommonDialogTheme);
        setContentView(R.layout.update_common_dialog);
    }

    /**
     * Sets the text of the TextView with this id, and makes a click dismiss the dialog and then
     * call the listener, if there is one, with this dialog and which (BUTTON_POSITIVE or
     * BUTTON_NEGATIVE).
     */
    private void bindButton(int viewId, final String text, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) findViewById(viewId);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens first, so the dialog closes even when the listener is null or
                // throws.
                dismiss();
                if (listener != null) {
                    listener.onClick(UpdateCommonDialog.this, which);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private Drawable icon;
        /**
         * Defaults to true, so unless setCancelable(false) is called the back key can cancel the
         * dialog without either listener being called.
         */
        private boolean cancelable = true;
        private String title;
        private String message;
        private DialogInterface.OnKeyListener onKeyListener;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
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

        /**
         * Each call builds a new dialog from the current builder fields, so calling it twice shows
         * two dialogs.
         */
        public UpdateCommonDialog show() {
            UpdateCommonDialog dialog = new UpdateCommonDialog(context);
            // Without an icon the image view is set to GONE and takes no space, rather than being
            // left empty.
            if (icon != null) {
                ((ImageView) dialog.findViewById(R.id.update_icon_iv)).setImageDrawable(icon);
            } else {
                dialog.findViewById(R.id.update_icon_iv).setVisibility(View.GONE);
            }
            ((TextView) dialog.findViewById(R.id.update_title_tv)).setText(title);
            ((TextView) dialog.findViewById(R.id.update_msg_tv)).setText(message);
            // The confirm button is always bound, even when setPositiveButton was never called;
            // its text is then null and a click only dismisses the dialog.
            dialog.bindButton(R.id.update_confirm_tv, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // The cancel button appears only when its text was set, so a listener given together
            // with null text is dropped.
            if (negativeText == null) {
                dialog.findViewById(R.id.update_cancel_tv).setVisibility(View.GONE);
                dialog.findViewById(R.id.update_line_viewtwo).setVisibility(View.GONE);
                dialog.findViewById(R.id.update_confirm_tv)
                        .setBackgroundResource(R.drawable.update_common_dialog_force_confirm_btn_bg_selector);
            } else {
                dialog.bindButton(R.id.update_cancel_tv, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.setCancelable(cancelable);
            // The key listener is passed straight through, so a null one leaves key events to the
            // dialog's own handling.
            dialog.setOnKeyListener(onKeyListener);
            dialog.show();
            return dialog;
        }
    }
}
