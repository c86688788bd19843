/*
 * Lists downloads kept by the local thread DAO in two tabs, in progress (type 1) and finished
 * (type 2), and drives DownLoadService through Messengers. initData reads an optional FileInfo
 * passed by startTo, loads the in-progress list and calls setData(1). setData registers or
 * re-activates that item, starts and binds the service on the in-progress tab, recolors the tabs
 * and hands the list to the adapter. Once connected, the page registers mHandler for replies and
 * starts every item with status 1; progress messages update the adapter, and a finish message also
 * updates the database and reloads the list.
 */
package com.dalbelix.xiniucloud.personal.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.utils.DateUtil;
import com.dalbelix.xiniucloud.common.utils.down.db.ThreadDAOImpl;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;
import com.dalbelix.xiniucloud.common.utils.down.service.DownLoadService;
import com.dalbelix.xiniucloud.personal.adapter.DownClassAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadPage extends BaseActivity {

    private DownClassAdapter downClassAdapter;
    @BindView(R.id.tv_loading)
    TextView tv_loading;
    @BindView(R.id.tv_finish)
    TextView tv_finish;
    @BindView(R.id.rv)
    RecyclerView rv;

    private ThreadDAOImpl threadDAO;
    /**
     * The FileInfo passed through startTo. setData sets it to null once it has been inserted, so
     * later tab switches do not insert it again.
     */
    private FileInfo sqlBean;
    /**
     * Items currently shown. Each DAO query replaces this list, and setData appends a newly
     * inserted item to it.
     */
    private List<FileInfo> arr_dara = new ArrayList<>();

    private Messenger mServiceMessenger;
    /**
     * The FileInfo travels in the intent as a Serializable extra under "sqlBean", which initData
     * reads back.
     */
    public static void startTo(Context context,FileInfo sqlBean) {
        Intent intent = new Intent(context, DownLoadPage.class);
        intent.putExtra("sqlBean",sqlBean);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_mydown_page;
    }

    @Override
    public void initData() {
        setTitle("下载管理");
        downClassAdapter = new DownClassAdapter(mContext,1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setAdapter(downClassAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_20));
        rv.addItemDecoration(dividerItemDecoration);
        threadDAO = new ThreadDAOImpl(mContext);
        // Null when the page is opened without an item; setData then only shows the stored
        // downloads.
        sqlBean = (FileInfo) getIntent().getSerializableExtra("sqlBean");
        // The in-progress list is loaded before setData, so a newly inserted item is appended to
        // it rather than replaced by a later query.
        arr_dara = threadDAO.queryAllLoadingThread();
        setData(1);
    }

    @OnClick({R.id.tv_finish, R.id.tv_loading})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                arr_dara = threadDAO.queryAllFinishThread();
                setData(2);
                break;
            case R.id.tv_loading:
                arr_dara = threadDAO.queryAllLoadingThread();
                setData(1);
                break;
        }
    }

    private void setData(int type) {
        if (sqlBean != null) {
            FileInfo storedInfo = threadDAO.queryThread(sqlBean.classId + "");
            // No stored row, or a stored row with classId below 1, means the item is new. Example:
            // passing classId 7 when no row 7 exists inserts it, appends it to the list and clears
            // sqlBean.
            if (storedInfo == null || storedInfo.classId < 1) {
                threadDAO.insertThread(sqlBean);
                arr_dara.add(sqlBean);
                sqlBean = null;
            } else {
                // A stored item with status 2 is set to status 1 in the database and in the shown
                // list, so that onServiceConnected, which starts every status-1 item, starts it as
                // well.
                if(storedInfo.status == 2){
                    threadDAO.updateThread(storedInfo.classId,1);
                    for(int i = 0; i < arr_dara.size(); i++){
                        if (arr_dara.get(i).classId == storedInfo.classId) {
                            arr_dara.get(i).status = 1;
                        }
                    }
                }
            }
        }
        // Only the in-progress tab starts and binds the service. Every call to setData(1) does
        // this again, including the one after each finished download.
        if (type == 1) {
            Intent intent = new Intent(mContext, DownLoadService.class);
            mContext.startService(intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The active tab takes colorPrimary and the other takes text_666.
            if(tv_loading != null && tv_finish != null) {
                tv_loading.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_finish.setTextColor(getResources().getColor(R.color.text_666));
            }
        } else {
            if(tv_loading != null && tv_finish != null) {
                tv_loading.setTextColor(getResources().getColor(R.color.text_666));
                tv_finish.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        downClassAdapter.setData(arr_dara,type);
    }
    //接收服务端的下载进度消息
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_UPDATE carries progress in the message bundle and MSG_FINISHED carries the
            // FileInfo as msg.obj; any other code is ignored.
            switch (msg.what) {
                case DownLoadService.MSG_UPDATE:
                    handleUpdate(msg);
                    break;
                case DownLoadService.MSG_FINISHED:
                    handleFinished(msg);
                    break;
                default:
                    break;
            }
        }
    };
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Sending MSG_BIND with replyTo registers mHandler, so the service can report progress
            // back.
            mServiceMessenger = new Messenger(service);

            //向服务端发送回调
            Messenger messenger = new Messenger(mHandler);
            Message msg = new Message();
            msg.what = DownLoadService.MSG_BIND;
            msg.replyTo = messenger;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            //继续状态为1的下载
            for(int i = 0; i < arr_dara.size(); i++){
                // An item that setData switched from status 2 to 1 is in arr_dara, so it is
                // started here too.
                if(arr_dara.get(i).status == 1){
                    doStart(arr_dara.get(i));
                }
            }
        }
    };

    private void handleUpdate(Message msg) {
        // These keys must match the ones the service puts in the bundle; a missing key reads as 0.
        int finished = msg.getData().getInt("mFinished");
        int length = msg.getData().getInt("length");
        int classId = msg.getData().getInt("classId");
        updataItem(classId, finished, length);
    }

    //更新列表
    private void updataItem(int cid, int finished, int length) {
        downClassAdapter.notifyText(cid, finished, length);
    }

    //下载完成
    private void handleFinished(Message msg) {
        FileInfo fileInfo = (FileInfo) msg.obj;
        // A finished item is shown with finished equal to length, for example 5000 of 5000,
        // whatever the last progress message reported.
        updataItem(fileInfo.classId, fileInfo.length, fileInfo.length);
        // The row is saved with its full length and the current date string. The in-progress list
        // is then read again and shown through setData(1), which also switches to the in-progress
        // tab even if the finished tab was open.
        threadDAO.updateThread(fileInfo.classId, fileInfo.length,0, DateUtil.getStringDate());
        arr_dara = threadDAO.queryAllLoadingThread();
        setData(1);
        Toast.makeText(mContext, fileInfo.fileName + "下载完毕", Toast.LENGTH_LONG).show();
    }

    // 暂停下载
    public void doStop(FileInfo fileInfo) {
        // MSG_STOP stops and MSG_START starts a download, with the FileInfo under key "re". Call these only after
        // onServiceConnected, since mServiceMessenger is null before that.
        Message msg = new Message();
        msg.what = DownLoadService.MSG_STOP;
        Bundle bundle = new Bundle();
        bundle.putSerializable("re", fileInfo);
        msg.setData(bundle);
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 开始下载
    public void doStart(FileInfo fileInfo) {
        Message msg = new Message();
        msg.what = DownLoadService.MSG_START;
        Bundle bundle = new Bundle();
        bundle.putSerializable("re", fileInfo);
        msg.setData(bundle);
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 删除下载
    public void doDel(FileInfo fileInfo){
        // The service is told to stop before the row and the file are removed. The item stays in
        // arr_dara until the list is next queried.
        doStop(fileInfo);
        threadDAO.deleteThread(fileInfo.classId);
        delete(fileInfo.fileName);
    }

    public boolean delete(String path) {
        // The file is looked up by name directly under DownLoadService.DOWNLOAD_PATH.
        File file2 = new File(DownLoadService.DOWNLOAD_PATH + "/" + path);
        if (file2.exists() && !file2.isDirectory()) {
            if (file2.getAbsoluteFile().delete()) {
                Log.i("----", "删除成功！");
            } else {
                Log.i("----", "删除失败！");
            }
            // Returns true whenever a regular file existed, whether or not the delete succeeded,
            // and false when the path is missing or is a directory.
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (arr_dara != null && mServiceMessenger != null) {
            // Every listed download is stopped on exit. Before the service connects there is no
            // messenger, and this screen has started none of them yet.
            for(int i = 0; i < arr_dara.size(); i++){
                doStop(arr_dara.get(i));
            }
        }

        // initData always reaches setData(1), which calls bindService, so a binding exists here
        // even if the service never connected.
        unbindService(serviceConnection);
    }
}
