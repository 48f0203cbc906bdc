/*
 * Asks a server whether a newer app version exists, offers the update, downloads the package with
 * a progress dialog and opens the system installer. checkUpdate posts the current version code,
 * and its callback fills the version fields. Depending on the returned state, it calls
 * showNoticeDialog, which leads to showDownloadDialog and then downloadApk. A cached file and a
 * fresh download both pass through installApk, which launches the installer only when
 * hasMatchingSignature finds this app's package name and signatures. The download handle, progress
 * bar and dialog live in fields so the callbacks and the cancel button can reach them.
 */
package com.dorvozo.freight.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.Utility;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private String version_name;
	private String version_desc;
	private String down_url;
	private Context mContext;
	/**
	 * -1 matches neither the 0 nor the 1 case, so until a reply sets it, the up-to-date branch
	 * runs.
	 */
	private int update_state = -1;
	/**
	 * Stays null until a download actually starts; the cancel button checks it before cancelling.
	 */
	private HttpHandler handler = null;

	private ProgressBar mProgress;
	private AlertDialog downloadDialog;
	private String mSavePath;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * ifLatestShowToast only governs the up-to-date toast; onFailure is empty, so a failed request
	 * shows nothing.
	 */
	public void checkUpdate(final boolean ifLatestShowToast) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("app_id", "1");
		params.addBodyParameter("version_number",
				String.valueOf(Utility.GetVersionCode(mContext)));
		params.addBodyParameter("agent_id", "1");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Contants.APP_CHECK_UPDATE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String info = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(info);
							RpcResult rpc = RpcResult.parsing(obj);
							// Only a positive code reads the version fields; otherwise
							// update_state keeps its earlier value.
							if(rpc.getCode()>0){
								update_state = (Integer) rpc.getDatabody().get(
										"state");
								version_name = (String) rpc.getDatabody().get(
										"version_name");
								version_desc = (String) rpc.getDatabody().get(
										"context");
								down_url = (String) rpc.getDatabody().get(
										"download_url");
							}
							// The state becomes showNoticeDialog's mustUpdate flag: state 0 passes
							// true, which leaves out the cancel button.
							switch (update_state) {
							case 0:// 有新版本，强制更新
								showNoticeDialog(true);
								break;
							case 1:// 有新版本，可选更新
								showNoticeDialog(false);
								break;
							default:// 已是最新版本
								if(ifLatestShowToast){
									ToastUtils.showToast("已经是最新版本");
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	private void showNoticeDialog(boolean mustUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现" + version_name + "新版本");
		builder.setMessage(version_desc);
		// Not cancelable, so when mustUpdate is true the only way out of the dialog is the update
		// button.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (!mustUpdate) {
			builder.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * Shows the progress dialog before starting the download, so mProgress and downloadDialog are
	 * set before any download callback or installApk uses them.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		builder.setCancelable(false);
		final View v = LayoutInflater.from(mContext).inflate(
				R.layout.activity_update, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// no download was started when the storage is not mounted
				if (handler != null) {
					handler.cancel();
				}
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		// Only mounted external storage is used; otherwise a toast appears, the progress dialog
		// stays open and handler stays null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/";
			// The name includes version_name, so each version gets its own file; for example,
			// version_name 2.1 gives .../download/56kuaiche2.1, and .apk is appended only once the
			// download completes.
			mSavePath = sdpath + "download/56kuaiche" + version_name;
			File file = new File(mSavePath + ".apk");
			// A finished .apk from an earlier run is reused only if its signature check passes;
			// any other file at that path is deleted before downloading again.
			if (file.exists() && !file.isDirectory() && hasMatchingSignature(file)) {
				installApk(file);
			} else {
				if (file.isFile()) {
					file.delete();
				}
				HttpUtils httpUtils = new HttpUtils(5000);
				handler = httpUtils.download(down_url, mSavePath, true, true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> info) {
								// The download lands at mSavePath without an extension and gets
								// .apk only on success, so a partial file never matches the
								// cached-file check above.
								File apkFile = info.result;
								File successFile = new File(apkFile
										.getAbsolutePath() + ".apk");
								apkFile.renameTo(successFile);
								installApk(successFile);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								LogUtils.e(error.toString());
								ToastUtils.showToast("下载失败");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								// Percent done: 512 of 2048 bytes gives 512*100/2048 = 25;
								// multiplying before dividing keeps the integer result from
								// collapsing to 0.
								mProgress.setProgress((int) (current * 100 / total));
							}
						});
			}
		} else {
			ToastUtils.showToast("sd卡不可用");
		}
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature and names this
	 * app's package, and when its signature array equals the installed app's element by element in
	 * order. If the installed package cannot be found, it returns false.
	 */
	private boolean hasMatchingSignature(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String pkName = mContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !pkName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(pkName,
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File apkFile) {
		if (apkFile.exists()) {
			// A mismatched file is deleted so the next attempt downloads it again instead of
			// reusing it.
			if (!hasMatchingSignature(apkFile)) {
				apkFile.delete();
				ToastUtils.showToast("下载失败");
				downloadDialog.dismiss();
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
			downloadDialog.dismiss();
		}
	}
}
