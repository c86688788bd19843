package com.dalbelix.xiniucloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dalbelix.xiniucloud.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README: start): launches StartActivity against the API stand-in server,
 * lets the splash time pass, follows each activity the app starts and writes a PNG of each screen to target/screens/;
 * with -Dlogin=id:password it logs in on the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            pass(3000);
            long settled = System.currentTimeMillis() + 1500; // lets the screen's calls to the server answer
            waitFor(() -> System.currentTimeMillis() > settled);
            snapshot(activity, screen);
            String account = System.getProperty("login"); // id:password, typed into the login form as a user would
            if (account != null && activity instanceof LoginActivity) {
                final Activity login = activity;
                ((EditText) login.findViewById(R.id.tv_xiniu_id)).setText(account.split(":")[0]);
                ((EditText) login.findViewById(R.id.password)).setText(account.split(":")[1]);
                login.findViewById(R.id.sign_in_button).performClick();
                waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void snapshot(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
