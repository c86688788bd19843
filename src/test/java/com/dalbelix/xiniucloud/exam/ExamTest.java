/*
 * Drives the exam screens against a local XiniuServer: the home counts, the exam list and its
 * keyword search, the details page, answering and submitting, the countdown, and the saving of
 * answers when the page is left. Tests open activities with Robolectric and act on views found by
 * their visible text. They check results both on screen and by asking the server for the saved
 * exam through RequestClient. Saves are counted from log lines under the Answer== tag, and
 * Constant.is_exam is static and shared by all tests, which is why settle restores it after each
 * one.
 */
package com.dalbelix.xiniucloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.MainActivity;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.constants.Constant;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.exam.bean.ExamSubjectBean;
import com.dalbelix.xiniucloud.exam.view.ExamDetailsInfo;
import com.dalbelix.xiniucloud.exam.view.ExamListPage;
import com.dalbelix.xiniucloud.exam.view.ExamSubjectPage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import xiniu.server.XiniuServer;

public class ExamTest extends AppTestCase {
    @After
    public void settle() {
        Constant.is_exam = true; // static: back to its start value
        pass(0); // lets ButterKnife take clicks again before the looper is reset
    }

    @Test
    public void homeShowsCountsAndOpensBothLists() throws Exception {
        login("10001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.exam_month);
        // After the switch to the exam tab, this user is expected to have one finished and two
        // unfinished exams.
        pass(20);
        waitFor(() -> text(main, R.id.tv_num_pass).equals("已完成考试（1）"));
        assertEquals("未完成考试（2）", text(main, R.id.tv_num_no));
        // Earlier starts are cleared, so the next started activity is the one this click opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ll_unfinished).performClick();
        // The unfinished card opens the list with type 0, and the finished card opens it with type
        // 1.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));
        // Time passes between the two clicks so the second one is not swallowed as a repeat.
        pass(600);
        main.findViewById(R.id.ll_finished).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void listSearchesByKeywordAndOpensDetails() throws Exception {
        login("10001", "123456");
        ExamListPage list = Robolectric.buildActivity(ExamListPage.class, new Intent().putExtra("type", 0)).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        // Type 0 lists the two unfinished exams, and the title carries the same count.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("未完成考试(2)", text(list, R.id.ab_title));
        ((EditText) list.findViewById(R.id.tv_key)).setText("客户");
        // The typed keyword narrows the list to the one exam whose name matches.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = rows(rv)[0];
        assertEquals("客户服务知识测验", text(row, R.id.tv_name));
        row.performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ExamDetailsInfo.class.getName(), details.getComponent().getClassName());
        // The row opens ExamDetailsInfo with that exam's id in the examId extra.
        assertEquals(2, details.getIntExtra("examId", -1));
    }

    @Test
    public void detailsShowFiguresAndContinueAStartedExam() throws Exception {
        login("10001", "123456");
        // A saved answer to question 101 marks exam 1 as started, so the button must offer to
        // continue. The 60 is time already used.
        save("[{\"id\":\"101\",\"studentAnswer\":\"0010\"}]", 60);
        ExamDetailsInfo details = Robolectric.buildActivity(ExamDetailsInfo.class, new Intent().putExtra("examId", 1)).setup().get();
        waitFor(() -> text(details, R.id.tv_go).equals("继续考试"));
        assertEquals("《新员工入职考试》", text(details, R.id.tv_title));
        assertEquals("KS2026001", text(details, R.id.tv_number));
        assertEquals("单选题数量：2", text(details, R.id.tv_dan));
        assertEquals("填空题数量：1", text(details, R.id.tv_tian));
        assertEquals("试卷总分：100.0", text(details, R.id.tv_sum_score));
        // Cleared first, so the assertion after the click proves that the click set it.
        Constant.is_exam = false;
        details.findViewById(R.id.tv_go).performClick();
        assertTrue(Constant.is_exam);
        assertTrue(details.isFinishing());
        // The details page finishes, and ExamSubjectPage is built here from the intent it started.
        ActivityController<ExamSubjectPage> controller = Robolectric.buildActivity(ExamSubjectPage.class,
                shadowOf(details).getNextStartedActivity()).setup();
        ExamSubjectPage page = controller.get();
        // One of five questions answered leaves four unanswered.
        waitFor(() -> text(page, R.id.tv_unanswered).equals("查看未答(4)"));
        // The saved string 0010 has its 1 in third place, so the third option shows the filled
        // mark.
        assertEquals("●", text(options(question(page, "T101"))[2], R.id.tv_mark));
        leave(controller);
    }

    @Test
    public void takeExamSubmitAndReadResults() throws Exception {
        login("10001", "123456");
        // All five questions start unanswered.
        ExamSubjectPage page = openExam().get();
        waitFor(() -> text(page, R.id.tv_unanswered).equals("查看未答(5)"));
        tap(options(question(page, "T101"))[0]);
        tap(options(question(page, "T101"))[2]); // single choice: C replaces A
        // T102 takes several options, and A, B and D are ticked.
        for (int i : new int[]{0, 1, 3}) {
            tap(options(question(page, "T102"))[i]);
        }
        View[] blanks = options(question(page, "T103"));
        // T103 has two blanks, each in its own row with an answer field.
        assertEquals(2, blanks.length);
        ((EditText) blanks[0].findViewById(R.id.ed_answer)).setText("确认");
        ((EditText) blanks[1].findViewById(R.id.ed_answer)).setText(" 跟进 ");
        tap(options(question(page, "T104"))[0]); // wrong
        // Four of five are answered now, and only T105 is left.
        assertEquals("查看未答(1)", text(page, R.id.tv_unanswered));
        assertEquals("查看已答(4)", text(page, R.id.tv_answered));
        // The first option of the single-choice question shows the empty mark after C replaced it.
        assertEquals("○", text(options(question(page, "T101"))[0], R.id.tv_mark));

        page.findViewById(R.id.tv_unanswered).performClick(); // shows T105 alone
        ((EditText) question(page, "T105").findViewById(R.id.ed_answer)).setText("客户第一");
        // With the unanswered filter on, T101 is not shown. find only matches views that are
        // shown.
        assertNull(find(page.getWindow().getDecorView(), "（编号：T101）"));
        // Typing into T105 counts it as answered while the filtered view stays on screen.
        assertEquals("查看未答(0)", text(page, R.id.tv_unanswered));

        // Time passes before the back click so it is not swallowed as a repeat.
        pass(600);
        page.findViewById(R.id.back).performClick();
        // Confirming the dialog submits the exam, after which the page finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitFor(page::isFinishing);

        // The finished list (type 1) now has two exams, among them the one just submitted.
        ExamListPage list = Robolectric.buildActivity(ExamListPage.class, new Intent().putExtra("type", 1)).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        for (View row : rows(rv)) {
            if (text(row, R.id.tv_name).equals("新员工入职考试")) {
                row.performClick();
            }
        }
        // Opening a finished exam clears the flag, so the page shows results instead of taking the
        // exam.
        assertFalse(Constant.is_exam);
        ExamSubjectPage results = next(list, ExamSubjectPage.class);
        // In results mode, the same buttons used for the filters show the score and the counts of
        // right and wrong answers.
        waitFor(() -> text(results, R.id.tv_unanswered).equals("成绩60分"));
        assertEquals("查看正确(3)", text(results, R.id.tv_answered));
        assertEquals("查看错误(1)", text(results, R.id.tv_save));
        pass(600);
        // After moving to the next question, the time field must be a zero-padded clock under ten
        // minutes.
        results.findViewById(R.id.tv_next).performClick();
        assertTrue(text(results, R.id.tv_time).matches("00:0\\d:\\d\\d"));
        EditText answer = question(results, "T105").findViewById(R.id.ed_answer);
        assertEquals("客户第一", answer.getText().toString());
        // Answers are shown but locked in results mode.
        assertFalse(answer.isEnabled());
        pass(600);
        results.findViewById(R.id.tv_last).performClick();
        // Going back returns the pager to its first page.
        assertEquals(0, ((ViewPager) results.findViewById(R.id.viewPage)).getCurrentItem());

        pass(600);
        // The wrong filter shows T104 marked wrong and hides T101.
        results.findViewById(R.id.tv_save).performClick();
        assertEquals("错误", text(question(results, "T104"), R.id.is_answer));
        assertNull(find(results.getWindow().getDecorView(), "（编号：T101）"));
        pass(600);
        // T103, whose second blank was typed with spaces around it, must still be graded right,
        // and the right filter hides T104.
        results.findViewById(R.id.tv_answered).performClick();
        assertEquals("正确", text(question(results, "T103"), R.id.is_answer));
        assertNull(find(results.getWindow().getDecorView(), "（编号：T104）"));
    }

    @Test
    public void countdownWarnsAtTwoMinutesAndSubmitsWhenTimeRunsOut() throws Exception {
        login("10001", "123456");
        save("[{\"id\":\"101\",\"studentAnswer\":\"0010\"}]", 30 * 60 - 121); // 121 s of 30 minutes left
        ActivityController<ExamSubjectPage> controller = openExam();
        // The page must warn once the remaining time reaches two minutes.
        waitFor(() -> "还有2分钟答题".equals(ShadowToast.getTextOfLatestToast()));
        leave(controller);
        save("[]", 30 * 60); // no time left
        ExamSubjectPage page = openExam().get();
        // An exam with no time left is submitted as soon as it opens, and the page finishes.
        waitFor(page::isFinishing);
        assertEquals("考试时间到-保存了", ShadowToast.getTextOfLatestToast());
        // The server then reports credits of 20 for exam 1, showing the submission went through.
        waitFor(() -> "20".equals(subject(1).credits));
    }

    @Test
    public void emptyChoicesAndBlanksCountAsUnansweredAndAnswersAreSentAsJson() throws Exception {
        login("10001", "123456");
        ActivityController<ExamSubjectPage> controller = openExam();
        ExamSubjectPage page = controller.get();
        waitFor(() -> text(page, R.id.tv_unanswered).equals("查看未答(5)"));
        // Answers are fed straight in by question id, type and answer string. An all-zero choice
        // string means no option was picked.
        page.setSelectData(101, 1, "0000");
        page.setSelectData(102, 3, "0000");
        // 010 has one option picked, so 104 counts as answered.
        page.setSelectData(104, 1, "010");
        // For the blank question this string must count as unanswered and be sent as an empty
        // answer, as the checks below expect.
        page.setSelectData(103, 2, "āǖōňúé");
        // Quotes and backslashes in a short answer must reach the JSON unchanged.
        page.setSelectData(105, 4, "他说\"好\\n\"\\");
        // Only 104 and 105 count as answered, leaving three of five.
        assertEquals("查看未答(3)", text(page, R.id.tv_unanswered));
        Map<String, String> sent = new HashMap<>();
        // getCommitAnswer gives a JSON array of id and studentAnswer pairs, parsed here into a
        // map.
        for (JsonElement e : new JsonParser().parse(page.getCommitAnswer()).getAsJsonArray()) {
            sent.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("studentAnswer").getAsString());
        }
        assertEquals("", sent.get("101"));
        assertEquals("", sent.get("102"));
        assertEquals("010", sent.get("104"));
        assertEquals("", sent.get("103"));
        assertEquals("他说\"好\\n\"\\", sent.get("105"));
        leave(controller); // saves without finishing the exam
        // The server reports two answered questions after that save.
        assertEquals(2, subject(1).answered);
    }

    @Test
    public void eachShortAnswerIsSentUnderItsOwnQuestionAfterTheFilterRedrawsItsRow() throws Exception {
        // Builds exam 9 from a copy of the first exam, holding only two copies of its fifth
        // question with sids 901 and 902 and numbers E901 and E902.
        JsonObject data = data();
        JsonArray exams = data.getAsJsonArray("exams"), questions = new JsonArray();
        JsonObject exam = exams.get(0).getAsJsonObject().deepCopy();
        for (int i = 1; i <= 2; i++) { // two short answers, copies of T105
            JsonObject essay = exam.getAsJsonArray("questions").get(4).getAsJsonObject().deepCopy();
            essay.addProperty("sid", 900 + i);
            essay.addProperty("number", "E90" + i);
            questions.add(essay);
        }
        exam.addProperty("sid", 9);
        exam.add("questions", questions);
        exams.add(exam);
        // The edited data goes to restart before another account logs in to take exam 9.
        restart(data);
        login("10004", "654321");
        Constant.is_exam = true;
        ActivityController<ExamSubjectPage> controller = Robolectric.buildActivity(ExamSubjectPage.class,
                new Intent().putExtra("examId", 9)).setup();
        ExamSubjectPage page = controller.get();
        // Both short answers start unanswered.
        waitFor(() -> text(page, R.id.tv_unanswered).equals("查看未答(2)"));
        ((EditText) question(page, "E901").findViewById(R.id.ed_answer)).setText("倾听");
        pass(600);
        page.findViewById(R.id.tv_unanswered).performClick(); // E902 alone, in E901's row
        // Only E902 is left now, shown in the row that was first drawn for E901.
        assertEquals("查看未答(1)", text(page, R.id.tv_unanswered));
        ((EditText) question(page, "E902").findViewById(R.id.ed_answer)).setText("跟进");
        leave(controller);
        // The saved answers are read back by sid, and each answer must sit under its own question.
        Map<Integer, String> saved = new HashMap<>();
        for (ExamSubjectBean.DataListBean question : subject(9).dataList) {
            saved.put(question.sid, question.answer);
        }
        assertEquals("倾听", saved.get(901));
        assertEquals("跟进", saved.get(902));
    }

    @Test
    public void aBlankRowBoundAgainForAnotherBlankSavesOnlyThatBlank() throws Exception {
        login("10001", "123456");
        ActivityController<ExamSubjectPage> controller = openExam();
        ExamSubjectPage page = controller.get();
        waitFor(() -> text(page, R.id.tv_unanswered).equals("查看未答(5)"));
        // The blanks list of T103, inside that question's row.
        RecyclerView blanks = question(page, "T103").findViewById(R.id.rv);
        RecyclerView.ViewHolder row = blanks.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adapter = blanks.getAdapter();
        adapter.bindViewHolder(row, 1); // the first blank's row reused for the second, as the list recycles rows
        ((EditText) row.itemView.findViewById(R.id.ed_answer)).setText("跟进");
        // Text typed into the reused row must go only to the second blank.
        leave(controller);
        for (ExamSubjectBean.DataListBean question : subject(1).dataList) {
            // The stored answer must hold the typed text in the second blank only, with the first
            // blank unchanged.
            if (question.sid == 103) assertEquals("āǖōňúé跟进", question.answer);
        }
    }

    @Test
    public void anExamOutOfSightStaysOpenAndSavesAgainOnReturnFromAScreenLock() throws Exception {
        login("10001", "123456");
        ActivityController<ExamSubjectPage> controller = openExam();
        ExamSubjectPage page = controller.get();
        waitFor(() -> text(page, R.id.tv_unanswered).equals("查看未答(5)"));
        tap(options(question(page, "T101"))[1]);
        // The screen-off broadcast is sent before the stop, so the stop counts as a screen lock
        // rather than leaving.
        page.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        controller.pause().stop(); // saves with type 7
        waitFor(() -> saves() == 1);
        // After a screen lock the page stays open, and its one answer is saved.
        assertFalse(page.isFinishing());
        assertEquals(1, subject(1).answered);
        long time = subject(1).totalTime;
        Thread.sleep(1100); // the countdown goes on
        controller.restart().resume(); // saves with type 4
        // The save on return must carry a larger total time than the save made at the lock.
        waitFor(() -> subject(1).totalTime > time);
        leave(controller);
    }

    @Test
    public void aSearchAnsweredLateDoesNotReplaceTheNewerOne() throws Exception {
        login("10001", "123456");
        ExamListPage list = Robolectric.buildActivity(ExamListPage.class, new Intent().putExtra("type", 0)).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Requests with this keyword are held, so the first search's reply arrives after the
        // second one's.
        XiniuServer.hold = "keyword=新";
        ((EditText) list.findViewById(R.id.tv_key)).setText("新");
        ((EditText) list.findViewById(R.id.tv_key)).setText("客户");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        XiniuServer.hold = null;
        long end = System.currentTimeMillis() + 500; // time for the held answer to arrive
        waitFor(() -> System.currentTimeMillis() > end);
        // The late reply must not replace the newer result.
        assertEquals("客户服务知识测验", text(rows(rv)[0], R.id.tv_name));
    }

    /** Leaves the exam page: it saves (type 7) and stays open; destroying it ends the countdown. */
    private static void leave(ActivityController<ExamSubjectPage> controller) {
        // Taking the count before the stop lets the wait see this new save rather than an older
        // one.
        int saves = saves();
        controller.pause().stop();
        waitFor(() -> saves() > saves);
        controller.destroy();
    }

    /**
     * Counts the log lines under the Answer== tag whose message is the success text, one per
     * completed save.
     */
    private static int saves() {
        int saves = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answer==")) {
            saves += item.msg.equals("保存成功") ? 1 : 0;
        }
        return saves;
    }

    private static ActivityController<ExamSubjectPage> openExam() {
        // Set before the page is built, so it opens for taking the exam rather than for showing
        // results.
        Constant.is_exam = true;
        return Robolectric.buildActivity(ExamSubjectPage.class, new Intent().putExtra("examId", 1)).setup();
    }

    /** Saves answers to exam 1 as a page left open would (subType 7). */
    private static void save(String answers, long time) throws Exception {
        // Sends the save directly with the current user's id. execute runs it synchronously, so
        // the server has the save before the page opens.
        RequestClient.getInstance().commitSave(1, time, answers, 7, AppData.getInstance().getUserId()).execute();
    }

    private static ExamSubjectBean subject(int examId) {
        try {
            // Runs the request synchronously. Callers read answered, totalTime, credits and
            // dataList from the returned data.
            return RequestClient.getInstance().getExamSubject(examId, -1).execute().body().data;
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so the helper can be called inside lambdas and methods without a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private static void tap(View option) {
        // A little time passes after each click before the next lookup.
        option.performClick();
        pass(20);
    }

    /** The NaAdapter row of the question with this number. */
    private static View question(Activity activity, String number) {
        pass(20);
        // A question is found by its visible number label. The walk up stops at the first ancestor
        // whose parent is a RecyclerView, which is the question's row.
        View view = find(activity.getWindow().getDecorView(), "（编号：" + number + "）");
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The rows of a question's options or blanks. */
    private static View[] options(View question) {
        // Options and blanks sit in a nested list with id rv inside the question row.
        return rows(question.findViewById(R.id.rv));
    }

    private static View[] rows(RecyclerView rv) {
        pass(20);
        // Only rows attached as children right now are returned, so rows scrolled out of the list
        // are not included.
        View[] rows = new View[rv.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = rv.getChildAt(i);
        }
        return rows;
    }

    private static View find(View view, String text) {
        // Only shown text views match, so hidden rows of a filtered list are skipped. The search
        // is depth-first and returns the first hit.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // The loop condition checks for ViewGroup before each cast, so a plain view ends its
        // branch at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks the id up from the decor view, so any view in the window can be found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
