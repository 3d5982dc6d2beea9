/*
 * Checks that AppActivity starts under Robolectric with the manifest's version name, which
 * PenHelper reports as 1.0, and that inBackGround is false once resumed and true after pause.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.pelberix.pen.PenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsFromTheManifestAndFollowsTheForeground() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("1.0", PenHelper.getVersion());
        assertFalse(AppActivity.inBackGround);
        controller.pause();
        assertTrue(AppActivity.inBackGround);
    }
}
