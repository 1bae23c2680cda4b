/*
 * Shows an in-app update prompt from values passed in the launching intent, then downloads, checks
 * and installs a new package. initView copies the extras into updateInfo and opens the notice
 * dialog. Confirming leads through the storage permission (below Android 10) to the progress
 * dialog, downloadApk, a size check, the install-permission check and finally installApk. Type "2"
 * only offers to end the process, "0" can be dismissed, and any other type blocks cancelling and
 * exits the process on refusal. A failed or wrong-size download reopens the notice dialog, so the
 * user can retry. Request code 1 links the install-permission request, its settings-screen
 * fallback and their results.
 */
package com.yb315.ct.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yb315.ct.R;
import com.yb315.ct.base.App;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.UpdateInfoBean;
import com.yb315.ct.net.request.HttpCallback;
import com.yb315.ct.net.request.HttpClient;
import com.yb315.ct.ui.dialog.CenteredDialog;
import com.yb315.ct.ui.dialog.UpdateDialogManager;
import com.yb315.ct.util.StoragePaths;
import com.yb315.ct.util.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class UpdateActivity extends BaseActivity {
    /**
     * Built in initView from the intent extras; the dialogs and the download read the URL, message
     * and expected size only through its data field.
     */
    private UpdateInfoBean updateInfo;
    private String updateType = "0"; //升级类型，0--普通升级， 1--强制升级, 2--暂停app运行
    /**
     * These defaults are replaced in initView, where a missing extra yields null rather than an
     * empty string.
     */
    private String downloadUrl = "";
    private String versionMsg = "";
    private String appSize = "";

    private CenteredDialog noticeDialog;
    private UpdateDialogManager downloadDialog;
    /**
     * Set by downloadApk; apkPath is the fixed ct.apk inside downloadDir and is the file
     * installApk later opens.
     */
    private String downloadDir = "";
    private String apkPath = "";
    /**
     * Readable sizes, rebuilt on every progress callback from the byte counts.
     */
    private String totalSizeText;
    private String downloadedSizeText;
    /**
     * Bytes received so far, derived in onProgress from the percent and total, and reset to zero
     * when a download starts.
     */
    private float downloadedBytes;
    /**
     * Views owned by downloadDialog, cached in showDownloadDialog so progress updates reach them
     * directly.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Tells a dismiss caused by confirming the update apart from any other dismiss; only the other
     * kind finishes the activity.
     */
    private boolean updateConfirmed;

    /**
     * Launches the screen; initView reads the four extras back under the same keys, and type "0",
     * "1" or "2" picks the dialog behaviour.
     */
    public static void start(Context context, String type, String downloadUrl, String versionMsg, String appSize) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("download_url", downloadUrl);
        intent.putExtra("version_msg", versionMsg);
        intent.putExtra("app_size", appSize);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initView() {
        // 透明窗口背景
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Every field below is overwritten, so a missing extra becomes null instead of keeping its
        // default.
        Intent intent = getIntent();
        updateType = intent.getStringExtra("type");
        downloadUrl = intent.getStringExtra("download_url");
        versionMsg = intent.getStringExtra("version_msg");
        appSize = intent.getStringExtra("app_size");

        updateInfo = new UpdateInfoBean();
        // Info is an inner class, so creating it needs the enclosing updateInfo instance.
        updateInfo.data = updateInfo.new Info();
        updateInfo.data.download_url = downloadUrl;
        updateInfo.data.version_msg = versionMsg;
        updateInfo.data.app_size = appSize;

        // 显示升级提示对话框
        showUpdateDialog(updateType);
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
    }

    /**
     * 显示升级/提示对话框
     */
    private void showUpdateDialog(final String type) {

        // 暂停app运行
        if ("2".equals(type)) {
            // Pause mode: the dialog offers no way back into the app, and its only button ends the
            // whole process instead of finishing the activity.
            CenteredDialog dialog = new CenteredDialog(this, 280, 150, R.layout.dialog_kill_app, R.style.add_dialog);
            dialog.show();
            Button btn_kill = dialog.findViewById(R.id.btn_kill);
            TextView tvContent = dialog.findViewById(R.id.tv_content);
            tvContent.setText((StringUtils.isEmpty(updateInfo.data.version_msg) ? "" : updateInfo.data.version_msg));
            btn_kill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.exit(0);
                }
            });
        } else {
            //普通升级，强制升级
            noticeDialog = new CenteredDialog(this, 280, 150, R.layout.dialog_notice, R.style.add_dialog);
            noticeDialog.show();
            // Reset before the dismiss listener is attached, so a dialog reopened after a failed
            // download again finishes the activity when closed without confirming.
            updateConfirmed = false;
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field here also covers dismissals by back or outside touch, not
                    // just the buttons.
                    noticeDialog = null;
                    //如果dialog消失之前没有收到确认安装的点击才finish
                    if(!updateConfirmed){
                        finish();
                    }
                }
            });
            TextView tvContent = noticeDialog.findViewById(R.id.tv_content);
            Button btnCancel = noticeDialog.findViewById(R.id.btn_left);
            Button btnSure = noticeDialog.findViewById(R.id.btn_right);

            tvContent.setText((StringUtils.isEmpty(updateInfo.data.version_msg) ? "" : updateInfo.data.version_msg));
            btnSure.setText("立即更新");
            // Only type "0" can be cancelled by back or outside touch; any other type reaching
            // here, including "1", keeps the dialog up until a button is pressed.
            if ("0".equals(type)) {
                btnCancel.setText("下次再说");
                noticeDialog.setCancelable(true);
            } else {
                btnCancel.setText("退出应用");
                noticeDialog.setCancelable(false);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing fires the dismiss listener, which finishes the activity because
                    // updateConfirmed is still false; for type "1" the process is ended as well.
                    if (noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                        noticeDialog = null;
                    }
                    if ("1".equals(type)) {
                        System.exit(0);
                    }
                }
            });
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no URL the dialog stays open, so the user can try again or leave.
                    if (TextUtils.isEmpty(updateInfo.data.download_url)) {
                        ToastUtils.show("更新失败，请重试！");
                    } else {
                        if (noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                            noticeDialog = null;
                        }
                        // Must be true by the time the dismiss listener runs, or that listener
                        // would finish the activity under the download.
                        updateConfirmed = true;
                        // From Android 10 on, the download starts directly; earlier versions first
                        // need the storage group granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            showDownloadDialog();//android10不需要申请权限
                        } else {
                            requestStoragePermission();
                        }
                    }
                }
            });

        }
    }

    /**
     * 申请存储空间权限
     */
    private void requestStoragePermission() {
        // On grant the download dialog opens; on denial the activity finishes, since the notice
        // dialog has already been dismissed.
        AndPermission.with(UpdateActivity.this).runtime().permission(Permission.Group.STORAGE).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                showDownloadDialog();
            }
        }).onDenied(new Action<List<String>>() {
                  @Override
                  public void onAction(@NonNull List<String> permissions) {
                      finish();
                  }
              }
        ).start();
    }


    /**
     * 显示下载进度对话框
     */
    private void showDownloadDialog() {
        // The close image and cancel handling depend on updateType; any value other than "0" or
        // "1" gets neither handler set here.
        downloadDialog = new UpdateDialogManager();
        downloadDialog.show(this);
        switch (updateType) {
            case "0":
                downloadDialog.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                        // Cancels requests tagged with this activity, the same object downloadApk
                        // passes to HttpClient.get, so the download stops before the screen
                        // closes.
                        HttpClient.cancel(UpdateActivity.this);
                        finish();
                    }
                });
                downloadDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        HttpClient.cancel(UpdateActivity.this);
                        finish();
                    }
                });
                break;

            case "1":
                // In forced mode a single back press is consumed, so the dialog cannot be closed
                // that way; leaving by the close image or a cancel ends the process.
                downloadDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            return true;
                        }
                        return false;
                    }
                });
                downloadDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        HttpClient.cancel(UpdateActivity.this);
                        System.exit(0);
                    }
                });
                downloadDialog.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                        HttpClient.cancel(UpdateActivity.this);
                        System.exit(0);
                    }
                });
                break;
        }
        // Cached before the download starts, because onProgress writes to these views on each
        // callback.
        progressBar = downloadDialog.progressBar;
        progressText = downloadDialog.textView;
        downloadApk();
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Reset so a retry does not start from the byte count of the previous attempt.
        downloadedBytes = 0f;
        final String url = updateInfo.data.download_url;
        downloadDir = StoragePaths.getInstance().getAppDir();
        File tempDir = new File(downloadDir);
        // Creates the directory, including parents, when it is absent or is not a directory.
        if (!tempDir.exists() || !tempDir.isDirectory()) {
            tempDir.mkdirs();
        }
        // The file name is fixed, so every attempt writes to the same path that installApk reads.
        apkPath = downloadDir + File.separator + "ct.apk";
        // The directory and ct.apk name given to FileCallback match apkPath; the activity passed
        // last is the object the close handlers cancel with.
        HttpClient.get(url, null, new HttpCallback.FileCallback(downloadDir, "ct.apk") {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a network failure the progress dialog closes and the notice dialog reopens
                // with the same type, allowing a retry.
                downloadDialog.dismiss();
                ToastUtils.show("更新失败，请重试！");
                showUpdateDialog(updateType);
            }

            @Override
            public void onProgress(float progress, long total) {
                // progress is a percentage, so 50 percent of a 4,194,304-byte total gives
                // 2,097,152 bytes.
                downloadedBytes = progress / 100f * total;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // Values below 1000 are divided by 1024 and shown in K, others are shown in MB;
                // 4,194,304 becomes "4.00MB".
                if(total < 1000){
                    totalSizeText = decimalFormat.format(total / 1024f) + "K";
                }else {
                    totalSizeText = decimalFormat.format(total / 1024f / 1024f) + "MB";
                }
                if(downloadedBytes < 1000){
                    downloadedSizeText = decimalFormat.format(downloadedBytes / 1024f) + "K";
                }else {
                    downloadedSizeText = decimalFormat.format(downloadedBytes / 1024f / 1024f) + "MB";
                }
                // The bar and label change only when the whole-number percent changes, so 42.1 and
                // then 42.8 cause a single update.
                if (progressBar.getProgress() != (int) progress) {
                    progressBar.setProgress((int) progress);
                    progressText.setText((int) progress + "");
                }
            }

            @Override
            public void onSuccess(File file) {
                // The installer runs only when the file length equals app_size exactly, read as
                // text, so an extra that is no plain integer never matches.
                if (file != null && String.valueOf(file.length()).equals(updateInfo.data.app_size)) {
                    downloadDialog.dismiss();
                    checkInstallPermission();
                } else {
                    // A null file or another size counts as a failed download.
                    downloadDialog.dismiss();
                    // Reopening resets updateConfirmed, so closing this new dialog without
                    // confirming finishes the activity.
                    showUpdateDialog(updateType);
                    ToastUtils.show("下载失败请重试");
                }
            }
        }, UpdateActivity.this);
    }

    private void installApk() {
        // The activity finishes before any check, so every path below, including a failed check,
        // ends this screen.
        finish();
        if (TextUtils.isEmpty(apkPath)) {
            ToastUtils.show("APP安装文件不存在或已损坏");
            return;
        }
        Uri uri = Uri.parse(apkPath);
        File file = new File(uri.getPath());
        if (!file.exists()) {
            ToastUtils.show("APP安装文件不存在或已损坏");
            return;
        }
        // Installation goes ahead only for a package with this app's package name and matching
        // signatures.
        if (!isSignedAsThisApp(file)) {
            ToastUtils.show("APP安装文件不存在或已损坏");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0以上做适配
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(App.getContext(), "com.yb315.ct.FileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedAsThisApp(File file) {
        PackageManager pm = getPackageManager();
        // Reads the package name and signatures from the downloaded archive without installing it;
        // an archive that cannot be parsed gives null.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so both
            // must hold the same signatures in the same order.
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding this app's own package is treated as a mismatch.
            return false;
        }
    }

    private void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上需要检查是否允许安装未知来源应用
            // Reports whether the user allows this app to install packages; if not, the permission
            // is requested with code 1, which onRequestPermissionsResult answers.
            boolean isGranted = getPackageManager().canRequestPackageInstalls();
            if (isGranted) {
                installApk();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1);
            }
        } else {
            installApk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, counts as denied and
                // opens this app's unknown-sources settings screen, whose return reaches
                // onActivityResult with the same code 1.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unknown-sources screen answers RESULT_CANCELED either way, so the setting is read again:
        // allowed installs, anything else closes this screen.
        if (requestCode == 1) {//未知来源应用获取权限
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                finish();
            }
        }
    }
}
