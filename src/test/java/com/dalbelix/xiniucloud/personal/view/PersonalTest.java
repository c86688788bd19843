/*
 * Exercises the personal tab of MainActivity and the screens it opens against the local server.
 * These are the profile figures, the credit details list and the billboard list (each with date
 * pickers and paging), and the two-step phone change. The phone change needs SMS codes that the
 * server only prints to standard output, so each test swaps System.out for a buffer before it runs
 * and puts it back afterwards; sms() then reads codes from that buffer. Helpers lay out
 * RecyclerViews at a fixed size so rows can be read, and pick() drives the platform
 * DatePickerDialog.
 */
package com.dalbelix.xiniucloud.personal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.MainActivity;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xiniu.server.XiniuServer;

public class PersonalTest extends AppTestCase {
    /** The server prints each SMS code on the console ("[sms] to <phone>: verification code <code>"). */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void readConsole() {
        // The original stream is kept so restoreConsole can put it back. Otherwise later tests
        // would keep writing into this test's buffer.
        out = System.out;
        // Autoflush is on, so each line the server prints is in the buffer as soon as it is
        // written and sms() can see it right away.
        System.setOut(new PrintStream(console, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(out);
    }

    /**
     * Scans the whole captured output and keeps the last match, so a code sent later to the same
     * phone replaces an earlier one. It returns null when no code has been sent to that phone.
     */
    private String sms(String phone) {
        Matcher m = Pattern.compile("\\[sms] to " + phone + ": verification code (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /**
     * The study time text fills only after the profile request returns, so a non-empty value shows
     * the tab has loaded.
     */
    private static ActivityController<MainActivity> personalTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.personal_center);
        waitFor(() -> text(main.get(), R.id.tv_study_time).length() > 0);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(Activity a, int position, int id) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // Measures and lays out at 1080×1920 so the adapter binds view holders. Unlaid rows have
        // no holder and findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // pass(600) first keeps the same 600 gap before every click that the other test helpers
        // use. The main looper is idled after the click so posted work runs.
        pass(600);
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity a, int id, int year, int month, int day) {
        click(a, id);
        // The click is expected to have shown a DatePickerDialog. The cast fails if the latest
        // dialog is anything else.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 2 in a pick shows as 03 in the date field.
        dialog.updateDate(year, month, day);
        // Pressing the positive button runs the dialog's date callback, which writes the picked
        // date into the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsStudyTimeAndCreditsAgainAfterStudyTimeWasSaved() throws Exception {
        login("10001", "123456");
        ActivityController<MainActivity> main = personalTab();
        Activity a = main.get();
        assertEquals("张三", text(a, R.id.tv_name));
        assertEquals("10001", text(a, R.id.tv_xiniu_id));
        assertEquals("13800000001", text(a, R.id.tv_phone));
        assertEquals("客服专员", text(a, R.id.tv_postion_name));
        assertEquals("25分钟0秒", text(a, R.id.tv_study_time));
        assertEquals("6分", text(a, R.id.tv_study_score));
        assertEquals("3.0.5", text(a, R.id.tv_version));

        // an hour on lesson 11 (1 minute, 1 credit), then back to the tab
        RequestClient.getInstance().saveStudyTime(11, 3600).execute();
        // Pausing and resuming the activity makes the tab ask the server again, which shows the
        // saved time and the extra credit.
        main.pause().resume();
        waitFor(() -> "1小时".equals(text(a, R.id.tv_study_time)));
        assertEquals("7分", text(a, R.id.tv_study_score));
    }

    @Test
    public void creditDetailsBetweenTwoDatesWithTheirSum() throws Exception {
        login("10001", "123456");
        Activity main = personalTab().get();
        click(main, R.id.ll_study_score_details);
        StudyScoreDetailsList list = next(main, StudyScoreDetailsList.class);
        // 6.0 is the total credits before any range is chosen, and it shows the first page has
        // arrived.
        waitFor(() -> "6.0".equals(text(list, R.id.tv_study_num)));

        pick(list, R.id.tv_select_year, 2026, 2, 11);
        pick(list, R.id.tv_select_month, 2026, 3, 30);
        // With zero-based months, picks of month 2 and month 3 become months 03 and 04 in the two
        // fields.
        assertEquals("2026-03-11", text(list, R.id.tv_select_year));
        assertEquals("2026-04-30", text(list, R.id.tv_select_month));
        click(list, R.id.tv_search);
        waitFor(() -> "2.0".equals(text(list, R.id.tv_study_num)));
        assertEquals("电话沟通礼仪", row(list, 0, R.id.tv_kj_name));
        assertEquals("企业文化", row(list, 1, R.id.tv_kj_name));
        // The year credit is read straight from the server's first page with no dates and compared
        // with the figure on screen.
        String yearCredit = RequestClient.getInstance().getStudyScoreDeatails(1, 15, null, null).execute().body().data.yearCredit;
        assertEquals(yearCredit, text(list, R.id.tv_personal_num));
    }

    private static JsonObject sixteenCreditRows() throws Exception {
        JsonObject data = data();
        // New rows are copies of course 1's first lesson, each with its own sid from 901 to 911.
        // Each has a study record of 60 seconds for user u1002, all carrying one shared timestamp.
        JsonArray lessons = data.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("lessons");
        for (int i = 1; i <= 11; i++) { // 16 credit rows for 10002: two pages, 13 of them before the range
            // deepCopy keeps the original first lesson unchanged while each copy gets its own sid.
            JsonObject lesson = lessons.get(0).getAsJsonObject().deepCopy(), record = new JsonObject();
            lesson.addProperty("sid", 900 + i);
            lessons.add(lesson);
            record.addProperty("userId", "u1002");
            record.addProperty("lessonId", 900 + i);
            record.addProperty("seconds", 60);
            record.addProperty("time", "2025-01-01 00:00:00");
            data.getAsJsonArray("studyRecords").add(record);
        }
        return data;
    }

    @Test
    public void creditSearchAfterLoadMoreStartsAgainFromPageOne() throws Exception {
        restart(sixteenCreditRows());
        login("10002", "abc12345");
        StudyScoreDetailsList list = Robolectric.buildActivity(StudyScoreDetailsList.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        // The first page holds 15 rows, and dragging the refresh layout up by 300 loads the second
        // page with the one remaining row.
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        drag(list.findViewById(R.id.refreshLayout), -300);
        waitFor(() -> rv.getAdapter().getItemCount() == 16);

        pick(list, R.id.tv_select_year, 2026, 2, 1);
        pick(list, R.id.tv_select_month, 2026, 5, 30);
        click(list, R.id.tv_search);
        // A search after paging must start again from page one. The range then yields 3 rows
        // summing to 4.0 instead of appending to the 16 already shown.
        waitFor(() -> "4.0".equals(text(list, R.id.tv_study_num)));
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void creditLoadMoreThatFailedIsAskedForAgain() throws Exception {
        JsonObject data = sixteenCreditRows();
        restart(data);
        login("10002", "abc12345");
        StudyScoreDetailsList list = Robolectric.buildActivity(StudyScoreDetailsList.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        // With the server down, the page-2 request fails and shows one toast. After a restart the
        // same drag must fetch page 2 again, which takes the list to 16 rows.
        XiniuServer.stop(); // page 2 meets no server
        drag(list.findViewById(R.id.refreshLayout), -300);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        restart(data);
        drag(list.findViewById(R.id.refreshLayout), -300);
        waitFor(() -> rv.getAdapter().getItemCount() == 16);
    }

    @Test
    public void loadMoreBeforeTheFirstPageArrivedEndsTheGesture() throws Exception {
        login("10001", "123456");
        for (Class<? extends Activity> type : new Class[]{LearningList.class, StudyScoreDetailsList.class}) {
            // With hold set to page=1, the drag comes before the first page arrives, as the test's
            // name says. Clearing hold must still let the list fill, so the early gesture cannot
            // leave it stuck.
            XiniuServer.hold = "page=1";
            Activity list = Robolectric.buildActivity(type).setup().get();
            drag(list.findViewById(R.id.refreshLayout), -300);
            XiniuServer.hold = null;
            RecyclerView rv = list.findViewById(R.id.rv);
            waitFor(() -> rv.getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void billboardForAYearAndMonth() throws Exception {
        login("10001", "123456");
        Activity main = personalTab().get();
        click(main, R.id.ll_learning);
        LearningList list = next(main, LearningList.class);
        waitFor(() -> "3".equals(text(list, R.id.tv_study_num)));

        pick(list, R.id.tv_select_year, 2026, 2, 1);
        pick(list, R.id.tv_select_month, 2026, 2, 1);
        // The billboard formats the same pick as a year and a one-based month, so month index 2
        // shows as 3月.
        assertEquals("2026年", text(list, R.id.tv_select_year));
        assertEquals("3月", text(list, R.id.tv_select_month));
        click(list, R.id.tv_search);
        waitFor(() -> "2".equals(text(list, R.id.tv_study_num)));
        // After the search, the list gives two ranked rows with their credits, and the personal
        // figure is 4.
        assertEquals("4", text(list, R.id.tv_personal_num));
        assertEquals("张三", row(list, 0, R.id.tv_name));
        assertEquals("3", row(list, 0, R.id.tv_credit));
        assertEquals("李四", row(list, 1, R.id.tv_name));
        assertEquals("1", row(list, 1, R.id.tv_credit));
    }

    @Test
    public void secondPickerNeedsTheFirst() throws Exception {
        login("10001", "123456");
        for (Class<? extends Activity> type : new Class[]{LearningList.class, StudyScoreDetailsList.class}) {
            Activity list = Robolectric.buildActivity(type).setup().get();
            // Opening the month picker before the year picker shows a warning toast and no dialog.
            click(list, R.id.tv_select_month);
            assertEquals("请先选择年！", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void changePhoneEndToEnd() throws Exception {
        login("10001", "123456");
        ActivityController<MainActivity> main = personalTab();
        click(main.get(), R.id.ll_phone);
        ReplacePhoneActivity first = next(main.get(), ReplacePhoneActivity.class);
        // Opening the first screen sends a code to the current phone at once, and the description
        // shows only the number's first three and last four digits.
        assertEquals("我们已向138.....0001发送了一个短信验证码， 请输入验证", text(first, R.id.tv_des));
        waitFor(() -> sms("13800000001") != null);
        ((EditText) first.findViewById(R.id.ed_code)).setText(sms("13800000001"));
        click(first, R.id.tv_next);
        // The first screen finishes only after the server accepts the code, and then it starts the
        // second screen.
        waitFor(first::isFinishing);

        ReplacePhoneSActivity second = next(first, ReplacePhoneSActivity.class);
        ((EditText) second.findViewById(R.id.ed_phone)).setText("13912345678");
        click(second, R.id.tv_code);
        waitFor(() -> sms("13912345678") != null);
        ((EditText) second.findViewById(R.id.ed_code)).setText(sms("13912345678"));
        click(second, R.id.tv_next);
        waitFor(second::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        // Resuming the main activity reloads the profile, which now shows the new number.
        main.pause().resume();
        waitFor(() -> "13912345678".equals(text(main.get(), R.id.tv_phone)));
    }

    @Test
    public void changePhoneFieldChecks() throws Exception {
        login("10001", "123456");
        ReplacePhoneActivity first = Robolectric.buildActivity(ReplacePhoneActivity.class).setup().get();
        click(first, R.id.tv_next);
        assertEquals("请填写验证码！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> sms("13800000001") != null);
        ((EditText) first.findViewById(R.id.ed_code)).setText(sms("13800000001").equals("000000") ? "111111" : "000000");
        click(first, R.id.tv_next);
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ReplacePhoneSActivity second = Robolectric.buildActivity(ReplacePhoneSActivity.class).setup().get();
        click(second, R.id.tv_code);
        assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the same message after the next click proves a new toast was
        // shown.
        ShadowToast.reset();
        click(second, R.id.tv_next);
        assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.ed_phone)).setText("13912345678");
        click(second, R.id.tv_next);
        assertEquals("请填写验证码！", ShadowToast.getTextOfLatestToast());
        // With no code entered, submit is refused before any request, and the code button was
        // pressed with an empty phone, so no code ever reaches the new number.
        assertNull(sms("13912345678"));
    }
}
