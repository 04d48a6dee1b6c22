/*
 * Alert dialog with a message and an optional confirm button. build must be called first, because
 * it creates the views that setMessage and setPositiveButton write to; calling either before build
 * throws NullPointerException. The usual order is build, then the setters, then show.
 */
package com.app.nanjing.metro.launcher.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.R;

/**
 * 提示对话框:一段消息,可选一个确定按钮(点击先回调再关闭)。
 */
public class IOSAlertDialog extends Dialog {
    private TextView messageView;
    private TextView positiveButton;

    public IOSAlertDialog(Context context) {
        super(context);
    }

    public IOSAlertDialog build() {
        // Has to precede setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_alert, null);
        messageView = view.findViewById(R.id.tv_alert_message);
        positiveButton = view.findViewById(R.id.tv_alert_positive);
        setContentView(view);
        return this;
    }

    public IOSAlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public IOSAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // Shows the button whatever visibility the layout gave it.
        positiveButton.setVisibility(View.VISIBLE);
        // The listener runs before dismiss; with a null listener a tap just closes the dialog.
        positiveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }
}
