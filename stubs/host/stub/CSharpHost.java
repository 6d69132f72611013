/*
 * Stand-in for the game's C# side (the Unity host), started by the README: launches MainActivity
 * under Robolectric, hands it a CSharpProxy that prints every callback, and passes each line
 * "FuncName json" read from standard input to ExecCmd, printing what it returns.
 *
 * It also plays the Android system's part that Robolectric leaves out: activities that the app
 * starts are opened (the one below is paused, and resumed when the top one finishes), services that
 * it starts are created and started, and destroyed when it stops them, and toasts and dialogs are
 * printed. Lines starting with '#' stand for a person's touches on the SDK's screens:
 *   #type <view id name> <text>   #click <view id name>   #back   #key <key code>
 * for a person's answer to the system's permission prompt (MainActivity's latest request):
 *   #grant   #deny
 * and for the system's events: a battery broadcast at a level of 100, a signal with a GSM ASU:
 *   #battery <level>   #signal <asu>
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.utils.FloatManager;
import com.norsatia.yjzx.CSharpProxy;
import com.norsatia.yjzx.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CSharpHost {
    private static final String END = "\u0000end";

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;
    private Dialog dialog;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(CSharpHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        MainActivity game = start((funcName, json) -> System.out.println("<- " + funcName + " " + json));
        System.out.println("MainActivity started. Type: FuncName json   (or #type/#click/#back/#key/#grant/#deny/#battery/#signal)");

        while (!game.isFinishing()) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                return;
            }
            if (line != null && !line.trim().isEmpty()) {
                try {
                    handle(game, line.trim());
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
            }
            step();
        }
        System.out.println("game ended");
    }

    /** Launches MainActivity as the engine does, with the C# side's proxy handed in first. */
    public MainActivity start(CSharpProxy proxy) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        main.get().SetProxy(proxy);
        screens.add(main.setup());
        return main.get();
    }

    /** Lets 100 ms of the main thread's time pass, then follows the screens. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        followScreens();
    }

    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private void handle(MainActivity game, String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "#type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "#click":
                find(words[1]).performClick();
                break;
            case "#back":
                press(KeyEvent.KEYCODE_BACK);
                break;
            case "#key":
                press(Integer.parseInt(words[1]));
                break;
            case "#grant":
            case "#deny":
                PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (words[0].equals("#grant")) {
                    shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "#battery":
                game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(words[1])).putExtra(BatteryManager.EXTRA_SCALE, 100));
                break;
            case "#signal":
                int asu = Integer.parseInt(words[1]);
                shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength() {
                    @Override
                    public int getGsmSignalStrength() {
                        return asu;
                    }
                });
                break;
            default:
                String[] command = line.split(" ", 2);
                String ret = game.ExecCmd(command[0], command.length > 1 ? command[1] : "");
                System.out.println("-> " + command[0] + " returned \"" + ret + "\"");
        }
    }

    /** A key pressed and released on the top screen. */
    public void press(int keyCode) {
        Activity top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A view by its id name: in the showing dialog, the float menu, then the top screen. */
    public View find(String name) {
        Activity top = top();
        int id = ResourceHelper.getResId(top, name, "id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (FloatManager.floatView != null) {
            roots.add(FloatManager.floatView);
        }
        roots.add(top.getWindow().getDecorView());
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** Opens the activities the app started, closes finished ones, starts and stops its services, prints new toasts. */
    private void followScreens() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String target = intent.getComponent().getClassName();
            System.out.println("== service " + target);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(target);
                if (!services.containsKey(target)) {
                    services.put(target, Robolectric.buildService(type, intent).create());
                }
                services.get(target).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("!! " + e);
            }
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
                System.out.println("== stopped service " + intent.getComponent().getClassName());
            }
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            String target = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            System.out.println("== start " + (target == null ? intent : target) + " url=" + intent.getStringExtra("url"));
            if (target == null || !target.startsWith("com.jl.sdk")) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target);
                screens.get(screens.size() - 1).pause();
                screens.add(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("!! " + e);
            }
        }
        while (screens.size() > 1 && screens.get(screens.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
            closed.pause().stop().destroy();
            System.out.println("== closed " + closed.get().getClass().getName());
            screens.get(screens.size() - 1).resume();
        }
        if (ShadowDialog.getLatestDialog() != dialog) {
            dialog = ShadowDialog.getLatestDialog();
            System.out.println("== dialog " + dialog.getClass().getName());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
