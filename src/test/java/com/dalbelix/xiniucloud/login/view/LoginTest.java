/*
 * Tests the login and password-reset screens by starting from StartActivity, typing into fields
 * and reading the toast each click gives. Captcha and SMS codes are read out of the running
 * XiniuServer by reflection, because a test has no image or phone to read them from. The tests
 * cover the user stored after login, the prefilled id, the password eye toggle, the reset flow and
 * the checks on empty or mismatched fields.
 */
package com.dalbelix.xiniucloud.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.MainActivity;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.StartActivity;
import com.dalbelix.xiniucloud.common.utils.Preferences;
import com.dalbelix.xiniucloud.login.model.ImgCodeBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import xiniu.server.XiniuServer;

public class LoginTest extends AppTestCase {

    private static LoginActivity loginScreen() {
        // Three seconds are passed before the login screen is taken as the next started activity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        pass(3000);
        return next(start, LoginActivity.class);
    }

    /** Types into the fields (id, value, id, value, ...) and clicks the view; answers the toast it gave at once. */
    private static String click(Activity screen, int button, Object... fields) {
        // Fields come in pairs of view id and text, so an odd count fails on the last pair.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Time passes before the click so that a click right after the previous one is still
        // taken.
        pass(600);
        // Old toasts are cleared, so the return value is null unless this click itself showed a
        // toast.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Idling the main looper runs whatever the click posted, so a toast shown at once is
        // caught. Toasts that follow a network reply need awaitToast.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String awaitToast() {
        // Relies on click having cleared the toasts, so the first toast after the click ends the
        // wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A code the server keeps (captchas by UUID, SMS codes by phone); a user reads them off the image and the phone. */
    private static String serverCode(String table, String key) throws Exception {
        // Reads the static api field, then its map of codes at the given key, then that entry's
        // code field. A key with no entry ends in a NullPointerException.
        Object server = field(XiniuServer.class, null, "api");
        Object code = ((Map<?, ?>) field(XiniuServer.class, server, table)).get(key);
        return (String) field(code.getClass(), code, "code");
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // A private field can only be read after setAccessible, and a null owner reads a static
        // field.
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String uuidOf(RetrievePasswordActivity reset) {
        try {
            // The UUID of the captcha the screen is showing, used both to find its code on the
            // server and to see it change.
            return ((ImgCodeBean) field(RetrievePasswordActivity.class, reset, "imgCodeBean")).UUID;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginStoresUserOpensMainAndPrefillsTheIdButNotThePasswordNextTime() {
        LoginActivity login = loginScreen();
        // A wrong password must show a toast and start nothing.
        click(login, R.id.sign_in_button, R.id.tv_xiniu_id, "10001", R.id.password, "wrong1");
        assertEquals("账号或密码错误", awaitToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Only the password is retyped, and the id field keeps what was typed before.
        click(login, R.id.sign_in_button, R.id.password, "123456");
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals("张三", AppData.getInstance().getUserInfo().name);
        // The login is recorded in preferences as well as in AppData.
        assertTrue(Preferences.getBoolean("islogin"));

        // After logging out, the next login screen must prefill the id but leave the password
        // empty.
        AppData.getInstance().ExitLogin();
        LoginActivity again = loginScreen();
        assertEquals("10001", ((TextView) again.findViewById(R.id.tv_xiniu_id)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void eyeTogglesPasswordVisibility() {
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.password);
        // The visible state is plain text with the visible-password variation. The test only
        // checks that the hidden state differs from it.
        int visible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        click(login, R.id.ll_eye);
        assertEquals(visible, password.getInputType());
        assertEquals(View.VISIBLE, login.findViewById(R.id.im_eye_open).getVisibility());
        click(login, R.id.ll_eye);
        assertNotEquals(visible, password.getInputType());
        assertEquals(View.GONE, login.findViewById(R.id.im_eye_open).getVisibility());
    }

    @Test
    public void resetPasswordBySmsThenLogInWithIt() throws Exception {
        LoginActivity login = loginScreen();
        // The forgot-password link opens RetrievePasswordActivity.
        click(login, R.id.tv_forgetpsw);
        RetrievePasswordActivity reset = next(login, RetrievePasswordActivity.class);
        ImageView captcha = reset.findViewById(R.id.img_code);
        // The first captcha has to load before its UUID can be read.
        waitFor(() -> captcha.getDrawable() != null);
        String uuid = uuidOf(reset);
        // Tapping the image fetches a new captcha with a new UUID.
        click(reset, R.id.img_code);
        waitFor(() -> !uuid.equals(uuidOf(reset)));

        // The phone number and the current captcha's code request the SMS, after which the button
        // counts down in seconds.
        click(reset, R.id.tv_phone, R.id.ed_phone, "13800000001", R.id.ed_img_code, serverCode("captchas", uuidOf(reset)));
        waitFor(() -> ((TextView) reset.findViewById(R.id.tv_phone)).getText().toString().endsWith("秒"));
        // The SMS code sent to that phone, plus the new password typed twice, finishes the reset.
        click(reset, R.id.sign_in_button, R.id.ed_phone_code, serverCode("smsCodes", "13800000001"),
                R.id.ed_psw, "newpass1", R.id.ed_psw_2, "newpass1");
        assertEquals("修改完成", awaitToast());
        assertTrue(reset.isFinishing());

        // The login screen is still open underneath, and it now takes the new password.
        click(login, R.id.sign_in_button, R.id.tv_xiniu_id, "10001", R.id.password, "newpass1");
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefused() {
        LoginActivity login = loginScreen();
        // A blank id and a password of only a space are each refused with a toast at once.
        assertEquals("请输入账号", click(login, R.id.sign_in_button, R.id.tv_xiniu_id, "", R.id.password, "123456"));
        assertEquals("请输入密码", click(login, R.id.sign_in_button, R.id.tv_xiniu_id, "10001", R.id.password, " "));

        click(login, R.id.tv_forgetpsw);
        RetrievePasswordActivity reset = next(login, RetrievePasswordActivity.class);
        waitFor(() -> ((ImageView) reset.findViewById(R.id.img_code)).getDrawable() != null);
        // The reset checks run in field order: phone, phone format, captcha, SMS code, then both
        // passwords. Each click fills in one more field.
        assertEquals("请填写手机号！", click(reset, R.id.tv_phone));
        // A ten-digit number is refused as an invalid phone number.
        assertEquals("请正确填写手机号！", click(reset, R.id.tv_phone, R.id.ed_phone, "1380000000"));
        assertEquals("请填写图文验证码！", click(reset, R.id.tv_phone, R.id.ed_phone, "13800000001"));
        assertEquals("请短信验证码！", click(reset, R.id.sign_in_button));
        assertEquals("请填写密码！", click(reset, R.id.sign_in_button, R.id.ed_phone_code, "123456"));
        assertEquals("请再次填写密码！", click(reset, R.id.sign_in_button, R.id.ed_psw, "newpass1"));
        assertEquals("两次密码不同，请重新输入", click(reset, R.id.sign_in_button, R.id.ed_psw_2, "newpass2"));
    }
}
