/*
 * Checks ToolActivity's static helpers against the Android that Robolectric runs: device fields,
 * storage and memory sizes, running tasks, MD5 hex output and asset lookups. Memory info and the
 * task list are first set on the ActivityManager shadow, which the helpers then read.
 */
package com.norsatia.yjzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.List;

import org.junit.Test;

public class ToolActivityTest extends GameTestBase {

    @Test
    public void deviceCallsAnswerFromAndroid() {
        assertEquals(Build.MODEL, ToolActivity.GetSystemModel());
        assertEquals(Build.BRAND, ToolActivity.GetDeviceBrand());
        assertEquals(35, ToolActivity.GetAPILevel());
        assertEquals(Environment.getDataDirectory().getTotalSpace(), ToolActivity.GetROMTotalSpace());
        assertEquals("yjzx", ToolActivity.GetAppname());

        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes (4 GiB) and 1L << 30 is 1073741824 (1 GiB), and the helpers
        // must return these byte counts as set.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);
        assertEquals(4L << 30, ToolActivity.GetRAMTotalSpace());
        assertEquals(1L << 30, ToolActivity.GetRAMFreeSpace());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game, MainActivity.class);
        // The single task has MainActivity on top, so MainActivity's name counts as running and
        // the SDK login screen's name does not.
        shadowOf(am).setTasks(List.of(task));
        assertTrue(ToolActivity.isActivityRunning(MainActivity.class.getName()));
        assertFalse(ToolActivity.isActivityRunning("com.jl.sdk.activity.JlLoginActivity"));
    }

    @Test
    public void md5KeepsLeadingZeros() {
        // The expected digest starts with a 0 digit, so a hex conversion that dropped leading
        // zeros would give 31 characters and fail here.
        assertEquals("07ae153a4f9e087201edbdd5a4c12d5e", ToolActivity.StringToMd5("a27"));
    }

    @Test
    public void assetChecks() throws Exception {
        String tips = "custom_splash/tips.txt";
        assertTrue(ToolActivity.CheckOpenAssetFile(tips));
        assertEquals(game.getAssets().open(tips).readAllBytes().length, ToolActivity.GetAssetFileLength(tips));
        assertFalse(ToolActivity.CheckOpenAssetFile("missing.txt"));
        // A missing asset gives false and a length of -1 rather than an exception.
        assertEquals(-1, ToolActivity.GetAssetFileLength("missing.txt"));
    }
}
