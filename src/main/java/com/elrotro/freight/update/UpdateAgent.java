/*
 * Checks the server for a newer build and guides the user through downloading and installing it.
 * update() takes the shared instance, which sends the package name and versionCode to the "update"
 * endpoint and broadcasts the returned update_state. When that state is nonzero it shows a notice
 * dialog: state 1 adds a dismiss button, while state 2 blocks cancelling and offers exit. Choosing
 * download opens a progress dialog and streams the APK on a new thread that reports through
 * mHandler. At end of stream the handler installs the file only if its package and signatures
 * match the installed app.
 */
package com.elrotro.freight.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.utils.FileUtils;
import com.elrotro.freight.utils.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAgent {
    public static final int STATE_NO_UPDATE = 0;
    public static final int STATE_OPTIONAL_UPDATE = 1;
    public static final int STATE_FORCE_UPDATE = 2;

    /**
     * Shared instance; created by getInstance and cleared by the exit-action receiver.
     */
    private static UpdateAgent mUpdateAgent;
    private Context mContext;
    private BroadcastReceiver mBroadcastReceiver;

    private Dialog mNoticeDialog;

    private RequestHandle mUpdateRequest;
    /**
     * Volatile because the cancel button writes it on the dialog's thread while the download
     * thread reads it after every chunk.
     */
    private volatile boolean mInterceptFlag = false;

    private String mApkUrl;
    private String mSavePath;
    private String mSaveFileName;	//下载的apk文件路径
    private ProgressBar mProgressBar;
    /**
     * Percent done, written by the download thread and read when DOWN_UPDATE is handled.
     */
    private int mProgress;
    /**
     * Last update_state from the server; it picks the notice dialog's buttons and decides whether
     * cancelling a download reopens that dialog.
     */
    private int mUpdateState;

    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;

    /**
     * 下载进度
     */
    private Handler mHandler = new Handler() {
        // Handler() binds to the looper of the thread that built the agent, so progress updates
        // and installation run there, not on the download thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // Reads mProgress at delivery, so it may show a later value than when the
                    // message was sent.
                    mProgressBar.setProgress(mProgress);
                    break;

                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下载线程
     */
    private Runnable mDownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(mApkUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // This is -1 when the server sends no length.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file	= new File(mSavePath);
                // mkdir makes only the last directory of the path.
                if(!file.exists()){
                    file.mkdir();
                }

                File apkFile = new File(mSaveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte[] buf = new byte[1024];

                do{
                    int numread = is.read(buf);
                    count += numread;
                    // Float division keeps fractions: 524288 of 2097152 bytes gives 0.25, so 25,
                    // where integer division would stay 0 until the end.
                    mProgress = (int) (((float) count / length) * 100);
                    //下载进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream, the only path that sends DOWN_OVER. A
                    // cancel leaves through the while test instead, so a partial file is never
                    // installed.
                    if (numread <= 0) {
                        // 下载完毕
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!mInterceptFlag);//点击取消就停止下载.

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch(IOException e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Registers on the application context, which outlives the screen context passed in. On the
     * exit action the receiver unregisters itself and clears the instance, so the next update()
     * builds a new agent.
     */
    private UpdateAgent(Context context) {
        mContext = context;
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.elrotro.action.exit_application")) {
                    mContext.getApplicationContext().unregisterReceiver(this);
                    UpdateAgent.mUpdateAgent = null;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elrotro.action.exit_application");
        mContext.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public static void update(Context context) {
        UpdateAgent updateAgent = UpdateAgent.getInstance(context);
        updateAgent.checkUpdate();
    }

    /**
     * Double-checked creation. Each call's context replaces the one before, so the dialogs show on
     * the screen that asked last, not on an earlier one that may have finished.
     */
    private static UpdateAgent getInstance(Context context) {
        if (mUpdateAgent == null) {
            synchronized(UpdateAgent.class) {
                if (mUpdateAgent == null) {
                    mUpdateAgent = new UpdateAgent(context);
                }
            }
        }
        mUpdateAgent.mContext = context;
        return mUpdateAgent;
    }

    private void checkUpdate() {
        int version;
        String appId;
        try {
            // If the package can't be found, the check ends with no request.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appId = mContext.getPackageName();
            version = packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("app_id", appId);
        requestParams.put("version", version);

        // Cancels a check still in flight so only the latest reply acts.
        if (mUpdateRequest != null) {
            mUpdateRequest.cancel(true);
            mUpdateRequest = null;
        }
        mUpdateRequest = NetworkClient.shareInstance().get(null, NetworkClient.getCommonBaseUrl(), "update", requestParams, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt yields 0, STATE_NO_UPDATE, when the field is absent.
                mUpdateState = response.optInt("update_state");
                // The state is broadcast for every object reply, including no update.
                Intent intent = new Intent("com.elrotro.action.check_update");
                intent.putExtra("update_state", mUpdateState);
                mContext.sendBroadcast(intent);
                if (mUpdateState != STATE_NO_UPDATE) {
                    showNoticeDialog(response);
                }
            }

            // Array replies and failures are ignored: no broadcast and no dialog.
            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFailure(ServerError error) {
            }
        });
    }

    private void showNoticeDialog(JSONObject updateInfo) {
        mApkUrl = updateInfo.optString("down_url");
        mSavePath = FileUtils.getStorageCacheDir(mContext, null);
        // The APK is saved as cache dir, slash, package name plus ".apk"; installApk reads the
        // same path.
        mSaveFileName = mSavePath + "/" + mContext.getPackageName() + ".apk";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("发现新版本");
        String content = String.format("版本：%s\n\n更新内容：\n%s", updateInfo.optString("version_name"), updateInfo.optString("version_desc"));
        builder.setMessage(content);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });

        // For any state other than 1 or 2, neither branch assigns mNoticeDialog, so it keeps its
        // value from before this call.
        if (mUpdateState == STATE_OPTIONAL_UPDATE) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mNoticeDialog = builder.create();
        } else if (mUpdateState == STATE_FORCE_UPDATE) {
            builder.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the process immediately.
                    System.exit(0);
                }
            });
            mNoticeDialog = builder.create();
            // Back cannot dismiss a non-cancelable dialog, and the key listener below swallows the
            // search key by returning true for it.
            mNoticeDialog.setCancelable(false);
            mNoticeDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
        }

        mNoticeDialog.show();
    }

    private void showDownloadDialog() {
        // Reset before each download so an earlier cancel does not stop the new thread at its
        // first loop test.
        mInterceptFlag = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(ResourceHelper.resourceIdByName(mContext, "layout", "fc_progress"), null);
        mProgressBar = (ProgressBar) v.findViewById(ResourceHelper.resourceIdByName(mContext, "id", "fc_progress"));
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // In a forced update, cancelling returns the user to the notice dialog's choice
                // between download and exit.
                if (mUpdateState == STATE_FORCE_UPDATE) {
                    mNoticeDialog.show();
                }
                // The download thread sees this after its current chunk and stops without
                // installing.
                mInterceptFlag = true;
            }
        });
        Dialog downloadDialog = builder.create();
        downloadDialog.show();

        // Started after mProgressBar is assigned, so every DOWN_UPDATE finds the bar in place.
        downloadApk();
    }

    private void downloadApk() {
        Thread downLoadThread = new Thread(mDownApkRunnable);
        downLoadThread.start();
    }

    private void installApk() {
        File apkFile = new File(mSaveFileName);
        if (!apkFile.exists()) {
            return;
        }
        // An APK whose package or signatures differ from the installed app is deleted and not
        // offered for install.
        if (!isSameSignerAsInstalledApp(apkFile)) {
            apkFile.delete();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type hands the APK to the system installer.
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private boolean isSameSignerAsInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        // This is null when the file can't be parsed as an APK.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same count in the same order: installed [A] against archive
            // [A] passes, against [A, B] fails. A null or empty archive list fails first.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
