/*
 * Exercises app classes directly, each test against the server that AppTestCase restarts before
 * it. The tests cover PhoneListener's ring callback, MyTask's thread handoff, ImageLoader's bitmap
 * and error callbacks, the weighted picks of Test.PercentageRandom, the scroll listener of the
 * exam page's NestScrollView after a login, and WXEntryActivity closing itself. Callbacks write
 * into one-element arrays because lambdas and anonymous classes capture only effectively final
 * locals. waitFor then runs the main looper until the array shows the answer.
 */
package com.dalbelix.xiniucloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dalbelix.xiniucloud.common.base.BasePresenter;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.imageloader.ImageLoader;
import com.dalbelix.xiniucloud.common.task.ILoadCallback;
import com.dalbelix.xiniucloud.common.task.MyTask;
import com.dalbelix.xiniucloud.common.utils.PhoneListener;
import com.dalbelix.xiniucloud.common.view.scrollview.NestScrollView;
import com.dalbelix.xiniucloud.exam.view.ExamSubjectPage;
import com.dalbelix.xiniucloud.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The calls the app offers to other code. */
public class CallsTest extends AppTestCase {
    /**
     * The Robolectric application, used as the context for every class under test and to send the
     * phone broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void phoneListenerRingsOnAnIncomingCallUntilStopped() {
        int[] rings = {0};
        PhoneListener listener = new PhoneListener(app);
        listener.setPhoneRingListener(() -> rings[0]++);
        listener.startWatch();
        // Sets the ringing state on the shadow TelephonyManager too, so the state the system
        // reports matches the broadcast that follows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "10086");
        // An outgoing-call broadcast and a ringing broadcast are both sent, yet exactly one ring
        // is expected.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10010"));
        app.sendBroadcast(ringing);
        // Broadcast receivers run on the main looper, which has to be idled before the rings are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rings[0]);

        // After stopWatch, the same ringing broadcast has to leave the count at 1.
        listener.stopWatch();
        app.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rings[0]);
    }

    @Test
    public void myTaskRunsOffTheUiThreadAndAnswersOnIt() {
        // The test body runs on Robolectric's main thread, which acts as the UI thread that
        // loadedCallback has to come back to.
        Thread ui = Thread.currentThread();
        Thread[] threads = new Thread[2];
        Object[] result = {null};
        new MyTask(app, new ILoadCallback() {
            @Override
            public Object run() {
                threads[0] = Thread.currentThread();
                return "loaded";
            }

            @Override
            public void loadedCallback(Object object) {
                threads[1] = Thread.currentThread();
                result[0] = object;
            }
        }).execute();
        // run happens on another thread and its result is delivered through the main looper, so
        // the looper is driven until the result arrives.
        waitFor(() -> result[0] != null);
        assertEquals("loaded", result[0]);
        assertNotEquals(ui, threads[0]);
        assertEquals(ui, threads[1]);
    }

    @Test
    public void loadBitmapFromTheServerAndAnErrorForAMissingOne() {
        // base_url points the loader at the test server, whose cover.png is expected to decode to
        // 160 by 90 pixels.
        String base = app.getString(R.string.base_url);
        Bitmap[] bitmap = {null};
        int[] errors = {0};
        ImageLoader.ILoadBitmap answer = new ImageLoader.ILoadBitmap() {
            @Override
            public void onSuccess(Bitmap resource) {
                bitmap[0] = resource;
            }

            @Override
            public void onError() {
                errors[0]++;
            }
        };
        ImageLoader.loadBitmap(app, base + "img/cover.png", answer);
        waitFor(() -> bitmap[0] != null);
        assertEquals(160, bitmap[0].getWidth());
        assertEquals(90, bitmap[0].getHeight());
        // A path the server does not have has to end in exactly one onError call.
        ImageLoader.loadBitmap(app, base + "files/missing.png", answer);
        waitFor(() -> errors[0] == 1);
    }

    @Test
    public void percentageRandomPicksOnly0To5ByTheirWeights() {
        // With 20000 draws and a tolerance of 0.02 on each share, weight 0.5 accepts 9600 to 10400
        // picks of 0, and weight 0.01 accepts 0 to 600 picks of 5.
        int draws = 20000;
        int[] counts = new int[6];
        for (int i = 0; i < draws; i++) {
            int pick = com.dalbelix.xiniucloud.Test.PercentageRandom();
            assertTrue("drew " + pick, pick >= 0 && pick <= 5);
            counts[pick]++;
        }
        // The expected weights of picks 0 to 5, which add up to 1.0.
        double[] rates = {0.5, 0.2, 0.15, 0.1, 0.04, 0.01};
        for (int k = 0; k < 6; k++) {
            assertEquals("share of " + k, rates[k], counts[k] / (double) draws, 0.02);
        }

        // Clears earlier log entries so only Test.test's output is read. It has to log 100
        // messages under tags starting with "====i", already in ascending string order.
        ShadowLog.clear();
        com.dalbelix.xiniucloud.Test.test();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.tag.startsWith("====i")) logged.add(item.msg);
        assertEquals(100, logged.size());
        assertEquals(logged.stream().sorted().collect(Collectors.toList()), logged);
    }

    @Test
    public void examPageNestScrollViewTellsItsListener() throws Exception {
        BasePresenter presenter = new BasePresenter() {
        };
        // A fresh presenter reports no login because AppTestCase clears the stored user before
        // each test.
        assertFalse(presenter.isLogin());
        login("10001", "123456");
        assertTrue(presenter.isLogin());
        Constant.is_exam = true;
        ActivityController<ExamSubjectPage> controller = Robolectric.buildActivity(ExamSubjectPage.class,
                new Intent().putExtra("examId", 1)).setup();
        ExamSubjectPage page = controller.get();
        // The label reading 5 unanswered shows that the exam's questions have arrived from the
        // server.
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_unanswered)).getText().toString().equals("查看未答(5)"));
        pass(100); // a frame lays the questions out
        NestScrollView scroll = page.findViewById(R.id.item_detail_container);
        List<int[]> heard = new ArrayList<>();
        // Each callback records the new y and the old y. The first entry comes from scrollTo(0,
        // 40), the second from the next-page click returning to 0.
        scroll.setScrollViewListener((view, x, y, oldx, oldy) -> heard.add(new int[]{y, oldy}));
        scroll.scrollTo(0, 40);
        page.findViewById(R.id.tv_next).performClick(); // the next page scrolls back to the top
        assertEquals(2, heard.size());
        assertArrayEquals(new int[]{40, 0}, heard.get(0));
        assertArrayEquals(new int[]{0, 40}, heard.get(1));
        controller.pause().stop(); // saves; the exam goes on until the page is destroyed
        // The save is confirmed by a 保存成功 message under tag Answer==, and destroy waits until that
        // message appears.
        waitFor(() -> ShadowLog.getLogsForTag("Answer==").stream().anyMatch(log -> log.msg.equals("保存成功")));
        controller.destroy();
    }

    @Test
    public void wxEntryActivityOpensAndClosesThroughItsBase() {
        Intent wechat = new Intent().setClassName(app, WXEntryActivity.class.getName());
        // The activity has to be declared so that the package manager resolves it by class name.
        // Started with an otherwise empty intent, it is finishing right after setup.
        assertNotNull(app.getPackageManager().resolveActivity(wechat, 0));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        assertTrue(entry.isFinishing());
    }
}
