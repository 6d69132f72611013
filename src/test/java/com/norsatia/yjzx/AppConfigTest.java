/*
 * Writes an AppConfig.json into the local files directory before the game starts, and deletes it
 * after each test. Both times it resets ToolActivity's loaded flag so the next GetAppConfig reads
 * the files again. The tests check which values win and how the unknown platformSDK falls back to
 * SDK_None.
 */
package com.norsatia.yjzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Starts with an external AppConfig.json that names an unknown platformSDK. */
public class AppConfigTest extends GameTestBase {
    private File external;

    @Override
    protected void beforeStart() throws Exception {
        external = new File(ToolActivity.GetLocalFile(RuntimeEnvironment.getApplication()), "AppConfig.json");
        external.getParentFile().mkdirs();
        // Lines starting with # are comments, and link:b:c reads back as b.
        Files.writeString(external.toPath(),
                "# override\n#appkey:x\n\nplatformSDK:platformSDK_Other\nuseNewSplash:false\nlink:b:c\n");
        reloadConfig();
    }

    @After
    public void dropExternalConfig() throws Exception {
        external.delete();
        reloadConfig();
    }

    /** ToolActivity reads AppConfig once per JVM. */
    private static void reloadConfig() throws Exception {
        Field loaded = ToolActivity.class.getDeclaredField("_isInitConfig");
        loaded.setAccessible(true);
        // Clearing the static flag by reflection makes the next read parse the config again.
        loaded.setBoolean(null, false);
    }

    @Test
    public void externalFileOverridesTheAssetOne() {
        assertTrue(MainActivity.sdkInterface instanceof SDK_None);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals("useNewSplash:false, no splash", 0, content.getChildCount());
        // appkey is absent from this file, so the asset file still supplies it; the external file
        // overrides only the keys it sets.
        assertEquals("jlsdk-demo-key", ToolActivity.GetAppConfig(game, "appkey", ""));
        assertEquals("b", ToolActivity.GetAppConfig(game, "link", ""));
        assertEquals("comment", "-", ToolActivity.GetAppConfig(game, "#appkey", "-"));
        assertEquals("-", ToolActivity.GetAppConfig(game, "absent", "-"));
    }

    @Test
    public void sdkNoneAnswersWithoutAChannel() throws Exception {
        game.ExecCmd("DoInit", "");
        assertEquals("true", callback("DoInit").getString("IsSuccess"));
        game.ExecCmd("Login", "");
        assertEquals("false", callback("Login").getString("IsSuccess"));
        game.ExecCmd("Pay", "{}");
        assertEquals("false", callback("Pay").getString("IsSuccess"));
        game.ExecCmd("Logout", "");
        assertEquals("true", callback("Logout").getString("IsSuccess"));
        host.press(KeyEvent.KEYCODE_MENU);
        // 82 is the menu key's code, forwarded by SDK_None.
        assertEquals("82", callback("OnKeyDown_Native").getString("JsonStr"));
    }
}
