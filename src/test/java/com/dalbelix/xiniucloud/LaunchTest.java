/*
 * Checks where the splash screen routes and that a destroyed screen is released. StartActivity is
 * started and the looper clock moved 3000 ms so its delayed step runs. next then asserts the
 * started activity: LoginActivity when no user is stored, MainActivity after login stores one. The
 * second test reads AppContext's activityList by reflection.
 */
package com.dalbelix.xiniucloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalbelix.xiniucloud.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

public class LaunchTest extends AppTestCase {
    @Test
    public void splashOpensLoginWithoutStoredUserAndMainWithOne() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        pass(3000);
        next(start, LoginActivity.class);
        assertTrue(start.isFinishing());

        login("10001", "123456");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        pass(3000);
        next(start, MainActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void aDestroyedScreenIsNoLongerHeld() throws Exception {
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        pass(3000);
        splash.pause().stop().destroy();
        Field held = AppContext.class.getDeclaredField("activityList");
        held.setAccessible(true);
        // After destroy, the splash instance has to be gone from AppContext's activity list.
        assertFalse(((List<?>) held.get(AppContext.getInstance())).contains(splash.get()));
    }
}
