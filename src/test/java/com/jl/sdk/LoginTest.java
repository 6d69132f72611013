/*
 * Robolectric scenarios for the SDK's login screen and saved accounts, each started through
 * ExecCmd Login on a game from GameTestBase. Results are checked in three ways: the Login callback
 * C# receives, toasts for refused input, and a direct token login against the test server. That
 * token login, done by serverLogin, confirms the token names the expected account. openLoginScreen
 * cancels the auto-login dialog so a test can use the screen's fields, and type sets field text
 * directly.
 */
package com.jl.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.core.UserPreferences;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.fragment.JlUserLoginFragment;
import com.jl.sdk.view.AutiLoginDialog;
import com.norsatia.yjzx.GameTestBase;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameTestBase {

    @Test
    public void firstRunLogsInAGuestAccountAndTheNextLoginItsSavedAccount() throws Exception {
        // With no saved account the first login is a guest one, and its uid is stored in the first
        // slot, jl_uid_1.
        JSONObject first = login();
        String uid = first.getString("uid");
        assertEquals(uid, new UserPreferences(game).getStoredValue("jl_uid_1"));
        assertEquals(32, first.getString("sessid").length());
        // timestamp is in seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - first.getLong("timestamp")) < 60);
        assertEquals(uid, serverLogin(first.getString("token")).getString("uid"));

        // The second login reuses the saved account, so the uid matches.
        assertEquals(uid, login().getString("uid"));
    }

    @Test
    public void typedAccountLogsInAndEmptyFieldsOrAWrongPasswordOnlyToast() throws Exception {
        openLoginScreen();
        View row = (View) host.find("ky_edit_user").getParent();
        // The row holding the account field must start inside its parent's left padding.
        assertTrue("the page fits the screen", row.getLeft() >= ((View) row.getParent()).getPaddingLeft());
        // The prefilled fields are used later as a valid login.
        String account = text("ky_edit_user"), password = text("ky_edit_pwd");
        type("ky_edit_user", "");
        host.find("ky_login").performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type("ky_edit_user", account);
        type("ky_edit_pwd", "");
        host.find("ky_login").performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type("ky_edit_pwd", password + "x");
        host.find("ky_login").performClick();
        // The server refuses a wrong password, so the toast arrives later and C# gets no Login
        // callback.
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(called("Login"));

        type("ky_edit_pwd", password);
        host.find("ky_login").performClick();
        assertEquals(account, serverLogin(loginAnswer().getString("token")).getString("account"));
    }

    @Test
    public void accountListFillsTheFieldsAndForgetPasswordOpensItsPage() throws Exception {
        // Saved just before the screen opens; the test expects it at position 0 of the popup list.
        new UserPreferences(game).saveAccount("listed", "pw9", "9");
        openLoginScreen();
        type("ky_edit_user", "");
        type("ky_edit_pwd", "");
        host.find("ky_userlist").performClick();
        JlUserLoginFragment screen = (JlUserLoginFragment) host.top().getFragmentManager()
                .findFragmentById(ResourceHelper.getResId(game, "kycontent", "id"));
        until(() -> screen.popupWindow.isShowing());
        ListView list = (ListView) screen.popupWindow.getContentView().findViewById(ResourceHelper.getResId(game, "poplist", "id"));
        // Clicking position 0 fills both fields from that entry.
        list.performItemClick(null, 0, 0);
        assertEquals("listed", text("ky_edit_user"));
        assertEquals("pw9", text("ky_edit_pwd"));

        host.find("ky_forgetpassword").performClick();
        host.step();
        assertTrue(host.top() instanceof JlUserinfoActivity);
        // The page URL is the forgetPasswordUrl that init stored from the server's forgeturl.
        assertEquals(ResourceHelper.forgetPasswordUrl, host.top().getIntent().getStringExtra("url"));
        assertTrue(ResourceHelper.forgetPasswordUrl.endsWith("/page/forget"));
    }

    @Test
    public void registerByAccountLogsIn() throws Exception {
        openLoginScreen();
        // Registering the prefilled account name is expected to be refused as already taken.
        String taken = text("ky_edit_user");
        host.find("ky_userregister").performClick();
        host.step();
        type("ky_editrg_user", taken);
        type("ky_edit_rgpwd", "secret1");
        host.find("ky_userregiseter_bt").performClick();
        until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));

        // Only the name changes; the password secret1 stays in its field.
        type("ky_editrg_user", "newplayer");
        host.find("ky_userregiseter_bt").performClick();
        JSONObject answer = loginAnswer();
        JSONObject account = serverLogin(answer.getString("token"));
        assertEquals("newplayer", account.getString("account"));
        // The uid from the Login callback must match the token's account on the server.
        assertEquals(answer.getString("uid"), account.getString("uid"));
        until(() -> host.top() == game);
    }

    @Test
    public void registerByPhoneWithTheSmsCodeLogsIn() throws Exception {
        String phone = "13800138000";
        openLoginScreen();
        host.find("ky_phonerregister").performClick();
        host.step();
        type("ky_edit_phone", phone);
        host.find("ky_btcode").performClick();
        // The code button is disabled while its countdown runs.
        assertFalse("counting down", host.find("ky_btcode").isClickable());
        // The code is read from the test server once it has been sent.
        until(() -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        // Leaving the page while a tick of its countdown waits, as back does on a device (Robolectric's
        // back finishes the screen), then coming back.
        Thread.sleep(1000);
        host.top().getFragmentManager().popBackStackImmediate();
        host.step();
        host.find("ky_phonerregister").performClick();
        host.step();
        type("ky_edit_phone", phone);
        // The wrong code is chosen to differ from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type("ky_edit_code", code.equals("000000") ? "111111" : "000000");
        host.find("ky_phoneregister").performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type("ky_edit_code", code);
        host.find("ky_phoneregister").performClick();
        assertEquals(phone, serverLogin(loginAnswer().getString("token")).getString("account"));
        // Phone registration stores the SMS code as the saved password in the first slot.
        assertEquals(code, new UserPreferences(game).getStoredValue("jl_password_1"));
    }

    @Test
    public void switchAccountLogsOutToCSharp() throws Exception {
        // loggedIn is set directly; switchAccount must clear it and answer C# with a successful
        // Logout.
        ResourceHelper.loggedIn = true;
        game.ExecCmd("switchAccount", "");
        assertEquals("true", callback("Logout").getString("IsSuccess"));
        assertFalse(ResourceHelper.loggedIn);
    }

    @Test
    public void savedAccountsKeepTheNewestFirstAndComeBackFromTheFile() throws Exception {
        UserPreferences accounts = new UserPreferences(game);
        accounts.saveAccount("old", "p1", "1");
        accounts.saveAccount("other", "p2", "2");
        // Saving old again replaces its password and moves it to the front instead of adding a
        // third entry.
        accounts.saveAccount("old", "p3", "1");
        assertEquals("old p3 1 other p2 2 ", saved(accounts));

        JLApi.saveUserToSd(game);
        // Clearing the preferences leaves only the file written by saveUserToSd, which the login
        // screen reads back in the same order.
        game.getSharedPreferences(UserPreferences.FILE_NAME, 0).edit().clear().commit();
        openLoginScreen();
        assertEquals("old", text("ky_edit_user"));
        assertEquals("p3", text("ky_edit_pwd"));
        assertEquals("old p3 1 other p2 2 ", saved(accounts));
    }

    /**
     * Concatenates account, password and uid for slots 1 to 3, each followed by a space, skipping
     * empty values; two entries give e.g. old p3 1 other p2 2 with a trailing space.
     */
    private String saved(UserPreferences accounts) {
        String all = "";
        for (int i = 1; i <= 3; i++) {
            for (String key : new String[]{"jl_account_", "jl_password_", "jl_uid_"}) {
                String value = accounts.getStoredValue(key + i);
                all += value.isEmpty() ? "" : value + " ";
            }
        }
        return all;
    }

    /** C# asks to log in and the screen logs in by itself; answers the Login callback's JsonStr. */
    private JSONObject login() throws Exception {
        game.ExecCmd("Login", "");
        JSONObject answer = loginAnswer();
        until(() -> host.top() == game);
        return answer;
    }

    private JSONObject loginAnswer() throws Exception {
        // Fails unless IsSuccess is true, then parses JsonStr as the login data.
        JSONObject answer = callback("Login");
        assertEquals("true", answer.getString("IsSuccess"));
        return new JSONObject(answer.getString("JsonStr"));
    }

    /** Opens the login screen and cancels its auto-login dialog. */
    private void openLoginScreen() throws Exception {
        game.ExecCmd("Login", "");
        // The login screen first shows the auto-login dialog; its cancel button leaves the screen
        // open for input.
        until(() -> ShadowDialog.getLatestDialog() instanceof AutiLoginDialog && ShadowDialog.getLatestDialog().isShowing());
        host.find("button_cancel").performClick();
    }

    /** The server's answer to a token login: the token's account while the token is current. */
    private JSONObject serverLogin(String token) throws Exception {
        // Both outcomes complete the future, so get waits at most 10 seconds and a failure message
        // reaches the JSON parse.
        CompletableFuture<String> answer = new CompletableFuture<>();
        // The key jlsdk-demo-key is the appkey AppConfigTest reads from the app config.
        ApiClient.getInstance().tokenLogin(game, 1001, "jlsdk-demo-key", "", token, "", "", "", new HttpCallback() {
            public void onFailure(int code, String message) {
                answer.complete(message);
            }

            public void onResponse(String response) {
                answer.complete(response);
            }
        });
        JSONObject json = new JSONObject(answer.get(10, TimeUnit.SECONDS));
        // The server's msg becomes the failure message when result is not success.
        assertEquals(json.optString("msg"), "success", json.getString("result"));
        return json;
    }


    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(String id, String text) {
        ((TextView) host.find(id)).setText(text);
    }
}
