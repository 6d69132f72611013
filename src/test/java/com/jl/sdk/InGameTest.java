/*
 * Robolectric scenarios for the SDK once the game runs. They cover payment through the notice and
 * result dialogs, role uploads and the push service's gift poll, the float menu and its pages, the
 * web page's script bridge, the back-key exit dialog and a failing init. Each test drives the game
 * through ExecCmd or through views found by id on host. It then reads the answers C# received via
 * callback and called, waiting with until because server answers and posted work finish later.
 * pay, login, pollInterval and openPage bundle the multi-step flows the tests reuse.
 */
package com.jl.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jl.sdk.activity.JlPaymentActivity;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.UserPreferences;
import com.jl.sdk.core.UserSessionStore;
import com.jl.sdk.push.PushService;
import com.jl.sdk.utils.FloatManager;
import com.jl.sdk.utils.JsInterface;
import com.jl.sdk.view.Exitdialog;
import com.jl.sdk.view.FloatView;
import com.jl.sdk.view.Noticedialog;
import com.norsatia.yjzx.GameTestBase;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.CSharpHost;
import stub.SdkServer;

public class InGameTest extends GameTestBase {

    @Test
    public void payShowsTheNoticeThenThePageAndAnswersCSharpOnlyWhenPaid() throws Exception {
        // Before paid is set, the result dialog reads not completed and C# gets no Pay callback.
        login();
        assertEquals("支付未完成", pay());
        assertFalse(called("Pay"));

        paid = true;
        assertEquals("支付成功", pay());
        // Once paid, the Pay callback's JsonStr holds the order as billno and amount, taken from
        // orderId G100 and amount 6 in pay().
        JSONObject answer = callback("Pay");
        assertEquals("true", answer.getString("IsSuccess"));
        JSONObject order = new JSONObject(answer.getString("JsonStr"));
        assertEquals("G100", order.getString("billno"));
        assertEquals("6", order.getString("amount"));

        // A new game screen shows its own notice.
        host = new CSharpHost();
        // The new proxy appends to the same calls list; pay() asserts that the notice's context is
        // this new activity, not the first one.
        game = host.start((funcName, json) -> calls.add(new String[]{funcName, json}));
        assertEquals("支付成功", pay());
    }

    @Test
    public void roleDataReachesTheServerAndEnteringStartsPushService() throws Exception {
        // Set directly instead of logging in; the server files each role under this uid.
        ResourceHelper.uid = "role-uid";
        // Pairs of the type sent and the scene the server records; stepping by 2 gives role ids
        // r0, r2 and r4.
        String[] types = {"uploadEnterServer", "enterServer", "uploadCreateRole", "createRole", "uploadUpLevel", "levelUp"};
        for (int i = 0; i < types.length; i += 2) {
            String roleId = "r" + i;
            game.ExecCmd("UploadUserData", "{\"type\":\"" + types[i] + "\",\"roleid\":\"" + roleId
                    + "\",\"rolename\":\"云中客\",\"level\":\"12\",\"serverid\":\"3\",\"servername\":\"三服\",\"yb\":\"100\","
                    + "\"viplevel\":\"1\",\"xianmengname\":\"青云\",\"createtime\":\"1700000000\",\"time\":\"1700000100\"}");
            until(() -> server.role("role-uid", roleId) != null);
            assertEquals(types[i + 1], server.role("role-uid", roleId).get("scene"));
        }
        // r4 came from uploadUpLevel, and its stored fields show the renaming: serverid 3 becomes
        // zoneid, yb becomes gold, viplevel becomes extrainfo, xianmengname becomes guild and time
        // becomes upgradetime.
        Map<String, String> role = server.role("role-uid", "r4");
        String[] fields = {"rolename", "云中客", "rolelevel", "12", "zoneid", "3", "zonename", "三服", "gold", "100",
                "extrainfo", "1", "guild", "青云", "createtime", "1700000000", "upgradetime", "1700000100"};
        for (int i = 0; i < fields.length; i += 2) {
            // The field name is the failure message, so a failure names the first mismatch.
            assertEquals(fields[i], fields[i + 1], role.get(fields[i]));
        }
        assertEquals("r4", UserSessionStore.getInstance(game).getValue("gameuser", "roleId"));
        // The push service that entering started polls the server for the new role's gift.
        pollInterval();
        until(() -> "1".equals(ResourceHelper.giftNotice));
    }

    @Test
    public void pushServiceKeepsTheGiftNoticeWhileRunningAndNotPaused() throws Exception {
        ResourceHelper.uid = "push-uid";
        JLApi.setExtData(game, "levelUp", "r1", "n", "2", "3", "s", "0", "", "", "", "");
        until(() -> server.role("push-uid", "r1") != null);
        pollInterval();
        assertEquals("only entering starts it", "0", ResourceHelper.giftNotice);
        JLApi.setExtData(game, "enterServer", "r1", "n", "2", "3", "s", "0", "", "", "", "");
        until(() -> "1".equals(ResourceHelper.giftNotice));

        // Pausing keeps the service alive but stops its polls; resume brings them back and close
        // ends them, each checked after one interval.
        PushService.pause();
        pollInterval();
        assertEquals("0", ResourceHelper.giftNotice);
        PushService.resume();
        pollInterval();
        until(() -> "1".equals(ResourceHelper.giftNotice));
        PushService.close();
        pollInterval();
        assertEquals("0", ResourceHelper.giftNotice);
    }

    @Test
    public void floatMenuShowsAfterLoginOnResumeAndItsItemsOpenTheirPages() throws Exception {
        // The float view is read only after the DoInit answer arrives.
        callback("DoInit");
        FloatView floatView = FloatManager.floatView;
        host.step();
        // Before login the float stays hidden even after the host steps.
        assertEquals(View.GONE, floatView.getVisibility());
        login();
        until(() -> floatView.getVisibility() == View.VISIBLE);

        // Pairs of a menu item id and the page name its URL ends in.
        String[] items = {"tv_account", "account", "tv_libao", "gift", "tv_kefu", "service", "tv_tuijian", "recommend"};
        for (int i = 0; i < items.length; i += 2) {
            host.find(items[i]).performClick();
            host.step();
            Activity page = host.top();
            assertTrue(page instanceof JlUserinfoActivity);
            assertEquals(pageUrl(items[i + 1]), page.getIntent().getStringExtra("url"));
            // The float hides while a page covers the game and shows again once the page finishes.
            until(() -> floatView.getVisibility() == View.GONE);
            page.finish();
            until(() -> floatView.getVisibility() == View.VISIBLE);
        }
        // tv_fudian removes the float entirely, leaving FloatManager.floatView null.
        host.find("tv_fudian").performClick();
        assertNull(FloatManager.floatView);
    }

    @Test
    public void webPageLoadsItsUrlAndAnswersItsScript() throws Exception {
        JsInterface script = openPage(pageUrl("account"));
        // Saving from the page stores the account in the first saved slot, jl_account_1.
        script.JavaScriptSavepassword("webplayer", "pw1", "88");
        assertEquals("webplayer", new UserPreferences(game).getStoredValue("jl_account_1"));
        Activity page = host.top();
        // Switching user closes the page and tells C# it logged out.
        script.JavascriptSwitchUser();
        assertTrue(page.isFinishing());
        assertEquals("true", callback("Logout").getString("IsSuccess"));

        script = openPage(pageUrl("gift"));
        // External links leave the app as a browsable intent carrying the URL.
        script.JavascriptGoToout(pageUrl("game"));
        Intent outside = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(pageUrl("game"), outside.getDataString());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A link that no app here opens does nothing.
        shadowOf(game.getApplication()).checkActivities(true);
        script.JavascriptGoToout("weixin://dl/chat");
        script.JavascriptToDown("weixin://dl/chat");
        script.JavaScriptClose();
        assertTrue(host.top().isFinishing());
    }

    @Test
    public void backKeyAsksBeforeExiting() throws Exception {
        host.press(KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Exitdialog && dialog.isShowing());
        // Cancelling closes the dialog and leaves the game running with no Exit callback.
        host.find("dialog_cancel").performClick();
        assertNull("the push service goes on", shadowOf(game.getApplication()).getNextStoppedService());
        host.step();
        assertFalse(dialog.isShowing() || game.isFinishing() || called("Exit"));

        host.press(KeyEvent.KEYCODE_BACK);
        // Exiting stops a service, answers Exit with success and finishes the game.
        host.find("dialog_exit").performClick();
        assertNotNull(shadowOf(game.getApplication()).getNextStoppedService());
        assertEquals("true", callback("Exit").getString("IsSuccess"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void initFailsWhenTheServerKnowsAnotherAppKey() throws Exception {
        // Waits for the first game's init before swapping servers.
        callback("DoInit");
        // Uses the same port, so the SDK's configured address reaches it, but with app id 1001
        // paired to another key.
        SdkServer other = new SdkServer(server.port(), "1001", "another-key");
        server.stop();
        other.start();
        try {
            host = new CSharpHost();
            game = host.start((funcName, json) -> calls.add(new String[]{funcName, json}));
            JSONObject answer = callback("DoInit");
            assertEquals("false", answer.getString("IsSuccess"));
            assertEquals("appid或appkey错误", answer.getString("JsonStr"));
        } finally {
            other.stop();
            server.start();
        }
    }

    /**
     * Logs in through C#'s command and waits until the login screen has gone and the game is on
     * top again.
     */
    private void login() throws Exception {
        game.ExecCmd("Login", "");
        callback("Login");
        until(() -> host.top() == game);
    }

    /** Pays through the notice and the payment page; answers what the result dialog showed. */
    private String pay() throws Exception {
        game.ExecCmd("Pay", "{\"orderId\":\"G100\",\"amount\":\"6\",\"desc\":\"60元宝\",\"name\":\"元宝\",\"attach\":\"x\","
                + "\"actorId\":\"7\",\"actorName\":\"云中客\",\"actorLevel\":\"12\",\"serverId\":\"3\"}");
        until(() -> ShadowDialog.getLatestDialog() instanceof Noticedialog && ShadowDialog.getLatestDialog().isShowing());
        assertSame(game, ((Noticedialog) ShadowDialog.getLatestDialog()).context);
        // iphoneback closes the notice, after which the payment page opens and shows its result
        // dialog.
        host.find("iphoneback").performClick();
        until(() -> host.top() instanceof JlPaymentActivity && ((JlPaymentActivity) host.top()).resultDialog != null);
        String shown = ((JlPaymentActivity) host.top()).resultDialog.resultText.getText().toString();
        // Returns only after the payment page has closed, so the next step starts from the game.
        until(() -> host.top() == game);
        return shown;
    }

    /** Lets the host start what the app started, clears the gift notice and lets one poll interval pass, with time for an answer. */
    private void pollInterval() throws Exception {
        host.step();
        ResourceHelper.giftNotice = "0";
        // idleFor only advances the main looper's clock; the sleep gives the real server time to
        // answer the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PushService.INTERVAL));
        Thread.sleep(500);
    }

    private JsInterface openPage(String url) {
        game.startActivity(new Intent(game, JlUserinfoActivity.class).putExtra("url", url));
        // Steps first so the page activity is created before its web view is looked up.
        host.step();
        WebView web = (WebView) host.find("webview");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge is the object registered on the web view under the name AndroidWebView.
        return (JsInterface) shadowOf(web).getJavascriptInterface("AndroidWebView");
    }

    private String pageUrl(String name) {
        // Page addresses point at the local test server's port under /page/, e.g. /page/gift for
        // gift.
        return "http://127.0.0.1:" + server.port() + "/page/" + name;
    }

}
