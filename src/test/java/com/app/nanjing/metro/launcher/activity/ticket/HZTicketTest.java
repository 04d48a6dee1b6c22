/*
 * Covers the Hangzhou ride-code tab for a logged-in user whose stored city is Hangzhou. On start,
 * the main screen shows HZTicketFragment, which authorises with Alipay, toasts, and shows the scan
 * hint with no code while no Hangzhou card is received. The test then has the inside SDK receive a
 * Hangzhou card using the stored Alipay token and user id. After a tap on the code image it waits
 * for a decodable QR code and checks the user id is unchanged.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.app.Fragment;
import android.view.View;

import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.ticket.hangzhou.HZTicketFragment;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.app.nanjing.metro.launcher.activity.Accounts.startMain;
import static com.app.nanjing.metro.launcher.activity.Accounts.text;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static com.app.nanjing.metro.launcher.activity.ticket.NJTicketTest.code;
import static com.app.nanjing.metro.launcher.activity.ticket.NJTicketTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The Hangzhou ride-code tab, shown on the ticket tab to a logged-in user whose city is Hangzhou.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HZTicketTest {
    private Accounts accounts;

    @Before
    public void start() throws Exception {
        accounts = new Accounts();
        // Clears the InsideOperationService singleton so each test starts with a new SDK instance.
        ReflectionHelpers.setStaticField(InsideOperationService.class, "instance", null);
        // tickCount is set to 1 before any screen starts; disposeAll in stop ends the timers
        // started during the test.
        TimeCountInsideUtil.tickCount = 1;
    }

    @After
    public void stop() {
        TimeCountInsideUtil.disposeAll();
        accounts.stop();
    }

    /**
     * Without a Hangzhou grant the tab authorises first; the code comes once the card is received
     * in Alipay (until then the SDK's memo is shown).
     */
    @Test
    public void authorisesThenShowsTheRideCodeOnceTheCardIsReceived() {
        accounts.logIn("13600000002");
        UserInfoSP.getInstance().setCurrentCity(CityCode.CityCodeHz.getCityCode());
        MainActivity main = startMain();
        Fragment shown = null;
        // The shown tab is the visible fragment; if more than one were visible, the last one in
        // the list would win.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            shown = fragment.isVisible() ? fragment : shown;
        }
        View tab = shown.getView();
        assertEquals(HZTicketFragment.class, shown.getClass());
        // The toast confirms the tab has asked about the card and found none received. The code
        // image must then hold no decodable QR code.
        waitUntil(() -> "未领卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.scan_hint), text(tab, R.id.tv_title));
        assertNull(code(tab));
        // Authorisation has already stored an Alipay user id, which the card model below reuses.
        String alipayUserId = UserInfoSP.getInstance().getAlipayUserId();
        assertNotEquals("", alipayUserId);

        // The card request carries the stored token and user id and the Hangzhou card type.
        // startAction on the SDK records the card as received for that user.
        BusReceiveCardModel card = new BusReceiveCardModel();
        card.setOpenAuthLogin(true);
        card.setAuthToken(UserInfoSP.getInstance().getAlipayAccessToken());
        card.setAlipayUserId(alipayUserId);
        card.setCardType(AlipayInsideCardType.CardTypeHz.getCardType());
        InsideOperationService.getInstance().startAction(main, card);

        // A tap on the code image makes the tab ask again, now finding the card. An unchanged user
        // id shows no second authorisation took place.
        tap(tab.findViewById(R.id.iv_scan));
        waitUntil(() -> code(tab) != null);
        assertEquals(alipayUserId, UserInfoSP.getInstance().getAlipayUserId());
    }
}
