/*
 * Checks that a started game uses SDK_CangYu, reports a successful DoInit to the C# side, and
 * leaves appId 1001 and the float view set.
 */
package com.norsatia.yjzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jl.sdk.core.ResourceHelper;
import com.jl.sdk.utils.FloatManager;

public class StartTest extends GameTestBase {

    @Test
    public void startInitsTheChannelSdkAgainstTheServer() throws Exception {
        assertTrue(MainActivity.sdkInterface instanceof SDK_CangYu);
        // Steps the main thread until the DoInit callback arrives, so the checks below see init's
        // results.
        assertEquals("true", callback("DoInit").getString("IsSuccess"));
        assertEquals(1001, ResourceHelper.appId);
        assertNotNull("init creates the float", FloatManager.floatView);
    }
}
