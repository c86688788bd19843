package com.dalbelix.xiniucloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.login.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import xiniu.server.XiniuServer;

/** Base of the app's tests: a fresh API stand-in server for each test, no stored user, main-looper waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String DATA = System.getProperty("stubs.dir", "stubs") + "/server/data.json";

    @Before
    public void startServer() throws Exception {
        XiniuServer.stop();
        XiniuServer.start(18089, DATA);
        AppData.getInstance().ExitLogin();
    }

    @After
    public void stopServer() {
        // runs what clicks left posted (ButterKnife re-enables clicks through the main looper)
        shadowOf(Looper.getMainLooper()).idle();
        XiniuServer.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock move on, so that NoDoubleClickUtils takes the next click. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in on the server and stores the user as LoginActivity does. */
    public static UserInfo login(String xiniuId, String password) throws Exception {
        UserInfo user = RequestClient.getInstance().appLogin(xiniuId, password).execute().body().data;
        AppData.getInstance().setUserInfo(user);
        return user;
    }

    /** Starts the activity the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
