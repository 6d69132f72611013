/*
 * Robolectric checks of MainActivity's non-login commands and hooks. They cover the custom splash,
 * clipboard, exit and restart, battery and network listeners, permission requests, key handling
 * and lifecycle forwarding to the float view. Each test acts through ExecCmd, a broadcast, a
 * shadow system service or an activity callback. It then reads ExecCmd's return value, the
 * callbacks C# received or the state Robolectric's shadows recorded. Commands that post to the
 * main thread are followed by host.step or a looper idle before their effects are read.
 */
package com.norsatia.yjzx;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.utils.FloatManager;
import com.jl.sdk.view.Exitdialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class GameCommandsTest extends GameTestBase {

    @Test
    public void splashShowsOverTheGameCyclesTipsAndFadesOut() throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The splash is the last child added to the content view, with the image first and the tip
        // text second.
        ViewGroup splash = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(((ImageView) splash.getChildAt(0)).getDrawable());
        TextView tip = (TextView) splash.getChildAt(1);
        List<String> tips = Arrays.asList(new String(game.getAssets().open("custom_splash/tips.txt").readAllBytes(),
                StandardCharsets.UTF_8).split("\n"));
        // The sleep and step let the tip timer fire its first tick before the first tip is read.
        Thread.sleep(200);
        host.step(); // the timer's first tick
        String first = tip.getText().toString();
        long start = System.currentTimeMillis();
        until(() -> !tip.getText().toString().equals(first));
        // The next tip appears only after more than 3 seconds.
        assertTrue(System.currentTimeMillis() - start > 3000);
        // Tips cycle in file order and wrap around, e.g. with 3 tips the one after index 2 is
        // index 0.
        assertEquals(tips.get((tips.indexOf(first) + 1) % tips.size()), tip.getText().toString());

        game.ExecCmd("HideCustomSplash", "");
        until(() -> splash.getVisibility() == View.GONE);
    }

    @Test
    public void clipboardAndDownloadState() {
        // An empty clipboard reads as an empty string.
        assertEquals("", game.ExecCmd("GetClipboardText", ""));
        game.ExecCmd("CopyTextToClipboard", "player 42");
        assertEquals("player 42", game.ExecCmd("GetClipboardText", ""));
        assertEquals("", game.ExecCmd("GetDownLoadState", ""));
    }

    @Test
    public void exitEndsTheGame() {
        game.ExecCmd("Exit", "");
        assertTrue(game.isFinishing());
    }

    @Test
    public void doRestartSetsAnAlarmForTheLaunchIntentAndEnds() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        game.ExecCmd("DoRestart", "{\"delay\":\"soon\"}");
        // A delay that is not a number schedules nothing and keeps the game running.
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(game.isFinishing());

        long now = System.currentTimeMillis();
        game.ExecCmd("DoRestart", "{\"delay\":\"3000\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A 3000 ms delay sets the alarm between 3 and 4 seconds from the time read just before.
        assertTrue(alarm.getTriggerAtMs() - now >= 3000 && alarm.getTriggerAtMs() - now < 4000);
        // The alarm's pending intent relaunches MainActivity.
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void batteryGivesOneCallbackPerBroadcast() throws Exception {
        game.ExecCmd("StartListenerBattery", "{\"interval\":\"1000\"}");
        // Starting twice must leave one receiver, so one broadcast gives one Battery callback.
        game.ExecCmd("StartListenerBattery", "{}");
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2).putExtra("scale", 3)
                .putExtra(BatteryManager.EXTRA_STATUS, 2).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        JSONObject battery = new JSONObject(callback("Battery").getString("JsonStr"));
        // percent is level over scale as a whole number: 2 of 3 gives 66; status and chargePlug
        // pass through unchanged.
        assertEquals("2 3 66 2 1", battery.getString("current") + " " + battery.getString("total") + " "
                + battery.getString("percent") + " " + battery.getString("status") + " " + battery.getString("chargePlug"));
        host.step();
        // No Battery entry remains in calls after the step, so the first receiver sent nothing.
        assertTrue("the first receiver is gone", calls.stream().noneMatch(c -> c[0].equals("Battery")));
    }

    @Test
    public void signalChangeGivesMobNetWorkByTheNetwork() throws Exception {
        // Started from another thread, as the engine does, then stepped so that the listener
        // registered on the main thread is in place.
        fromEngineThread("StartListenMobNetwork", "");
        host.step();
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-45);
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A signal strength whose GSM reading is asu 10.
        SignalStrength asu10 = new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return 10;
            }
        };
        shadowOf(net).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        shadowOf(phone).setSignalStrength(asu10);
        // On Wi-Fi the level is the RSSI itself, -45, with icon level 3.
        assertEquals("wifi -45 3", levels(callback("MobNetWork")));

        shadowOf(net).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(phone).setSignalStrength(asu10);
        // On EDGE the type is 2g and asu 10 gives -93, which equals 2 × 10 − 113, with icon level
        // 3.
        assertEquals("2g -93 3", levels(callback("MobNetWork")));

        shadowOf(net).setActiveNetworkInfo(null);
        shadowOf(phone).setSignalStrength(asu10);
        // With no active network the callback reports failure.
        assertEquals("false", callback("MobNetWork").getString("IsSuccess"));
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static String levels(JSONObject callback) throws Exception {
        JSONObject json = new JSONObject(callback.getString("JsonStr"));
        // Joins type, signal level and icon level into one string, e.g. wifi -45 3.
        return json.getString("xType") + " " + json.getInt("signalLevel") + " " + json.getInt("iconLevel");
    }

    @Test
    public void permissionChecksAndRequests() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        // IsGetPermission returns empty text when all listed permissions are granted, -1 when any
        // is missing, and empty text for malformed JSON.
        assertEquals("", game.ExecCmd("IsGetPermission", "{\"length\":\"1\",\"permission_1\":\"" + CAMERA + "\"}"));
        String both = "{\"length\":\"2\",\"code\":\"7\",\"permission_1\":\"" + CAMERA + "\",\"permission_2\":\"" + RECORD_AUDIO + "\"}";
        assertEquals("-1", game.ExecCmd("IsGetPermission", both));
        assertEquals("", game.ExecCmd("IsGetPermission", "{length"));

        game.ExecCmd("RequestPermissions", both);
        PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals("never asked: the system asks", 7, request.requestCode);
        // Only the missing RECORD_AUDIO is requested, under the code 7 from the JSON.
        assertArrayEquals(new String[]{RECORD_AUDIO}, request.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Refused with no rationale left: the settings dialog, also when C# asks from its own thread.
        game.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        // While a rationale is still available, a denied permission is requested again rather than
        // sending the user to settings.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        game.ExecCmd("RequestPermissions", both);
        assertNull("refused once: asked again", ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        // With no rationale left, the settings dialog is posted to the main looper and shown once
        // the looper idles.
        fromEngineThread("RequestPermissions", both);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private void fromEngineThread(String funcName, String json) throws InterruptedException {
        // The join makes sure the command has run and queued its main-thread work before the test
        // continues.
        Thread engine = new Thread(() -> game.ExecCmd(funcName, json));
        engine.start();
        engine.join();
    }

    @Test
    public void secondStorageRefusalEndsTheGame() {
        // Storage permissions are requested at start under code 5.
        assertEquals("asked at start", 5, shadowOf(game).getLastRequestedPermission().requestCode);
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        int[] refused = {PERMISSION_DENIED, PERMISSION_DENIED};
        game.onRequestPermissionsResult(5, storage, refused);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        // The positive button opens the app's detail settings page, and the game keeps running.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertFalse(game.isFinishing());

        // A second storage refusal finishes the game.
        game.onRequestPermissionsResult(5, storage, refused);
        assertTrue(game.isFinishing());
    }

    @Test
    public void backOpensTheSdkExitDialogOtherKeysReachCSharp() throws Exception {
        // Unknown commands return empty text.
        assertEquals("", game.ExecCmd("NoSuchCommand", "{}"));
        host.press(KeyEvent.KEYCODE_MENU);
        assertEquals("82", callback("OnKeyDown_Native").getString("JsonStr"));
        host.press(KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Exitdialog && dialog.isShowing());
    }

    @Test
    public void lifecycleReachesTheChannelSdk() throws Exception {
        callback("DoInit");
        ResourceHelper.loggedIn = true;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // With loggedIn set, resume shows the float and pause hides it, each read after a host
        // step.
        instrumentation.callActivityOnResume(game);
        host.step();
        assertEquals(View.VISIBLE, FloatManager.floatView.getVisibility());
        instrumentation.callActivityOnPause(game);
        host.step();
        assertEquals(View.GONE, FloatManager.floatView.getVisibility());
    }
}
