/*
 * Exercises the app's Retrofit request interface against a local XiniuServer, checking that
 * CompleteCallBack sends a good response to success and each kind of failure to failure. Kept
 * records what each path received, so the assertions can read it once the asynchronous call has
 * settled. The second test shares one activity across three calls and stops and restarts the
 * server between them, so its steps must run in this order.
 */
package com.dalbelix.xiniucloud.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.login.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import xiniu.server.XiniuServer;

public class RequestClientTest extends AppTestCase {

    /** A CompleteCallBack (with its spinner) that keeps what it was given. */
    static class Kept<T> extends CompleteCallBack<T> {
        /**
         * Stays null until success runs, which is the condition the first test waits on.
         */
        T data;
        ApiErrorModel error;

        Kept(Activity activity) {
            // Passing true pairs with the progressBar checks below, which expect the bar to be
            // detached once the call has ended.
            super(activity, true);
        }

        @Override
        public void success(T data) {
            this.data = data;
        }

        @Override
        public void failure(ApiErrorModel apiErrorModel) {
            // The base handling runs before the error is stored. The second test expects a toast
            // for each failure, and this override never shows one itself.
            super.failure(apiErrorModel);
            error = apiErrorModel;
        }
    }

    @Test
    public void callReachesSuccessWithTheStoredUsersProfile() throws Exception {
        login("10002", "abc12345");
        Kept<UserInfo> profile = new Kept<>(Robolectric.buildActivity(Activity.class).setup().get());
        RequestClient.getInstance().initPersonal().enqueue(profile);
        waitFor(() -> profile.data != null);
        assertEquals("李四", profile.data.name);
        assertEquals("13800000002", profile.data.phone);
        // A detached progress bar shows that the callback also tidied up after success, not only
        // that it received the data.
        assertNull(profile.progressBar.getParent());
    }

    @Test
    public void serverErrorNoServerAndNotFoundAreToastedAndReported() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Kept<UserInfo> refused = new Kept<>(screen);
        // A wrong password must come back as SERVER_ERROR with code 0 and no data.
        RequestClient.getInstance().appLogin("10002", "123456").enqueue(refused);
        waitFor(() -> refused.error != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(ApiErrorModel.SERVER_ERROR, refused.error.getErrorType());
        assertEquals(0, refused.error.getErrorCode());
        assertNull(refused.data);

        // With the server stopped, the call cannot connect, and that must map to the
        // NETWORK_NOT_CONNECT code.
        XiniuServer.stop();
        Kept<UserInfo> unreachable = new Kept<>(screen);
        RequestClient.getInstance().appLogin("10002", "abc12345").enqueue(unreachable);
        waitFor(() -> unreachable.error != null);
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(ApiErrorType.NETWORK_NOT_CONNECT.getApiErrorModel().getErrorCode(), unreachable.error.getErrorCode());
        assertNull(unreachable.progressBar.getParent());

        // The server is restarted before the last call, so the not-found answer comes from a live
        // server rather than from a refused connection.
        XiniuServer.start(XiniuServer.DEFAULT_PORT, DATA);
        Kept<UserInfo> notFound = new Kept<>(screen);
        // A separate Retrofit client, whose base path has no routes under it, makes the same call
        // get a not-found reply. Its callback executor posts to the main looper, so the callback
        // runs on the UI thread.
        new Retrofit.Builder().baseUrl("http://127.0.0.1:18089/none/").addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build()
                .create(RequestClient.class).initPersonal().enqueue(notFound);
        waitFor(() -> notFound.error != null);
        assertEquals(ApiErrorType.SERVER_ERROR.getApiErrorModel().getErrorCode(), notFound.error.getErrorCode());
    }
}
