/*
 * Receives MiPush callbacks for this app. Pass-through messages go to XiaoMiMessageProcessor, and
 * notification clicks go to PushMessageForwarder. On a successful register command,
 * onCommandResult stores a changed regId in RegIdStore and starts this package's push service with
 * the token and the Xiaomi channel value. onReceiveRegisterResult only records and logs the
 * outcome.
 */
package com.alipay.pushsdk.thirdparty.xiaomi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.thirdparty.PushMessageForwarder;
import com.alipay.pushsdk.thirdparty.xiaomi.storage.RegIdStore;
import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class XiaoMiMsgReceiver extends PushMessageReceiver {

    /**
     * Last regId seen by this receiver instance; it is passed on only through the service intent.
     */
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        log("onReceivePassThroughMessage is called. " + message.toString());

        XiaoMiMessageProcessor.processMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        log("onNotificationMessageClicked is called. " + message.toString());
        // prepare is called before every click is forwarded.
        PushMessageForwarder.prepare();
        PushMessageForwarder.handleClickedMessage(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        log("onNotificationMessageArrived is called. " + message.toString());
    }

    @SuppressWarnings("WeakerAccess")
    public static void log(String content) {
        LogUtil.d("XiaoMiMsgReceiver->" + content);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String msg = "onCommandResult:";

        if (context == null) {
            log(msg + "context is null");
            return;
        }
        if (message == null) {
            log(msg + "message is null");
            return;
        }

        log("onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        String token = null;
        List<String> args = message.getCommandArguments();
        // The first command argument carries the regId; with no arguments, token stays null.
        if (args != null && args.size() > 0)
            token = args.get(0);
        if ("register".equals(command)) {
            // Result code 0 means success; any other code only logs register_fail.
            if (message.getResultCode() == 0L) {
                mRegId = token;

                //小米推送没有返回原生，而是返回的regid，所以自己存起来
                String curRegId = RegIdStore.getRegId(context);
                log("received regID:" + mRegId + " curRegid:" + curRegId);
                // The id is written only when it differs from the stored one; the service is
                // started in both cases.
                if (!mRegId.equals(curRegId)) {
                    RegIdStore.saveRegId(context, mRegId);
                }

                // pass the token to the push service of this package
                String reg_action = context.getPackageName() + ".push.action.REGISTRATION_ID";
                Intent intent = new Intent(reg_action);
                // setPackage and the package-name category limit delivery to this app's own
                // service that handles the REGISTRATION_ID action.
                intent.setPackage(context.getPackageName());
                intent.putExtra("push_thirdpartytoken", mRegId);
                intent.putExtra("push_thirdchannel", PushOsType.XIAOMI.value());
                intent.addCategory(context.getPackageName());
                context.startService(intent);
                log("XiaoMiMsgReceiver startService with regId = " + mRegId + " action : " + intent.getAction());

                msg = "register_success";
            } else {
                msg = "register_fail";
            }
        } else {
            msg = " other command:" + command;
        }

        log(msg);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        log("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        String token = null;
        List<String> args = message.getCommandArguments();
        if (args != null && args.size() > 0)
            token = args.get(0);

        String myInfo = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = token;
                myInfo = "register_success";
            } else {
                myInfo = "register_fail";
            }
        } else {
            // For commands other than register, the SDK's reason text is logged instead.
            myInfo = message.getReason();
        }

        log(myInfo);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        // hh is the 12-hour clock with no AM/PM marker, so a time of 13:05:09 formats as 01:05:09.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd hh:mm:ss");
        return df.format(new Date());
    }
}
