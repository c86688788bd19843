/*
 * Drives MainActivity after a login against the test server, covering tab switching, a double back
 * press to exit, logout from the personal centre, and the update dialog. click moves the looper
 * clock 600 ms before each tap so NoDoubleClickUtils accepts it, then idles the looper once.
 * waitFor covers answers that arrive from network threads. The update tests change the running
 * server's version object through XiniuServer's static api field. The change holds only until
 * AppTestCase restarts the server for the next test.
 */
package com.dalbelix.xiniucloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbelix.xiniucloud.exam.view.ExamFragment;
import com.dalbelix.xiniucloud.login.view.LoginActivity;
import com.dalbelix.xiniucloud.personal.view.PersonalFragment;
import com.dalbelix.xiniucloud.study.view.StudyFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import xiniu.server.XiniuServer;

public class MainTest extends AppTestCase {

    /**
     * Stores a logged-in user first, so MainActivity opens for a signed-in user.
     */
    private static MainActivity mainScreen() throws Exception {
        login("10001", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(View view) {
        // 600 ms moves the clock past the double-click window. waitFor with a constant true skips
        // its loop and just idles the main looper once, delivering what the click posted.
        pass(600);
        view.performClick();
        waitFor(() -> true);
    }

    /** A call with its spinner shown (CompleteCallBack) has not answered yet. */
    private static boolean spinning(View view) {
        // A visible ProgressBar anywhere in the tree counts as a call still pending. Hidden bars
        // and other leaf views count as done.
        if (view instanceof ProgressBar) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whichever fragment holds the mainview container after the tab click, so a test can
     * check which page replaced the last one.
     */
    private static Fragment tab(MainActivity main, int item) {
        click(main.findViewById(item));
        return main.getSupportFragmentManager().findFragmentById(R.id.mainview);
    }

    private static void back(MainActivity main) {
        // Resets toasts so that the toast read after this press belongs to it.
        ShadowToast.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsReplacePageAndBackTwiceWithinTwoSecondsExits() throws Exception {
        // An earlier LoginActivity is opened to show that the second back press finishes other
        // open screens as well as MainActivity.
        LoginActivity earlier = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = mainScreen();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainview) instanceof StudyFragment);
        assertTrue(tab(main, R.id.exam_month) instanceof ExamFragment);
        assertTrue(tab(main, R.id.personal_center) instanceof PersonalFragment);
        assertTrue(tab(main, R.id.vocational_study) instanceof StudyFragment);

        // The first press only shows the toast. The second follows with no looper time passing and
        // finishes both screens.
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || earlier.isFinishing());
        back(main);
        assertTrue(main.isFinishing() && earlier.isFinishing());
    }

    @Test
    public void exitInPersonalCentreLogsOutToLogin() throws Exception {
        MainActivity main = mainScreen();
        tab(main, R.id.personal_center);
        // Waits until every spinner is hidden, so the exit tap comes after the profile request has
        // answered.
        waitFor(() -> !spinning(main.getWindow().getDecorView())); // the profile has answered, as a user sees it
        click(main.findViewById(R.id.tv_exit));
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout has to clear the stored user, which the splash check below also shows by opening
        // login again.
        assertNull(AppData.getInstance().getUserInfo());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        pass(3000);
        next(start, LoginActivity.class);
    }

    @Test
    public void newerVersionOffersDownloadThatOpensInstallerSameVersionNothing() throws Exception {
        Field api = XiniuServer.class.getDeclaredField("api"), field = XiniuServer.class.getDeclaredField("version");
        api.setAccessible(true);
        field.setAccessible(true);
        JsonObject version = (JsonObject) field.get(api.get(null));
        // The first main screen is built with the server at 305 and the second at 306. Exactly one
        // dialog shown after both means only 306 produced an offer.
        version.addProperty("version", "305");
        mainScreen();
        version.addProperty("version", "306");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text has to equal the content field of the server's version object.
        assertEquals(version.get("content").getAsString(), ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());

        click(dialog.findViewById(R.id.tvDown));
        // Tapping download first asks for storage permission. The grant is set on the shadow
        // application, and the result is handed to onRequestPermissionsResult by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity(); // the system's permission prompt
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // After the grant, the offer dialog closes and a ProgressDialog takes its place while the
        // file downloads.
        assertTrue(progress.isShowing() && !dialog.isShowing());

        // The download runs off the main thread, and the install intent appears only once it ends.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data Uri's authority is the app's provider, and its last segment names the file
        // saved under hebu/app on external storage.
        assertEquals("com.dalbelix.xiniucloud.provider", install.getData().getAuthority());
        byte[] apk = Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), "server/files/xiniucloud-3.0.6.apk"));
        File saved = new File(Environment.getExternalStorageDirectory(), "hebu/app/" + install.getData().getLastPathSegment());
        assertEquals("/apk/" + saved.getName(), install.getData().getPath());
        // The saved bytes have to equal the server's apk, and the progress dialog has to end at
        // 100 and be closed.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void optionalUpdateWhoseDownloadFailsLeavesTheAppRunning() throws Exception {
        Field api = XiniuServer.class.getDeclaredField("api"), field = XiniuServer.class.getDeclaredField("version");
        api.setAccessible(true);
        field.setAccessible(true);
        ((JsonObject) field.get(api.get(null))).addProperty("downloadUrl", "files/gone.apk");
        MainActivity main = mainScreen();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Permission is granted up front, so the tap starts the download without the request round
        // trip of the test above.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDown));
        waitFor(() -> "下载地址失效".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download, the main screen has to stay open and the dialog has to be
        // closed.
        assertFalse(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
