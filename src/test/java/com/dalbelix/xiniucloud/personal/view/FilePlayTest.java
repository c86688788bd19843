/*
 * Checks FilePlayPage opened the way other screens open it, through its static startTo from a
 * plain host activity. One test shows a PDF URL ends up cached under the file's own name in the
 * app files folder and rendered. The other shows a downloaded video plays from the download folder
 * and adds its length to the server's study time.
 */
package com.dalbelix.xiniucloud.personal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.down.service.DownLoadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class FilePlayTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * startTo only asks the host to start the page; next() returns the FilePlayPage that the host
     * started.
     */
    private FilePlayPage open(int lessonId, String file, String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilePlayPage.startTo(host, lessonId, "http://127.0.0.1:18089/files/" + file, title);
        return next(host, FilePlayPage.class);
    }

    @Test
    public void pdfUrlIsDownloadedAsUnderscoreNameRenamedAndShown() {
        File cached = new File(app.getFilesDir(), "complaints.pdf");
        assertFalse(cached.exists());
        View pdf = open(22, "complaints.pdf", "投诉处理流程").findViewById(R.id.pdfView);
        // The pdf view's content description reports the file and page count once rendering is
        // done, so it is the signal to wait on.
        waitFor(() -> "PDF: complaints.pdf, 1 pages".equals(pdf.getContentDescription()));
        assertTrue(cached.isFile());
        // The download goes to a name with a leading underscore and is then renamed, so no
        // underscore file may remain once the PDF shows.
        assertFalse(new File(app.getFilesDir(), "_complaints.pdf").exists());
    }

    @Test
    public void downloadedVideoPlaysFromTheDownloadFolderAndSavesStudyTime() throws Exception {
        login("10001", "123456");
        // ShadowMediaPlayer can only prepare a source it has media info for. Registering 61000 ms
        // for the local file in the download folder also shows the page plays from there and not
        // from the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + DownLoadService.DOWNLOAD_PATH + "/intro.mp4"),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        // Baseline study time from the server; a 61000 ms clip should raise it by 61 seconds.
        int time = RequestClient.getInstance().initPersonal().execute().body().data.studyTime;
        FilePlayPage page = open(11, "intro.mp4", "公司介绍");
        assertEquals(View.GONE, page.findViewById(R.id.pdfView).getVisibility());
        page.findViewById(R.id.detail_player).findViewWithTag("start").performClick();
        waitFor(() -> {
            try {
                // Checked exceptions from the call are rethrown as AssertionError, because the
                // lambda passed to waitFor cannot throw them.
                return RequestClient.getInstance().initPersonal().execute().body().data.studyTime == time + 61;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
