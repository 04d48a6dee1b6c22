/*
 * Feeds egg sync messages and one command through the sync service to the egg callback, with a
 * local gateway whose URL is put in rpc.gateway.url. Each msgData is a JSON array whose entries
 * hold a "pl" string, itself JSON with an action and data. In the tests, action 2 fetches configs
 * over RPC, action 0 stores the version and configs it carries, and action 1 moves only the next
 * version. Results are read back from the strings stored through EggHelper, after waitFor has
 * polled for them.
 */
package com.alipay.mobile.egg.rpc;

import com.alipay.mobile.egg.chatapp.EggMgr;
import com.alipay.mobile.egg.util.EggHelper;
import com.alipay.mobile.rome.mpaasapi.SyncService;
import com.alipay.mobile.rome.mpaasapi.model.SyncCommand;
import com.alipay.mobile.rome.mpaasapi.model.SyncMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gateway.EggOperations;
import gateway.GatewayServer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Egg configs synced to the app: the sync service hands the egg biz's messages and commands to its callback. */
@RunWith(RobolectricTestRunner.class)
public class SyncCallbackImplTest {
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() then reports the actual address.
        gateway = new GatewayServer().start(0);
        System.setProperty("rpc.gateway.url", gateway.url());
    }

    @After
    public void tearDown() {
        gateway.stop();
        // Cleared so later tests do not reach a stopped gateway.
        System.clearProperty("rpc.gateway.url");
    }

    private static void sync(String msgData) {
        SyncMessage message = new SyncMessage();
        message.userId = "u1";
        message.biz = "EGG";
        message.id = "m1";
        message.msgData = msgData;
        SyncService.getInstance().dispatch(message);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about 5 s), draining the main looper on each round.
     * It returns quietly on timeout and leaves the following asserts to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pullMessageFetchesNewerConfigsOverRpc() throws Exception {
        // The gateway now holds config version 5 with one egg.
        EggOperations.publish(5, "[{\"eggId\":\"spring\"}]");
        // Kept so the wait can tell when the manager instance has been replaced.
        EggMgr running = EggMgr.getInstance();

        sync("[{\"pl\":\"{\\\"action\\\":2,\\\"data\\\":{\\\"version\\\":\\\"5\\\"}}\"}]");
        // Waits for both the stored config list and a new EggMgr, since the test checks both.
        waitFor(() -> EggHelper.getString("egg_config_list_pb") != null && EggMgr.getInstance() != running);

        assertEquals("[{\"eggId\":\"spring\"}]", EggHelper.getString("egg_config_list_pb"));
        assertEquals("5", EggHelper.getString("egg_config_version_pb"));
        // After a pull, the current version and the next version are both 5.
        assertEquals("5", EggHelper.getString("egg_config_next_version_pb"));
        assertNotSame(running, EggMgr.getInstance());
    }

    @Test
    public void syncDataIsStoredAndTabPullOnlyMovesNextVersion() throws Exception {
        // Action 0 carries version "4" with configs "[1]", then action 1 carries version "9".
        sync("[{\"pl\":\"{\\\"action\\\":0,\\\"data\\\":{\\\"version\\\":\\\"4\\\",\\\"configs\\\":\\\"[1]\\\"}}\"},"
                + "{\"pl\":\"{\\\"action\\\":1,\\\"data\\\":{\\\"version\\\":\\\"9\\\"}}\"}]");
        // The wait is on the next version because the action 1 entry comes last.
        waitFor(() -> "9".equals(EggHelper.getString("egg_config_next_version_pb")));

        // Action 1 leaves the stored version and config list from action 0 unchanged.
        assertEquals("4", EggHelper.getString("egg_config_version_pb"));
        assertEquals("[1]", EggHelper.getString("egg_config_list_pb"));
        assertEquals("9", EggHelper.getString("egg_config_next_version_pb"));
    }

    @Test
    public void commandIsReportedReceivedAndHandled() {
        SyncCommand command = new SyncCommand();
        command.userId = "u1";
        command.biz = "EGG";
        command.id = "c1";

        // No wait follows, so both log lines must already be written when dispatch returns.
        SyncService.getInstance().dispatch(command);

        // Reads the "SyncService" log lines in order, each ending with the user id, biz and
        // command id.
        assertEquals(Arrays.asList("cmd received u1 EGG c1", "cmd handled u1 EGG c1"),
                ShadowLog.getLogsForTag("SyncService").stream().map(item -> item.msg).collect(Collectors.toList()));
    }
}
