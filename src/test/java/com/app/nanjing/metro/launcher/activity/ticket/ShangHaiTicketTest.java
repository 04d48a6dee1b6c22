/*
 * Tests the Shanghai ticket tab of MainActivity against a local ZenvonoServer, with Robolectric
 * shadows acting for Android: Bluetooth, NFC, storage permissions and the bind of
 * BlueToothService. setUp sets the defaults: Bluetooth on, BLE present, storage granted. Each test
 * changes one of these and then calls startShanghaiTab. That method logs in, optionally opens
 * Shanghai on the server, prepares the service bind and starts the main screen. The assertions
 * then check what the tab shows or starts: the generated code image, toasts, dialogs and
 * activities. tearDown destroys the service and stops both servers, so no state carries into the
 * next test.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.ticket.shanghai.ShangHaiTicketFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.zenvono.library.MetroQrCodeOperator;
import com.zenvono.library.http.HttpRequestManager;
import com.zenvono.library.service.BlueToothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import zenvono.ZenvonoServer;

import static com.app.nanjing.metro.launcher.activity.Accounts.shownTab;
import static com.app.nanjing.metro.launcher.activity.Accounts.startMain;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Shanghai ticket tab: the QR library's service bound as Android binds it, fed with the
 * gateway's QR data, and the device prompts the service reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShangHaiTicketTest {
    /**
     * Used for login and for the service's user_mobile extra, and, followed by "0", as the digits
     * checked inside the QR data.
     */
    static final String MOBILE = "13700000031";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
    private Accounts accounts;
    private ZenvonoServer zenvono;
    private ServiceController<BlueToothService> service;

    @Before
    public void setUp() throws Exception {
        accounts = new Accounts();
        zenvono = new ZenvonoServer().start(0);
        // The server's url() reaches HttpRequestManager through this system property, so the
        // library's requests go to this server.
        System.setProperty(HttpRequestManager.SERVER_SETTING, zenvono.url());
        // Bluetooth is enabled and on, and BLE is declared, so by default the tab meets no
        // Bluetooth prompt; bluetoothOffAsksToEnableItAndACancelShowsTheTip overrides the state.
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The static QR data would otherwise carry over from an earlier test in the same JVM, and
        // openedAccountGetsItsQrCodeFromTheServer reads it.
        MetroQrCodeOperator.data = null;
    }

    @After
    public void tearDown() {
        // Only set once startShanghaiTab has run.
        if (service != null) {
            service.destroy();
        }
        System.clearProperty(HttpRequestManager.SERVER_SETTING);
        zenvono.stop();
        accounts.stop();
    }

    /**
     * Logs in with Shanghai current and starts the main screen; Android's part in the tab's bind
     * (create, bind with the tab's intent, connect) is prepared with the extras checked after.
     */
    private MainActivity startShanghaiTab(boolean opened) {
        accounts.logIn(MOBILE);
        // blockingFirst waits until the server has opened Shanghai, so the tab's first request
        // already finds the account opened.
        if (opened) {
            DataService.getInstance().openConnectCity(CityCode.CityCodeSh.getCityCode()).blockingFirst();
        }
        UserInfoSP.getInstance().setCurrentCity(CityCode.CityCodeSh.getCityCode());
        Intent intent = new Intent(app, BlueToothService.class);
        intent.putExtra("city", "njsystemsubw");
        intent.putExtra("qrcode_path", "njsystemsubw/");
        intent.putExtra("user_mobile", MOBILE);
        intent.putExtra("pay_type", 1);
        // Robolectric runs no real bind. The service is created here, and the shadow is told to
        // answer bindService for this intent with this component and the binder from onBind.
        service = Robolectric.buildService(BlueToothService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BlueToothService.class), service.get().onBind(intent));

        MainActivity main = startMain();
        assertTrue(shownTab(main) instanceof ShangHaiTicketFragment);
        // The bind check is skipped when write storage is denied.
        if (app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Started services are read in order and skipped until BlueToothService's. Each extra
            // is then compared as a string, so the tab must send the same city, path, mobile and
            // pay type as prepared above.
            Intent bound = shadowOf(app).getNextStartedService();
            while (!BlueToothService.class.getName().equals(bound.getComponent().getClassName())) {
                bound = shadowOf(app).getNextStartedService(); // others are started too (push)
            }
            for (String extra : new String[]{"city", "qrcode_path", "user_mobile", "pay_type"}) {
                assertEquals(extra, String.valueOf(intent.getExtras().get(extra)), String.valueOf(bound.getExtras().get(extra)));
            }
        }
        return main;
    }

    private static ImageView code(MainActivity main) {
        return shownTab(main).getView().findViewById(R.id.ivScan);
    }

    private static boolean showsQrCode(MainActivity main) {
        // Only a drawable whose intrinsic width is exactly 800 counts. A null drawable, or any
        // other such as the tab's default image, reads as no code.
        return code(main).getDrawable() != null && code(main).getDrawable().getIntrinsicWidth() == 800;
    }

    @Test
    public void openedAccountGetsItsQrCodeFromTheServer() {
        MainActivity main = startShanghaiTab(true);
        waitUntil(() -> showsQrCode(main));
        // Characters 2 to 13 of the hex data are the 11-digit mobile plus "0", here
        // "137000000310".
        assertEquals(MOBILE + "0", MetroQrCodeOperator.getDataHex().substring(2, 14));
        // the GATT service UUIDs are blank
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && main.getString(R.string.bluetooth_ble_unsupport)
                .contentEquals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    @Test
    public void unopenedAccountIsToldAndKeepsTheDefaultImage() {
        MainActivity main = startShanghaiTab(false);
        // Without opening, the tab gets this toast and its image must stay without a code.
        waitUntil(() -> "尚未开通上海地铁乘车码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!showsQrCode(main));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndACancelShowsTheTip() {
        // Set before the tab starts, so its first check finds Bluetooth off.
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
        MainActivity main = startShanghaiTab(true);
        // The tab asks for Bluetooth through ACTION_REQUEST_ENABLE for a result. Feeding
        // RESULT_CANCELED back is the user declining, which must bring up the tip dialog.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(((TextView) tip.findViewById(R.id.tv_alert_message)).getText().toString().contains(main.getString(R.string.bluetooth_own_bac_tips)));

        // the user turns Bluetooth on: the tip goes and the code comes
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        // The adapter is switched on before this broadcast is sent, so a receiver reading the
        // adapter when it arrives finds it on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitUntil(() -> showsQrCode(main));
        assertTrue(!tip.isShowing());
    }

    @Test
    public void nfcOnAsksToTurnItOffInTheSettings() {
        // NFC is declared as a feature first, so NfcAdapter.getDefaultAdapter returns an adapter
        // to enable.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        MainActivity main = startShanghaiTab(true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tv_alert_message)).getText().toString().contains(main.getString(R.string.nfc_disable)));
        // The prompt's positive button must open the system NFC settings.
        prompt.findViewById(R.id.tv_alert_positive).performClick();
        assertEquals(android.provider.Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void storageDeniedIsToldAndATapOnTheCodeAsksAgain() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        MainActivity main = startShanghaiTab(true);
        // Both storage permissions are asked together, in this order, with request code 0. The
        // denial is delivered back through onRequestPermissionsResult with the same code.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(storage), Arrays.asList(request.requestedPermissions));
        main.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.Permissions), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Once storage is granted, a tap on the code image alone must retry and bring up the code.
        shadowOf(app).grantPermissions(storage);
        code(main).performClick();
        waitUntil(() -> showsQrCode(main));
    }
}
