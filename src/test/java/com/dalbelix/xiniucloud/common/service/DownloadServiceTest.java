/*
 * Checks that binding DownloadService picks up the download rows stored in down_table and handles
 * each one by its status and saved size. The test seeds partial .tmp files and four rows, then
 * binds the service through Robolectric's shadow so that the real binder reaches the connection.
 * It registers a progress callback and waits for the failure toast before checking the files on
 * disk.
 */
package com.dalbelix.xiniucloud.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.dalbelix.xiniucloud.AppTestCase;
import com.dalbelix.xiniucloud.common.utils.sql_utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadServiceTest extends AppTestCase {
    @Test
    public void bindingResumesEachStatusOneRowIntoItsOwnFileAndKeepsAFailedOneUnfinished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Downloads land in a download folder under the service's root path, so the partial files
        // are written there for the service to resume.
        File dir = new File(DownloadService.fileRootPath, "download");
        // The files the local server serves sit in a files folder beside DATA, so the expected
        // bytes are read straight from disk.
        File served = new File(new File(DATA).getParentFile(), "files");
        byte[] pricing = Files.readAllBytes(new File(served, "pricing.pdf").toPath());
        dir.mkdirs();
        // pricing.pdf and missing.pdf were cut off after 100 bytes (the row's size)
        Files.write(new File(dir, "pricing.pdf.tmp").toPath(), Arrays.copyOf(pricing, 100));
        Files.write(new File(dir, "missing.pdf.tmp").toPath(), Arrays.copyOf(pricing, 100));
        SQLiteDatabase db = new DatabaseHelper(app, "down_table", null, 1).getWritableDatabase();
        // Column order is classId, name, file URL, type, bf, size, status. Size is the byte count
        // already saved in the matching .tmp file.
        String sql = "insert into down_table(classId,name,fildUrl,type,bf,size,status) values(?,?,?,?,?,?,?)";
        // Status 1 with nothing saved: this file is expected to be fetched in full.
        db.execSQL(sql, new Object[]{12, "员工手册", "http://127.0.0.1:18089/files/handbook.pdf", 1, 0, 0, 1});
        // Status 0: the assertions expect no complaints.pdf, so this row must not be started.
        db.execSQL(sql, new Object[]{22, "投诉处理流程", "http://127.0.0.1:18089/files/complaints.pdf", 1, 0, 0, 0});
        // Size 100 with a 100-byte .tmp file means the download resumes from byte 100, and the
        // finished file must equal the whole served file.
        db.execSQL(sql, new Object[]{32, "报价与谈判", "http://127.0.0.1:18089/files/pricing.pdf", 1, 0, 100, 1});
        // The same resume setup, but for a file the server lacks. This row fails and raises the
        // toast, and no finished file may appear.
        db.execSQL(sql, new Object[]{42, "已下架", "http://127.0.0.1:18089/files/missing.pdf", 1, 0, 100, 1});
        db.close();

        // Bound as Android binds it: the running service's onBind gives the binder the client receives.
        Intent intent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // Registering the binder that the running service's onBind returned is what lets the
        // connection below cast it to MyBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        List<int[]> updates = new ArrayList<>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((DownloadService.MyBinder) binder).getService1()
                        .setUpdatePb((progress, value, id) -> updates.add(new int[]{progress, value, id}));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);

        // The test treats the failure toast as the point after which all other rows have settled.
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        byte[] handbook = Files.readAllBytes(new File(served, "handbook.pdf").toPath());
        assertArrayEquals(handbook, Files.readAllBytes(new File(dir, "handbook.pdf").toPath()));
        // The last update for classId 12 must carry the file's full length and the value 100.
        assertArrayEquals(new int[]{handbook.length, 100, 12}, updates.stream().filter(u -> u[2] == 12).reduce((a, b) -> b).get());
        assertArrayEquals(pricing, Files.readAllBytes(new File(dir, "pricing.pdf").toPath()));
        assertFalse(new File(dir, "complaints.pdf").exists());
        assertFalse(new File(dir, "missing.pdf").exists());
    }
}
