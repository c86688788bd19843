package com.dalbelix.xiniucloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.login.model.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        XiniuServer.start(XiniuServer.DEFAULT_PORT, DATA);
        AppData.getInstance().ExitLogin();
        // each test's clock starts again while NoDoubleClickUtils keeps the last click: one click now,
        // then the clock moves past the double-click time, so that the test's first click counts
        NoDoubleClickUtils.isDoubleClick();
        pass(NoDoubleClickUtils.SPACE_TIME);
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

    /** The server's data, for a test to add rows to and hand to restart. */
    public static JsonObject data() throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Restarts the server on the given data. */
    public static void restart(JsonObject data) throws IOException {
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        XiniuServer.stop();
        XiniuServer.start(XiniuServer.DEFAULT_PORT, file.getPath());
    }

    /** Scrolls the list to its end and drags the refresh layout by dy pixels, as a finger would. */
    public static void drag(View layout, int dy) {
        pass(100);
        layout.findViewById(R.id.rv).scrollBy(0, dy < 0 ? 100000 : -100000);
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, action == MotionEvent.ACTION_DOWN ? y : y + dy, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
