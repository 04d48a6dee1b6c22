/*
 * Runs BlueToothService under Robolectric against a ZenvonoServer started per test with one
 * account (uid-1, MOBILE), whose url() is given to HttpRequestManager through a system property.
 * The test class registers itself as the service's listeners, taking the QR-data one only when
 * withTab is true, and appends one tag per callback to events, so tests compare whole sequences.
 * The binder comes from calling onBind on a service built with the tab's intent extras. HTTP
 * replies reach the main-looper handler only when await idles the looper, so each step that waits
 * on the server goes through await.
 */
package com.zenvono.library.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvono.library.MetroQrCodeOperator;
import com.zenvono.library.baen.MetroQrCodeInfo;
import com.zenvono.library.http.HttpRequestManager;
import com.zenvono.library.util.FileUtil;
import com.zenvono.library.util.Md5Util;
import com.zenvono.library.util.ServiceMethodNames;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import zenvono.ZenvonoServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Shanghai ticket tab's QR job through the service as the tab binds and drives it: device
 * check, QR data on request, the QR image, the stored record on the next start, and the gate
 * exchange as far as the blank service UUIDs let it go. The tab's part (asked for data, it hands
 * the server's fields on as a MetroQrCodeInfo) is played by this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlueToothServiceTest implements BlueToothService.OnZenvoNoGetQrCodeListener,
        BlueToothService.OnServiceBlueToothAdvertiseStateChangeListener, BlueToothService.OnServiceBlueToothQrCodeVisibleChangeListener,
        BlueToothService.OnServiceBlueToothShowQrCodeListener, BlueToothService.OnServiceBlueToothStateChangeListener,
        BlueToothService.OnServiceBlueToothTaskListener, BlueToothService.OnServiceBlueToothValidateErrorListener,
        BlueToothService.OnServiceCheckDeviceListener, BlueToothService.OnServiceBlueToothLoadingShowChangeListener,
        BlueToothService.OnServiceBlueToothGetQrCodeErrorListener {
    private static final String MOBILE = "13800138000";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ZenvonoServer server;
    private ServiceController<BlueToothService> controller;
    private BlueToothService.MyBinder binder;
    /**
     * Holds the last QR image passed to showQrCode, which the first test decodes.
     */
    private byte[] image;
    /** Refresh interval handed on instead of the server's, seconds (0: the server's). */
    private int interval;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and account; tearDown stops it.
        server = new ZenvonoServer().start(0);
        server.openAccount("uid-1", MOBILE, "01");
        // Set before any request so that HttpRequestManager uses this server.
        System.setProperty(HttpRequestManager.SERVER_SETTING, server.url());
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is turned on and LE support is declared so that the device check passes;
        // deviceCheckNamesWhatIsMissing turns them off again.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Otherwise the operator's static record would carry over from an earlier test.
        MetroQrCodeOperator.data = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The service is destroyed before the server stops and the property is cleared.
            controller.destroy();
        }
        System.clearProperty(HttpRequestManager.SERVER_SETTING);
        server.stop();
    }

    /** Binds the service with the tab's extras; withTab false leaves the QR request to the library. */
    private void bind(String thirdUid, boolean withTab) {
        Intent intent = new Intent(context, BlueToothService.class);
        intent.putExtra("city", "njsystemsubw");
        intent.putExtra("qrcode_path", "njsystemsubw/");
        intent.putExtra("user_mobile", MOBILE);
        intent.putExtra("pay_type", 1);
        intent.putExtra("thirdUid", thirdUid);
        // create() runs onCreate only; onBind is then called directly to get the binder that the
        // tab would receive.
        controller = Robolectric.buildService(BlueToothService.class, intent).create();
        BlueToothService service = controller.get();
        binder = (BlueToothService.MyBinder) service.onBind(intent);
        service.setOnServiceCheckDeviceListener(this);
        service.setOnServiceBlueToothStateChangeListener(this);
        service.setOnServiceBlueToothAdvertiseStateChangeListener(this);
        service.setOnServiceBlueToothQrCodeVisibleChangeListener(this);
        service.setOnServiceBlueToothTaskListener(this);
        service.setOnServiceBlueToothShowQrCodeListener(this);
        service.setOnServiceBlueToothValidateErrorListener(this);
        service.setOnServiceBlueToothLoadingShowChangeListener(this);
        service.setOnServiceBlueToothGetQrCodeErrorListener(this);
        if (withTab) {
            service.setOnZenvoNoGetQrCodeListener(this);
        }
    }

    private void await(String event) throws InterruptedException {
        await(event, 1);
    }

    private void await(String event, int times) throws InterruptedException {
        // Waits up to 500 × 20 ms, or 10 s, idling the main looper each round so posted callbacks
        // run; counting occurrences lets a test wait for a second "showQrCode 0".
        for (int i = 0; i < 500 && Collections.frequency(events, event) < times; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // The failure message lists every event seen so far.
        assertTrue(events + " lacks " + event, Collections.frequency(events, event) >= times);
    }

    /** As the ticket tab does: fetch the account's QR data and hand it to the service. */
    @Override
    public void getQrCode(int flag) {
        events.add("getQrCode " + flag);
        HashMap<String, String> params = new HashMap<>();
        // Always asks for uid-1, whatever thirdUid was bound.
        params.put("thirdUid", "uid-1");
        // A main-looper handler runs only when the looper is idled, as await does.
        HttpRequestManager.getInstance().request(context, ServiceMethodNames.INTERCONNECT_QR_CODE_METHOD, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject qrModel = (JSONObject) msg.obj;
                MetroQrCodeInfo qrCodeInfo = new MetroQrCodeInfo();
                // The address field is the mobile number plus "0", 12 digits in all.
                qrCodeInfo.setBluetoothAddress(qrModel.optString("mobile") + "0");
                qrCodeInfo.setCardMac(qrModel.optString("channelMac"));
                qrCodeInfo.setProcessDataMac(qrModel.optString("dataMac"));
                qrCodeInfo.setCardType(qrModel.optString("cardType"));
                qrCodeInfo.setCertCode(qrModel.optString("accountCertCode"));
                // With interval 0 the server's refreshInterval is parsed; a missing value gives
                // "", and Integer.parseInt then throws.
                qrCodeInfo.setQrInterval(interval > 0 ? interval : Integer.parseInt(qrModel.optString("refreshInterval")));
                qrCodeInfo.setFactor(qrModel.optString("factor"));
                qrCodeInfo.setLocation("ffff");
                qrCodeInfo.setOperatorOS((byte) 0);
                qrCodeInfo.setProcessKey(qrModel.optString("processKey"));
                qrCodeInfo.setUserToken(qrModel.optString("accountToken"));
                // Handing the info to the binder is what leads to the "showQrCode 0" that the
                // tests wait for.
                binder.handleQrCodeInfo(qrCodeInfo);
            }
        });
    }

    @Test
    public void tabGetsQrImageAndNextStartShowsTheStoredRecord() throws Exception {
        bind("", true);
        binder.checkDeviceSupport();
        await("showQrCode 0");
        // The first start asks the tab for data with flag 1 and shows the QR with status 0, and
        // advertise 7 follows.
        assertEquals("[showDefault, check 0, showDefault, getQrCode 1, showQrCode 0, advertise 7]", events.toString());
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
        String record = MetroQrCodeOperator.getDataHex();
        // Hex characters 2..13 are record bytes 1..6, the address field.
        assertEquals(MOBILE + "0", record.substring(2, 14));

        // the next start shows the stored record without asking for data
        controller.destroy();
        // Clearing the static record leaves only the stored copy to restore from.
        MetroQrCodeOperator.data = null;
        events.clear();
        bind("", true);
        binder.checkDeviceSupport();
        // No await is needed: the stored record is shown with status 1 within checkDeviceSupport,
        // and no getQrCode appears.
        assertEquals("[showDefault, check 0, showQrCode 1, advertise 7]", events.toString());
        assertEquals(record, MetroQrCodeOperator.getDataHex());

        // a stored record that does not decrypt is fetched again
        controller.destroy();
        events.clear();
        // The stored record sits under the external storage path, the qrcode_path extra and the
        // MD5 of MOBILE; it is read back here so it can be changed.
        String qrFile = FileUtil.getExternalStoragePath() + File.separator + "njsystemsubw/" + File.separator
                + Md5Util.md5(MOBILE) + "metropaymetro_qr.metro";
        byte[] stored = FileUtil.readFileBytes(qrFile);
        // One bit in the middle byte is flipped so that the stored record no longer loads.
        stored[stored.length / 2] ^= 1;
        try (FileOutputStream out = new FileOutputStream(qrFile)) {
            out.write(stored);
        }
        bind("", true);
        binder.checkDeviceSupport();
        await("showQrCode 0");
        assertTrue(events.contains("getQrCode 1"));
    }

    @Test
    public void expiredQrIsFetchedAgainOnARefreshTick() throws Exception {
        // A 1 s interval makes the refresh ticks come quickly.
        interval = 1;
        bind("", true);
        binder.checkDeviceSupport();
        await("showQrCode 0");
        // The live request time is moved back by ZenvonoServer.VALIDITY_MINUTES minutes, so the
        // record has run out by the next tick.
        byte[] requestTime = ByteBuffer.allocate(4).putInt(ByteBuffer.wrap(MetroQrCodeOperator.data, 72, 4).getInt()
                - ZenvonoServer.VALIDITY_MINUTES * 60).array();
        System.arraycopy(requestTime, 0, MetroQrCodeOperator.data, 72, 4);

        await("showQrCode 0", 2);
        assertEquals(2, Collections.frequency(events, "getQrCode 1"));
        // Right after the first showQrCode 0 come advertise 7 and then showDefault, before the
        // second fetch.
        assertEquals("[advertise 7, showDefault]", events.subList(events.indexOf("showQrCode 0") + 1, events.indexOf("showQrCode 0") + 3).toString());
        // The stored request time differs from the back-dated one, so the record was rebuilt from
        // new data.
        assertFalse(Arrays.equals(requestTime, Arrays.copyOfRange(MetroQrCodeOperator.data, 72, 76)));
    }

    @Test
    public void libraryFetchesItsOwnQrDataWhenNoTabAsks() throws Exception {
        // No account exists for uid-unknown. Without the tab listener the library makes the
        // request itself, showing loading and dismiss around it and then the error message.
        bind("uid-unknown", false);
        binder.checkDeviceSupport();
        await("error 用户未开通互联互通乘车码");
        assertEquals("[showDefault, check 0, showDefault, loading, dismiss, error 用户未开通互联互通乘车码, showDefault]", events.toString());
        controller.destroy();

        events.clear();
        // uid-1 has the account from setUp, so the same path now shows a QR whose address is
        // MOBILE plus "0".
        bind("uid-1", false);
        binder.checkDeviceSupport();
        await("showQrCode 0");
        assertEquals(MOBILE + "0", MetroQrCodeOperator.getDataHex().substring(2, 14));
    }

    @Test
    public void deviceCheckNamesWhatIsMissing() {
        bind("", true);
        // With LE support removed, the check reports 4.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        binder.checkDeviceSupport();
        // With the adapter also off, the check reports 3, so the adapter state is reported ahead
        // of the missing LE feature.
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setState(BluetoothAdapter.STATE_OFF);
        binder.checkDeviceSupport();
        assertEquals("[showDefault, check 4, showDefault, check 3]", events.toString());
    }

    /** The gate's 0x33 frame reaches the service; the blank service UUIDs stop the 0x34 answer. */
    @Test
    public void gateAuthenticationStopsAtTheBlankServiceUuids() throws Exception {
        bind("", true);
        binder.checkDeviceSupport();
        await("showQrCode 0");
        // The GATT server is read from the binder's gattServer field so that a gate write can be
        // injected.
        BluetoothGattServer gattServer = ReflectionHelpers.getField(binder, "gattServer");
        BluetoothDevice gate = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        // The record's last 4 bytes are the auth code that the 0x33 frame must carry.
        byte[] auth = Arrays.copyOfRange(MetroQrCodeOperator.data, 0x50, 0x54);
        // Cleared so that only the gate exchange's events remain.
        events.clear();

        // A write without response at offset 0, not prepared, carrying the 0x33 frame; the
        // characteristic's UUID is random.
        shadowOf(gattServer).notifyOnCharacteristicWriteRequest(gate, 1,
                new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE), false, false, 0,
                new byte[]{0x00, 0x05, 0x33, auth[0], auth[1], auth[2], auth[3]});
        // Idling lets main-looper work from the write run before the checks.
        shadowOf(getMainLooper()).idle();

        assertEquals("[invisible, taskFail 1]", events.toString());
        // The service cancels the gate's connection and clears the static deviceConnected flag.
        assertTrue(shadowOf(gattServer).isConnectionCancelled(gate));
        assertFalse(BlueToothService.deviceConnected);
    }

    /**
     * Each callback below appends a short tag to events, with at most one of its arguments.
     */
    @Override
    public void OnCheckDevice(int checkCode) {
        events.add("check " + checkCode);
    }

    @Override
    public void showQrCode(byte[] qrCodeImage, int qrStatus) {
        // Kept so that the first test can decode it as a bitmap.
        image = qrCodeImage;
        events.add("showQrCode " + qrStatus);
    }

    @Override
    public void createQrCodeError() {
        events.add("createQrCodeError");
    }

    @Override
    public void OnBlueToothAdvertiseStateChange(int state) {
        events.add("advertise " + state);
    }

    @Override
    public void OnBlueToothQrCodeVisible() {
        events.add("visible");
    }

    @Override
    public void OnBlueToothQrCodeInVisible() {
        events.add("invisible");
    }

    @Override
    public void OnBlueToothQrCodeShowDefault() {
        events.add("showDefault");
    }

    @Override
    public void OnBlueToothStateChange(int state) {
        events.add("state " + state);
    }

    @Override
    public void OnBlueToothTaskFail(int type) {
        events.add("taskFail " + type);
    }

    @Override
    public void OpenDoorSuccess(String stationName, String cardTypeName, int lineType, String stationNo, String stationSeq, int inoutflag, boolean isSupport, Date receiveTime) {
        events.add("openDoor " + stationName);
    }

    @Override
    public void phoneTimeValidateError() {
        events.add("phoneTime");
    }

    @Override
    public void onGetQrCodeLoaingShow() {
        events.add("loading");
    }

    @Override
    public void onGetQrCodeLoaingDismiss() {
        events.add("dismiss");
    }

    @Override
    public void OnBlueToothQrGetCodeError(String failMessage) {
        events.add("error " + failMessage);
    }
}
