/*
 * Opens lessons the way the app does, from course 1's lesson list, and checks the lesson page
 * against the server's answers. The checks cover the details shown, the study seconds credited for
 * HTML and video, and PDF downloading and caching. They also cover like and collect round trips,
 * the share intents, and guards against clicks that arrive before the details or a second PDF
 * download on resume. Each test starts logged in as user 10001. Helpers find a row by its name
 * after laying out the list, step the main looper one task at a time, and read study time from the
 * profile request.
 */
package com.dalbelix.xiniucloud.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.personal.view.FilePlayPage;
import com.dalbelix.xiniucloud.study.view.PostCurriculumClassActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumDetailsActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumDetails_Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import xiniu.server.XiniuServer;

/** The lesson page (from course 1's lesson list), its share dialog and the second lesson screen, against the server. */
public class LessonTest extends AppTestCase {
    /**
     * Base URL of the local server's file route, used to register media info for the exact source
     * the player opens.
     */
    private static final String FILES = "http://127.0.0.1:18089/files/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        login("10001", "123456");
    }

    @Test
    public void htmlLessonShowsDetailsSavesTimeAndRelatedVideoSwitchesInPlace() throws Exception {
        int time = studyTime();
        PostCurriculumDetailsActivity page = open("企业文化");
        waitFor(() -> text(page, R.id.tv_teacher).equals("陈老师"));
        assertEquals("图文", text(page, R.id.tv_courses_num));
        assertEquals("2", text(page, R.id.tv_person_num));
        assertEquals("1", text(page, R.id.tv_fraction_num));
        assertEquals("客户第一，团队协作", text(page, R.id.tv_des));
        assertEquals("学习时长：5分钟", text(page, R.id.tv_lessontime));
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview).getVisibility());
        assertTrue(shadowOf(page.<WebView>findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("我们的使命"));
        // The HTML lesson shows a study time of 5 minutes and credits 300 seconds on its own, with
        // no player involved.
        waitFor(() -> studyTime() == time + 300);

        // Registering 90000 ms for the video URL lets the shadow player prepare and finish it,
        // which credits 90 more seconds: 300 + 90 = 390.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "intro.mp4"), new ShadowMediaPlayer.MediaInfo(90000, 0));
        click(page.findViewById(R.id.rv), "公司介绍");
        waitFor(() -> text(page, R.id.ab_title).equals("公司介绍"));
        // A related lesson switches the same activity in place, so no new activity is started.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("视频", text(page, R.id.tv_courses_num));
        View player = page.findViewById(R.id.detail_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
        player.findViewWithTag("start").performClick();
        waitFor(() -> studyTime() == time + 390);
    }

    @Test
    public void pdfLessonIsDownloadedOnceWithRingThenCachedAndOpensFilePage() {
        File cached = new File(app.getFilesDir(), "handbook.pdf");
        PostCurriculumDetailsActivity page = open("企业文化");
        waitFor(() -> !text(page, R.id.tv_des).isEmpty());
        click(page.findViewById(R.id.rv), "员工手册");
        View ring = page.findViewById(R.id.pd_pro);
        View pdf = page.findViewById(R.id.pdfView);
        // step runs one main-looper task at a time so the test sees the ring while the download is
        // still running, before the looper runs the work that hides it.
        step(() -> ring.getVisibility() == View.VISIBLE);
        pdf.performClick();
        // Tapping the PDF during the download opens nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        waitFor(() -> "PDF: handbook.pdf, 1 pages".equals(pdf.getContentDescription()));
        assertEquals(View.GONE, ring.getVisibility());
        assertTrue(cached.exists() && !new File(app.getFilesDir(), "_handbook.pdf").exists());

        // The modification time works as a marker: if it is still 1000 after the lesson is opened
        // again and the file page is shown, neither of them downloaded the file again.
        cached.setLastModified(1000);
        page.finish();
        PostCurriculumDetailsActivity again = open("员工手册");
        View pdf2 = again.findViewById(R.id.pdfView);
        waitFor(() -> "PDF: handbook.pdf, 1 pages".equals(pdf2.getContentDescription()));
        assertEquals(1000, cached.lastModified());
        pass(600);
        pdf2.performClick();
        FilePlayPage file = next(again, FilePlayPage.class);
        assertEquals("PDF: handbook.pdf, 1 pages", file.findViewById(R.id.pdfView).getContentDescription());
        assertEquals(1000, cached.lastModified());
    }

    @Test
    public void pdfDownloadStillRunningAtAResumeIsNotStartedAgain() throws Exception {
        // Port 0 picks a free port. This socket takes the PDF request and never answers, so the
        // download stays running.
        ServerSocket files = new ServerSocket(0);
        JsonObject data = data();
        data.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("lessons").get(1).getAsJsonObject()
                .addProperty("fileurl", "http://127.0.0.1:" + files.getLocalPort() + "/slow.pdf");
        restart(data);
        int time = studyTime();
        ActivityController<PostCurriculumDetailsActivity> lesson = Robolectric.buildActivity(PostCurriculumDetailsActivity.class,
                new Intent(app, PostCurriculumDetailsActivity.class).putExtra("courseId", 12)).setup();
        View ring = lesson.get().findViewById(R.id.pd_pro);
        waitFor(() -> ring.getVisibility() == View.VISIBLE);
        files.setSoTimeout(5000);
        // Accepting the connection proves the first download started. It waits at most 5 seconds.
        Socket download = files.accept();
        lesson.pause().resume();
        // A rise of 600 seconds in study time shows the resumed page has run its work. Only after
        // that is the check made that no second connection came.
        waitFor(() -> studyTime() == time + 600);
        files.setSoTimeout(500);
        try {
            // The only accepted outcome is a timeout within 500 ms; any connection means the
            // resume started the download again.
            files.accept();
            throw new AssertionError("a second download started");
        } catch (SocketTimeoutException expected) {
        }
        assertEquals(View.VISIBLE, ring.getVisibility());
        files.close();
        // Closing both sockets ends the pending download with an error, and the ring must then
        // hide.
        download.close();
        waitFor(() -> ring.getVisibility() == View.GONE);
    }

    @Test
    public void downloadLikeAndCollectBeforeTheLessonArrivesDoNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With hold set to getClassDetails, the three clicks below land before the lesson details
        // arrive.
        XiniuServer.hold = "getClassDetails";
        PostCurriculumDetailsActivity page = open("企业文化");
        for (int id : new int[]{R.id.im_dowm, R.id.ll_z, R.id.im_collection}) {
            pass(600);
            page.findViewById(id).performClick();
        }
        XiniuServer.hold = null;
        waitFor(() -> text(page, R.id.tv_num).equals("0"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // The collect icon stays as gz after the early click, so that click changed nothing.
        assertEquals(R.mipmap.gz, icon(page, R.id.im_collection));
    }

    @Test
    public void likeAndCollectRoundTripThroughTheServer() throws Exception {
        PostCurriculumDetailsActivity page = open("企业文化");
        waitFor(() -> text(page, R.id.tv_num).equals("0"));
        page.findViewById(R.id.ll_z).performClick();
        waitFor(() -> text(page, R.id.tv_num).equals("1"));
        pass(600);
        page.findViewById(R.id.im_collection).performClick();
        waitFor(() -> icon(page, R.id.im_collection) == R.mipmap.ugz);
        assertEquals(R.mipmap.uz, icon(page, R.id.im_z));

        page.finish();
        PostCurriculumDetailsActivity again = open("企业文化");
        waitFor(() -> text(again, R.id.tv_num).equals("1"));
        assertEquals(R.mipmap.uz, icon(again, R.id.im_z));
        assertEquals(R.mipmap.ugz, icon(again, R.id.im_collection));
        pass(600);
        again.findViewById(R.id.ll_z).performClick();
        waitFor(() -> text(again, R.id.tv_num).equals("0") && icon(again, R.id.im_z) == R.mipmap.z);
        pass(600);
        again.findViewById(R.id.im_collection).performClick();
        waitFor(() -> icon(again, R.id.im_collection) == R.mipmap.gz);
        // After the second collect click, the server's own details report collect as -1, so the
        // round trip is checked on the server and not just in the icon.
        assertEquals(-1, RequestClient.getInstance().getClassDetails(13).execute().body().data.collect);
    }

    @Test
    public void shareDialogHandsTheServersLinkToEachTarget() {
        PostCurriculumDetailsActivity page = open("企业文化");
        waitFor(() -> !text(page, R.id.tv_des).isEmpty());
        // The cancel button is last, so the final toast checked after the loop comes from a real
        // share.
        for (int target : new int[]{R.id.view_share_weixin, R.id.share_weibo, R.id.view_share_wxwork, R.id.share_cancel_btn}) {
            pass(600);
            page.findViewById(R.id.im_share).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Every target must close the dialog. Cancel sends nothing, and each share target
            // sends an ACTION_SEND with the title and the server's share link.
            dialog.findViewById(target).performClick();
            assertFalse(dialog.isShowing());
            Intent sent = shadowOf(page).getNextStartedActivity();
            if (target == R.id.share_cancel_btn) {
                assertNull(sent);
            } else {
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                assertEquals("企业文化\nhttp://127.0.0.1:18089/share/13", sent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondLessonScreenShowsHtmlAndPdfByLessonId() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PostCurriculumDetails_Activity.startTo(host, 13);
        PostCurriculumDetails_Activity html = next(host, PostCurriculumDetails_Activity.class);
        waitFor(() -> text(html, R.id.ab_title).equals("企业文化"));
        assertTrue(shadowOf(html.<WebView>findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("我们的使命"));

        // Lesson id 12 is the PDF lesson. The description names the file pdf while the title comes
        // from the lesson.
        PostCurriculumDetails_Activity.startTo(host, 12);
        PostCurriculumDetails_Activity pdf = next(host, PostCurriculumDetails_Activity.class);
        waitFor(() -> "PDF: pdf, 1 pages".equals(pdf.findViewById(R.id.pdfView).getContentDescription()));
        assertEquals("员工手册", text(pdf, R.id.ab_title));
    }

    /** Opens course 1's lesson list, as the course list does, and taps the named lesson. */
    private PostCurriculumDetailsActivity open(String lesson) {
        // Course 1's list is opened with the same extras the course list passes, and the named row
        // is then tapped.
        PostCurriculumClassActivity list = Robolectric.buildActivity(PostCurriculumClassActivity.class,
                new Intent(app, PostCurriculumClassActivity.class).putExtra("courseId", 1).putExtra("title", "新员工入职培训"))
                .setup().get();
        click(list.findViewById(R.id.rv), lesson);
        return next(list, PostCurriculumDetailsActivity.class);
    }

    private static void click(RecyclerView rv, String name) {
        // Rows come from the server, so it waits for a non-empty adapter, then lays out at a fixed
        // size so each position has a view holder.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        // The error names the missing lesson instead of letting a later null surface somewhere
        // else.
        throw new AssertionError("no row " + name);
    }

    /** Runs main-looper tasks one at a time, so a state between two answers is seen. */
    private static void step(BooleanSupplier condition) {
        // Unlike idling, which runs all pending tasks, this stops as soon as the condition holds.
        // The limit is 15 seconds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out stepping", System.currentTimeMillis() < end);
            // When the looper is empty it yields, so background threads can post their results.
            if (!looper.isIdle()) looper.runOneTask();
            else Thread.yield();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Reads the resource id that Robolectric recorded when the drawable was created, so tests
        // can compare icons by their R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int studyTime() {
        try {
            // Checked exceptions are rethrown as AssertionError so that waitFor lambdas can call
            // this.
            return RequestClient.getInstance().initPersonal().execute().body().data.studyTime;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
