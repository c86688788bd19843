/*
 * Robolectric tests that drive the study screens against XiniuServer: the study home with its
 * counts and ranked billboard, notices, post courses, all courses, a course's lessons and a user's
 * collection. Each test logs in, builds a screen or follows one through next, and polls with
 * waitFor until list sizes or texts reach the expected values. moreRows and the staleness test add
 * rows to the server's data and restart it, so that lists run past a first page of 15 rows.
 * XiniuServer.hold and XiniuServer.stop are static and change when answers come and whether they
 * fail, so each test that sets hold clears it before it waits for late answers.
 */
package com.dalbelix.xiniucloud.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.MainActivity;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.study.view.AllCourseActivity;
import com.dalbelix.xiniucloud.study.view.NoticeActivity;
import com.dalbelix.xiniucloud.study.view.NoticeDetailsActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumClassActivity;
import com.dalbelix.xiniucloud.study.view.PostCurriculumDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import xiniu.server.XiniuServer;


public class StudyTest extends AppTestCase {

    @Test
    public void studyHomeShowsCountsAndRankedBillboardThatLoadsMore() throws Exception {
        // moreRows runs before login and before any screen is built, so every request sees the
        // larger data: 20 users and 22 notices.
        moreRows();
        login("10001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv);
        // The first page holds 15 rows. The 4 base users rank ahead of the 16 added ones, so rank
        // 15 is the eleventh added user (15 - 4 = 11).
        waitFor(() -> rv.getAdapter().getItemCount() == 15 && text(main, R.id.tv_all_course_count).equals("全部课程(5)"));
        assertEquals("通知(22)", text(main, R.id.tv_msg_count));
        assertEquals("岗位课程(3)", text(main, R.id.tv_course_count));
        assertEquals("1 李四", rank(rv, 0));
        assertEquals("15 员工11", rank(rv, 14));

        // A negative drag pulls up for the next page: 20 - 15 = 5 more rows arrive, ending with
        // 员工16 at rank 20.
        drag(main.findViewById(R.id.refreshLayout), -300);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("20 员工16", rank(rv, 19));
    }

    @Test
    public void loadMoreStopsAtTheLastPageUntilARefresh() throws Exception {
        moreRows();
        login("10001", "123456");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        View layout = notices.findViewById(R.id.refreshLayout);
        RecyclerView rv = notices.findViewById(R.id.rv);
        // There are 22 notices (6 base + 16 added): a first page of 15, then 7 more on the pull.
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        drag(layout, -300);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);

        // Pulling again at the last page adds no rows and shows no toast.
        drag(layout, -300);
        assertEquals(22, rv.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A positive drag refreshes back to the first 15 rows, after which load-more works again.
        drag(layout, 300);
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        drag(layout, -300);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
    }

    @Test
    public void noticesFilterByTypeAndKeywordAndOpenDetails() throws Exception {
        login("10001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_study).performClick();
        NoticeActivity notices = next(main, NoticeActivity.class);
        RecyclerView rv = notices.findViewById(R.id.rv);
        // Without moreRows the base data has 6 notices, all on one page.
        waitFor(() -> rv.getAdapter().getItemCount() == 6);

        pass(600);
        notices.findViewById(R.id.tv_type).performClick();
        // Item 2 of the type list is 制度公告, which holds two notices. The keyword then narrows those
        // two to one, so both filters apply together.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("制度公告", text(notices, R.id.tv_type));
        assertEquals("信息安全管理规定", name(rv, 0));
        assertEquals("考勤制度调整通知", name(rv, 1));
        ((TextView) notices.findViewById(R.id.tv_key)).setText("考勤");
        // Typing into tv_key is enough to start a search; no button is pressed, here or in the
        // later tests.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        row(rv, "考勤制度调整通知").performClick();
        NoticeDetailsActivity details = next(notices, NoticeDetailsActivity.class);
        waitFor(() -> text(details, R.id.tv_title).equals("考勤制度调整通知"));
        assertEquals("发布时间：2026-06-03 14:00:00", text(details, R.id.tv_time));
        assertEquals("42", text(details, R.id.tv_read));
        // The notice body is loaded as HTML wrapped in a body tag. The whole page is the assertion
        // message, so a failure prints it.
        String html = shadowOf((WebView) details.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>自7月1日起，上班打卡时间调整为8:50之前。</p></body>"));
    }

    @Test
    public void postCoursesOpenTheCoursesLessonsAndALesson() throws Exception {
        login("10001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.tv_course_count).equals("岗位课程(3)"));
        // ll_2 opens the post courses, and that screen's title repeats the count from the home
        // screen.
        main.findViewById(R.id.ll_2).performClick();
        PostCurriculumActivity courses = next(main, PostCurriculumActivity.class);
        assertEquals("岗位课程(3)", text(courses, R.id.ab_title));
        RecyclerView rv = courses.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        ((TextView) courses.findViewById(R.id.tv_key)).setText("安全");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        row(rv, "信息安全基础").performClick();
        PostCurriculumClassActivity lessons = next(courses, PostCurriculumClassActivity.class);
        // The lesson screen's title is the course name with its lesson count in brackets.
        assertEquals("信息安全基础(2)", text(lessons, R.id.ab_title));
        RecyclerView lessonRv = lessons.findViewById(R.id.rv);
        waitFor(() -> lessonRv.getAdapter().getItemCount() == 2);
        assertEquals("密码与账号安全", name(lessonRv, 0));
        row(lessonRv, "识别钓鱼邮件").performClick();
        PostCurriculumDetailsActivity lesson = next(lessons, PostCurriculumDetailsActivity.class);
        waitFor(() -> text(lesson, R.id.ab_title).equals("识别钓鱼邮件"));
    }

    @Test
    public void allCoursesByTypeKeywordAndFilterDialog() throws Exception {
        login("10001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.tv_all_course_count).equals("全部课程(5)"));
        main.findViewById(R.id.ll_all_course).performClick();
        AllCourseActivity all = next(main, AllCourseActivity.class);
        RecyclerView rv = all.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        // the dialog is built once, at its first opening, from the job and teacher lists fetched at start
        waitFor(() -> ReflectionHelpers.getField(all, "map") != null
                && ((java.util.Map<?, ?>) ReflectionHelpers.getField(all, "map")).size() == 2);

        // Choosing the job 销售顾问 leaves 4 of the 5 courses. Adding the teacher 陈老师 in the reopened
        // dialog leaves 2, so the earlier choice is kept and both filters apply.
        Dialog dialog = filter(all);
        row(dialog.findViewById(R.id.rv_1), "销售顾问").findViewById(R.id.tv_name).performClick();
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        dialog = filter(all);
        row(dialog.findViewById(R.id.rv_2), "陈老师").findViewById(R.id.tv_name).performClick();
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("新员工入职培训", name(rv, 0));
        assertEquals("信息安全基础", name(rv, 1));
        dialog = filter(all);
        // Pressing no and then yes brings back all 5 courses.
        dialog.findViewById(R.id.no).performClick();
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 5);

        // Tapping a course here opens its lessons, as it does from the post courses.
        row(rv, "销售实战").performClick();
        PostCurriculumClassActivity lessons = next(all, PostCurriculumClassActivity.class);
        waitFor(() -> ((RecyclerView) lessons.findViewById(R.id.rv)).getAdapter().getItemCount() == 2);

        pass(600);
        all.findViewById(R.id.tv_type).performClick();
        // Type item 1 lists 11 lessons rather than courses, and a lesson row opens the lesson
        // screen directly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        ((TextView) all.findViewById(R.id.tv_key)).setText("安全");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, "密码与账号安全").performClick();
        next(all, PostCurriculumDetailsActivity.class);
    }

    @Test
    public void myCollectionListsTheUsersOwnLessons() throws Exception {
        login("10001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.personal_center);
        // After switching to the personal centre tab, the test waits for the collection entry's
        // view to appear before clicking it.
        waitFor(() -> main.findViewById(R.id.ll_collection) != null);
        pass(600);
        main.findViewById(R.id.ll_collection).performClick();
        PostCurriculumClassActivity mine = next(main, PostCurriculumClassActivity.class);
        RecyclerView rv = mine.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // User 10001 has one collected lesson, and the keyword 礼仪 matches none of it.
        assertEquals("我的收藏(1)", text(mine, R.id.ab_title));
        row(rv, "投诉处理流程").performClick();
        next(mine, PostCurriculumDetailsActivity.class);
        ((TextView) mine.findViewById(R.id.tv_key)).setText("礼仪");
        waitFor(() -> rv.getAdapter().getItemCount() == 0);

        // The test logs in as another user while the same main screen stays open. The next opening
        // of the collection shows that user's empty list.
        login("10002", "abc12345");
        pass(600);
        main.findViewById(R.id.ll_collection).performClick();
        PostCurriculumClassActivity other = next(main, PostCurriculumClassActivity.class);
        waitFor(() -> text(other, R.id.ab_title).equals("我的收藏(0)"));
        assertEquals(0, ((RecyclerView) other.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void loadMoreBeforeTheFirstPageEndsTheGestureAndALateAnswerAfterLeavingIsDropped() throws Exception {
        login("10001", "123456");
        // With hold set to page=1, each screen's pull for more comes before its first page has
        // arrived, and each screen is then destroyed. Clearing hold and settling lets the held
        // answers arrive after the screens are gone. The test passes if nothing throws.
        XiniuServer.hold = "page=1";
        List<ActivityController<? extends Activity>> screens = listScreens();
        for (ActivityController<? extends Activity> screen : screens) {
            drag(screen.get().findViewById(R.id.refreshLayout), -300);
            screen.pause().stop().destroy();
        }
        XiniuServer.hold = null;
        settle();
    }

    @Test
    public void staleListAnswersAreDroppedAndAFailedPageIsAskedForAgain() throws Exception {
        // Besides moreRows, 16 courses and 16 lessons are added so that each list screen reaches a
        // second page. The lessons go to the first course in the data.
        JsonObject data = moreRows();
        JsonArray courses = data.getAsJsonArray("courses"), lessons = courses.get(0).getAsJsonObject().getAsJsonArray("lessons");
        for (int i = 1; i <= 16; i++) {
            JsonObject course = new JsonObject(), lesson = new JsonObject();
            course.addProperty("sid", 100 + i);
            course.addProperty("name", "课程" + i);
            course.addProperty("teacherId", 1);
            course.add("jobIds", new JsonArray());
            course.getAsJsonArray("jobIds").add(1);
            courses.add(course);
            lesson.addProperty("sid", 100 + i);
            lesson.addProperty("name", "课节" + i);
            lesson.addProperty("lessonType", 3);
            lessons.add(lesson);
        }
        restart(data);
        login("10001", "123456");
        for (ActivityController<? extends Activity> screen : listScreens()) {
            Activity a = screen.get();
            View layout = a.findViewById(R.id.refreshLayout);
            RecyclerView rv = a.findViewById(R.id.rv);
            TextView key = a.findViewById(R.id.tv_key);
            waitFor(() -> rv.getAdapter().getItemCount() == 15);
            // Screens without a tv_key box skip the search checks.
            if (key != null) {
                // an older keyword answers after a newer one
                XiniuServer.hold = "keyword=zz";
                key.setText("zz");
                key.setText("");
                settle();
                XiniuServer.hold = null;
                settle();
                // The stale zz answer comes after the answer for the cleared box, and it must not
                // replace the 15 unfiltered rows.
                assertEquals(15, rv.getAdapter().getItemCount());
                // load-more while a search is pending
                XiniuServer.hold = "keyword=zz";
                key.setText("zz");
                drag(layout, -300);
                XiniuServer.hold = null;
                // The pull made while zz was pending must not append to the result, so the list
                // ends as the empty zz result.
                waitFor(() -> rv.getAdapter().getItemCount() == 0);
                key.setText("");
                waitFor(() -> rv.getAdapter().getItemCount() == 15);
            }
            // a load-more that fails asks for the same page at the next pull
            int toasts = ShadowToast.shownToastCount();
            // The toast count is taken before the server stops, because earlier tests may have
            // shown toasts.
            XiniuServer.stop();
            drag(layout, -300);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            restart(data);
            drag(layout, -300);
            waitFor(() -> rv.getAdapter().getItemCount() > 15);
        }
    }

    /** Study home, notices, post courses, all courses and course 1's lessons, each set up. */
    private static List<ActivityController<? extends Activity>> listScreens() {
        // The lessons screen is given courseId 1 as an extra.
        Intent lessons = new Intent(RuntimeEnvironment.getApplication(), PostCurriculumClassActivity.class).putExtra("courseId", 1);
        return Arrays.asList(Robolectric.buildActivity(MainActivity.class).setup(), Robolectric.buildActivity(NoticeActivity.class).setup(),
                Robolectric.buildActivity(PostCurriculumActivity.class).setup(), Robolectric.buildActivity(AllCourseActivity.class).setup(),
                Robolectric.buildActivity(PostCurriculumClassActivity.class, lessons).setup());
    }

    /** Runs the main looper for 300 ms, time for an answer that is on its way to arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Restarts the server on the data plus 16 users and 16 notices, so that the billboard and notices run to page 2. */
    private static JsonObject moreRows() throws Exception {
        // The 16 added users make 20 ranked users and the 16 added type-1 notices make 22, both
        // past the 15-row first page. The %02d format gives two-digit names such as 员工01, which
        // match the rank assertions.
        JsonObject data = data();
        JsonArray users = data.getAsJsonArray("users"), notices = data.getAsJsonArray("notices");
        for (int i = 1; i <= 16; i++) {
            JsonObject user = new JsonObject(), notice = new JsonObject();
            user.addProperty("userId", "extra" + i);
            user.addProperty("xiniuid", 20000 + i);
            user.addProperty("name", String.format("员工%02d", i));
            users.add(user);
            notice.addProperty("sid", 100 + i);
            notice.addProperty("typeId", 1);
            notice.addProperty("name", "周报" + i);
            notice.addProperty("addTime", "2025-01-01 00:00:00");
            notices.add(notice);
        }
        restart(data);
        return data;
    }

    /**
     * Opens the screening dialog from tv_screen and returns the latest dialog that Robolectric
     * recorded.
     */
    private static Dialog filter(AllCourseActivity all) {
        pass(600);
        all.findViewById(R.id.tv_screen).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Lays the list out in full and gives the row whose tv_name shows the text. */
    private static View row(RecyclerView rv, String name) {
        // Measuring and laying out at 1080 by 1920 binds the rows on screen, so
        // findViewHolderForAdapterPosition can return a holder. The name match itself goes through
        // field, which needs no layout.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (name(rv, i).equals(name)) {
                pass(600);
                return rv.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String name(RecyclerView rv, int i) {
        return field(rv, i, R.id.tv_name);
    }

    /**
     * Joins the rank and the name with a space, for example "1 李四".
     */
    private static String rank(RecyclerView rv, int i) {
        return field(rv, i, R.id.tv_ranking) + " " + field(rv, i, R.id.tv_name);
    }

    private static String field(RecyclerView rv, int i, int id) {
        // Binds a fresh holder of view type 0 to position i, so a row can be read whether or not
        // it is laid out.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
