package com.norsatia.yjzx;

import static org.junit.Assert.fail;

import android.net.Uri;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.sdk.PayDataRequest;
import com.jl.sdk.utils.FloatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.CSharpHost;
import stub.SdkServer;

/**
 * Starts the game as the C# side does (MainActivity under the Unity stand-in, a proxy that records
 * every callback) against the SDK server stand-in, on the port that the app's jl_server_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /** The billing stand-in answers unpaid; only tests set this to make it answer paid. */
    protected static volatile boolean paid;
    protected static SdkServer server;

    protected final List<String[]> calls = new ArrayList<>();
    protected CSharpHost host;
    protected MainActivity game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            int port = Uri.parse(ResourceHelper.getString(RuntimeEnvironment.getApplication(), "jl_server_url")).getPort();
            server = new SdkServer(port, "1001", "jlsdk-demo-key") {
                @Override
                protected boolean isPaid(Map<String, String> order) {
                    return paid;
                }
            };
            server.start();
        }
        paid = false;
        // The SDK keeps its state in statics, which live on from one test to the next.
        ResourceHelper.loggedIn = false;
        ResourceHelper.uid = null;
        ResourceHelper.token = null;
        ResourceHelper.giftNotice = "0";
        ResourceHelper.serviceNotice = "0";
        FloatManager.floatView = null;
        PayDataRequest.noticeDialog = null;
        beforeStart();
        host = new CSharpHost();
        game = host.start((funcName, json) -> calls.add(new String[]{funcName, json}));
    }

    /** Runs before each start, e.g. to write an external AppConfig.json. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void dropBuglyHandler() {
        // Stops the splash's tip timer, which would live on into later tests.
        game.ExecCmd("HideCustomSplash", "");
        // Bugly's crash handler ends the process on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Steps the main thread until the condition holds, for up to 15 s of real time. */
    protected void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            host.step();
            Thread.sleep(20);
        }
    }

    protected boolean called(String funcName) {
        return calls.stream().anyMatch(c -> c[0].equals(funcName));
    }

    /** The next callback to C# named funcName, as {"IsSuccess":..,"JsonStr":..}. */
    protected JSONObject callback(String funcName) throws Exception {
        until(() -> called(funcName));
        for (String[] call : calls) {
            if (call[0].equals(funcName)) {
                calls.remove(call);
                return new JSONObject(call[1]);
            }
        }
        throw new AssertionError();
    }
}
