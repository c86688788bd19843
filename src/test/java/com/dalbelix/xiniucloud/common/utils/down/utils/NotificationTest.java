/*
 * Checks that NotificationUtil keeps one notification per classId, using the file info's id as the
 * notification id. Showing the same file twice leaves one entry, progress updates change that
 * entry, and cancelling removes it while another file's entry stays.
 */
package com.dalbelix.xiniucloud.common.utils.down.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppTestCase {
    @Test
    public void oneNotificationPerClassIdIsUpdatedAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationUtil util = new NotificationUtil(app);
        FileInfo intro = new FileInfo(11, "", "http://127.0.0.1:18089/files/intro.mp4", "intro.mp4", "公司介绍", "", 0, 0, 0, 0, 0, 1);
        util.showNotification(intro);
        // A second show for the same id must replace the entry, not add one, which the count of 2
        // below checks.
        util.showNotification(intro);
        util.showNotification(new FileInfo(12, "", "http://127.0.0.1:18089/files/handbook.pdf", "handbook.pdf", "员工手册", "", 0, 0, 0, 0, 1, 1));
        assertEquals(2, shown.size());
        assertEquals("intro.mp4", shown.getNotification(11).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Progress is written into the same notification's EXTRA_PROGRESS.
        util.updateNotification(11, 40);
        assertEquals(40, shown.getNotification(11).extras.getInt(Notification.EXTRA_PROGRESS));

        util.cancleNotification(11);
        // An update after cancelling must not bring the notification back.
        util.updateNotification(11, 80);
        assertNull(shown.getNotification(11));
        assertEquals("handbook.pdf", shown.getNotification(12).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
