/*
 * Drives the lesson download flow end to end through DownLoadService, DownLoadTask, the thread
 * records in ThreadDAOImpl and the DownLoadPage lists, with the local server supplying the file
 * bytes. Each test first registers a created DownLoadService for binding, so DownLoadPage gets the
 * service's binder when it binds, then starts or seeds a download and checks three things: the
 * saved file, the record's status and finished count, and the rows on the loading and finished
 * tabs. Several tests hold the database manager's monitor so the download thread stops at a known
 * point while the test taps pause or start.
 */
package com.dalbelix.xiniucloud.personal.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.utils.down.db.DBHelper;
import com.dalbelix.xiniucloud.common.utils.down.db.DatabaseManager;
import com.dalbelix.xiniucloud.common.utils.down.db.ThreadDAOImpl;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;
import com.dalbelix.xiniucloud.common.utils.down.service.DownLoadService;
import com.dalbelix.xiniucloud.common.utils.down.service.DownLoadTask;
import com.dalbelix.xiniucloud.study.view.PostCurriculumDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import xiniu.server.XiniuServer;

public class DownloadTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** DownLoadPage binds DownLoadService; Android hands it the binder of the running service. */
    private void serviceRuns() {
        // Robolectric builds the service only up to onCreate, so the binder handed out below comes
        // from a live service instance and not from a mock.
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // Without this mapping, bindService under Robolectric never calls onServiceConnected, and
        // DownLoadPage would have no service to drive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                service.onBind(new Intent(app, DownLoadService.class)));
    }

    /** Lesson page of lesson 11 (intro.mp4), download button, the manager it opens. */
    private DownLoadPage downloadLesson11() throws Exception {
        // The lesson page needs a logged-in user, and the download button needs write permission
        // to external storage, which is granted before the activity starts.
        login("10001", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serviceRuns();
        PostCurriculumDetailsActivity lesson = Robolectric.buildActivity(PostCurriculumDetailsActivity.class,
                new Intent(app, PostCurriculumDetailsActivity.class).putExtra("courseId", 11)).setup().get();
        // The download button only acts once the lesson details have arrived, so the wait keys on
        // the title that those details set.
        waitFor(() -> "公司介绍".equals(text(lesson.getWindow().getDecorView(), R.id.ab_title)));
        // pass(600) keeps the same gap before the click that the other helpers keep between
        // clicks.
        pass(600);
        tap(lesson.findViewById(R.id.im_dowm));
        return next(lesson, DownLoadPage.class);
    }

    /** Clicks and lets the looper run, which also lets ButterKnife take the next click. */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(DownLoadPage page, int i) {
        RecyclerView rv = page.findViewById(R.id.rv);
        // The RecyclerView has no size in a test until it is measured and laid out. Without that,
        // findViewHolderForAdapterPosition returns null and row() would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int rows(DownLoadPage page) {
        return ((RecyclerView) page.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void lessonDownloadsToFinishedTabOpensAndIsDeleted() throws Exception {
        DownLoadPage page = downloadLesson11();
        waitFor(() -> "intro.mp4下载完毕".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(DownLoadService.DOWNLOAD_PATH, "intro.mp4");
        // The expected bytes are the copy the server serves from the files folder next to DATA, so
        // the check compares the saved download byte for byte with the served file.
        assertArrayEquals(bytes(new File(new File(DATA).getParentFile(), "files/intro.mp4")), bytes(file));
        // A finished download leaves the loading tab, so that tab is empty here.
        assertEquals(0, rows(page));

        tap(page.findViewById(R.id.tv_finish));
        View row = row(page, 0);
        assertEquals("公司介绍", text(row, R.id.tv_name));
        assertTrue(text(row, R.id.tv_time).matches("完成时间：\\d{4}.+"));
        // Tapping a finished row opens the file player; next() fails if no FilePlayPage was
        // started.
        tap(row);
        next(page, FilePlayPage.class);

        tap(row.findViewById(R.id.tv_del));
        assertFalse(file.exists());
        // Deleting the row removes both the file and the stored record, so a query for lesson 11
        // reads back classId 0.
        assertEquals(0, new ThreadDAOImpl(app).queryThread("11").classId);
        tap(page.findViewById(R.id.tv_finish));
        assertEquals(0, rows(page));
    }

    /** Serves a copy of the data whose intro.mp4 is several reads long, so a pause can land in it. */
    private static byte[] serveLongIntro() throws Exception {
        // The copy lives in a fresh temp directory so the shared DATA folder is left unchanged for
        // other tests.
        File dir = Files.createTempDirectory("server").toFile();
        Files.copy(Paths.get(DATA), new File(dir, "data.json").toPath());
        // 16 KiB of seeded random bytes give the same content on every run and take several reads
        // to download, so the pause lands mid-file.
        byte[] served = new byte[16 * 1024];
        new Random(7).nextBytes(served);
        new File(dir, "files").mkdir();
        Files.write(new File(dir, "files/intro.mp4").toPath(), served);
        // The server is stopped and started again on the default port, now serving the temp
        // data.json and its larger intro.mp4.
        XiniuServer.stop();
        XiniuServer.start(XiniuServer.DEFAULT_PORT, new File(dir, "data.json").getPath());
        return served;
    }

    @Test
    public void pauseKeepsTheBytesAndResumeEndsWithTheFullFile() throws Exception {
        byte[] served = serveLongIntro();

        DownLoadPage page;
        // Holding the database keeps the download thread at its first progress save until the pause is in.
        synchronized (DatabaseManager.getInstance(DBHelper.getInstance(app))) {
            page = downloadLesson11();
            // The first progress change past 0% shows the thread has read some bytes and is now
            // blocked on the held monitor.
            waitFor(() -> !"0%".equals(text(row(page, 0), R.id.tv_progress)));
            assertEquals("下载中", text(row(page, 0), R.id.tv_status));
            tap(row(page, 0).findViewById(R.id.tv_state));
        }
        ThreadDAOImpl dao = new ThreadDAOImpl(app);
        // The test treats status 2 as paused. The wait runs outside the synchronized block because
        // the thread can only save the pause once the monitor is released.
        waitFor(() -> dao.queryThread("11").status == 2);
        int kept = dao.queryThread("11").finished;
        // A finished count strictly between 0 and the file length shows the pause landed mid-file,
        // with the bytes read so far kept.
        assertTrue(kept > 0 && kept < served.length);
        assertEquals("开始", text(row(page, 0), R.id.tv_state));

        // The second tap on the same button resumes from the kept offset. The full file must then
        // match the served bytes, and the status reads back 0.
        tap(row(page, 0).findViewById(R.id.tv_state));
        waitFor(() -> "intro.mp4下载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(served, bytes(new File(DownLoadService.DOWNLOAD_PATH, "intro.mp4")));
        assertEquals(0, dao.queryThread("11").status);
    }

    @Test
    public void aDownloadThatFailsIsKeptPausedAndStopsReporting() throws Exception {
        // a pause saved right after the last read: the range from the file's end is refused (416)
        ThreadDAOImpl dao = new ThreadDAOImpl(app);
        // The finished count equals the full length here, so resuming asks for a range that starts
        // at the end of the file.
        dao.insertThread(new FileInfo(11, "", "http://127.0.0.1:18089/files/intro.mp4", "intro.mp4", "公司介绍", "", 53, 53, 0, 53, 0, 2));
        serviceRuns();
        // Starting creates a new task object, so a change of the map entry away from this
        // reference shows the start has run.
        Object before = DownLoadService.mTasks.get(11);
        DownLoadPage page = Robolectric.buildActivity(DownLoadPage.class).setup().get();
        tap(row(page, 0).findViewById(R.id.tv_state));
        waitFor(() -> DownLoadService.mTasks.get(11) != before);
        // timerTask is private, so it is read by reflection. A null value means the task has
        // stopped its progress timer after the failure.
        Field timer = DownLoadTask.class.getDeclaredField("timerTask");
        timer.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for at most 5 seconds. The assertion after the loop reports the case
        // where the timer never cleared.
        while (timer.get(DownLoadService.mTasks.get(11)) != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNull(timer.get(DownLoadService.mTasks.get(11)));
        // The failed resume leaves the stored record paused instead of marking it done or removing
        // it.
        assertEquals(2, dao.queryThread("11").status);
    }

    @Test
    public void aSecondStartWhileDownloadingMakesNoTaskThatAPauseMisses() throws Exception {
        serveLongIntro();
        ThreadDAOImpl dao = new ThreadDAOImpl(app);
        synchronized (DatabaseManager.getInstance(DBHelper.getInstance(app))) {
            DownLoadPage page = downloadLesson11();
            waitFor(() -> !"0%".equals(text(row(page, 0), R.id.tv_progress)));
            // This calls start again on a record that is already downloading, while the thread is
            // still held at its progress save.
            page.doStart(dao.queryThread("11"));
            // For one second it calls waitFor with a condition that is already true, every 10 ms,
            // so that anything the second start posts to the main looper can run before the pause
            // tap.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
                waitFor(() -> true);
                Thread.sleep(10);
            }
            tap(row(page, 0).findViewById(R.id.tv_state));
        }
        waitFor(() -> dao.queryThread("11").status == 2);
        // After the pause is saved, the same one-second pass gives any second task time to finish.
        // Such a task would set the status back or show the done toast, and the two assertions
        // below would catch it.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            waitFor(() -> true);
            Thread.sleep(10);
        }
        assertEquals(2, dao.queryThread("11").status);
        assertFalse("intro.mp4下载完毕".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadingTabListsUnfinishedRowsAndFinishedTabTheRest() throws Exception {
        ThreadDAOImpl dao = new ThreadDAOImpl(app);
        // Record 12 has 300 of 664 bytes, so its row shows 300 × 100 / 664 ≈ 45.2, displayed as
        // 45%.
        dao.insertThread(new FileInfo(12, "", "u", "handbook.pdf", "员工手册", "", 664, 300, 0, 664, 1, 2));
        dao.insertThread(new FileInfo(22, "", "u", "complaints.pdf", "投诉处理流程", "", 654, 654, 0, 654, 1, 1));
        // updateThread stores record 22's full size and a finish time. That puts it on the
        // finished tab with exactly that time text, while 12 and 32 stay on the loading tab in
        // insert order.
        dao.updateThread(22, 654, 0, "2024-05-01 10:00:00");
        dao.insertThread(new FileInfo(32, "", "u", "pricing.pdf", "报价与谈判", "", 653, 0, 0, 653, 1, 1));
        serviceRuns();
        DownLoadPage page = Robolectric.buildActivity(DownLoadPage.class).setup().get();
        assertEquals(2, rows(page));
        assertEquals("员工手册", text(row(page, 0), R.id.tv_name));
        assertEquals("45%", text(row(page, 0), R.id.tv_progress));
        assertEquals("报价与谈判", text(row(page, 1), R.id.tv_name));

        tap(page.findViewById(R.id.tv_finish));
        assertEquals(1, rows(page));
        assertEquals("投诉处理流程", text(row(page, 0), R.id.tv_name));
        assertEquals("完成时间：2024-05-01 10:00:00", text(row(page, 0), R.id.tv_time));
    }

    @Test
    public void leavingBeforeTheServiceConnectsKeepsTheRows() throws Exception {
        ThreadDAOImpl dao = new ThreadDAOImpl(app);
        dao.insertThread(new FileInfo(12, "", "u", "handbook.pdf", "员工手册", "", 664, 300, 0, 664, 1, 2));
        serviceRuns();
        // The activity is created and destroyed without idling the looper, so the service
        // connection never arrives. The stored finished count of 300 must survive the destroy.
        Robolectric.buildActivity(DownLoadPage.class).create().destroy();
        assertEquals(300, dao.queryThread("12").finished);
    }
}
