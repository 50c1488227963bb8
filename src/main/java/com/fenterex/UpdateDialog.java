/*
 * Runs an in-app update dialog that downloads an APK through DownloadManager, shows progress in
 * the dialog and in a notification, and then verifies the file before installing. The label on the
 * update button serves as the state machine: onClick compares the current label with the cached
 * strings to choose between start, stop, restart and install. Download callbacks and verification
 * results move that state forward by calling setButtonState. When a finished file is passed in
 * with autoStart set, the dialog skips downloading and goes straight to verification.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public final class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * These strings are cached once and then compared with the button label in onClick, so each
     * one must differ from the others or the first matching branch will win.
     */
    final String installText;
    final String startText;
    final String stopText;
    final String failedText;
    final String restartText;
    final String finishedText;
    final String newVersionFormat;
    final String progressFormat;
    final String pleaseInstallText;
    private final String verifyingText;
    private final String forceUpdateTips;
    private final String noPermissionText;
    DownloadManager downloadManager;
    Context context;
    boolean autoStart;
    boolean askBeforeDownload = true;
    /**
     * This must not be null before onCreate, because its path is passed to DownloadManager there.
     */
    File apkFile; // 最终下载好的文件
    /**
     * Set in onSizeChanged and reused by onProgress, so the progress text depends on a size
     * callback arriving first.
     */
    String totalSizeText;
    TextView progressSizeText;
    TextView progressSpeedText;
    ProgressBar progressBar;
    View contentLayout;
    Button updateButton;
    NotificationHelper notifier;
    private TextView messageText;
    private View contentView;
    private View closeButton;
    private boolean forceUpdate;
    private String message;
    private String downloadUrl;

    public UpdateDialog(Context context, boolean forceUpdate, String message, String downloadUrl, boolean autoStart, File apkFile) {
        super(context, ResourceHelper.getIdentifier(context, "style", "LSDialog"));
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.autoStart = autoStart;
        this.apkFile = apkFile;

        // 缓存本地字符串
        installText = ResourceHelper.getString(context, "ls_install_now");
        startText = ResourceHelper.getString(context, "ls_start_download");
        stopText = ResourceHelper.getString(context, "ls_stop_download");
        restartText = ResourceHelper.getString(context, "ls_restart_download");
        finishedText = ResourceHelper.getString(context, "ls_download_finished");
        failedText = ResourceHelper.getString(context, "ls_download_failed");
        verifyingText = ResourceHelper.getString(context, "ls_verifying_installation_file");
        progressFormat = ResourceHelper.getString(context, "ls_download_progress_");
        newVersionFormat = ResourceHelper.getString(context, "ls_download_new_version_");
        pleaseInstallText = ResourceHelper.getString(context, "ls_please_click_to_install");
        noPermissionText = ResourceHelper.getString(context, "ls_no_permission_write_external_storage_tips");
        forceUpdateTips = ResourceHelper.getString(context, "ls_force_update_tips");
    }

    private View findViewByName(String viewName) {
        return contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id", viewName));
    }

    /**
     * Uses 1024-based units with one decimal place; for example 1536 gives "1.5KB", 5242880 gives
     * "5.0MB", and 0 gives "0.0KB".
     */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        String sizeText;
        if (size < 1024 * 1024) {
            sizeText = format.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            sizeText = format.format(size / (1024d * 1024)) + "MB";
        } else {
            sizeText = format.format(size / (1024d * 1024 * 1024)) + "GB";
        }
        return sizeText;
    }

    /**
     * 修改内容
     */
    final void setButtonState(String text, boolean clickable) {
        // The flag only picks the gray or normal background and does not enable the button; calls
        // made before onCreate are ignored.
        if (updateButton != null) {
            updateButton.setText(text);
            updateButton.setBackgroundResource(ResourceHelper.getIdentifier(context, "drawable", clickable ? "ls_btn_bg" : "ls_btn_bg_gray"));
        }
    }

    @Override
    public void onClick(View v) {
        // With forceUpdate set, the close button is hidden in onCreate, and a click only shows the
        // tip instead of closing.
        if (v == closeButton) {
            if (forceUpdate) {
                ToastUtil.mctoast(context, forceUpdateTips, 0L);
            } else {
                cancel();
            }
        } else if (v == updateButton) {
            final String text = updateButton.getText().toString();
            if (startText.equals(text)) {
                // 是否询问用户
                if (askBeforeDownload) {
                    String networkType = CoreData.getInstance().getNetworkType();
                    // Only the network types "2G", "3G" and "4G" trigger the mobile-data prompt;
                    // any other type starts the download at once.
                    if (networkType.equals("2G") || networkType.equals("3G") || networkType.equals("4G")) {
                        // 移动网络
                        final MobileDataDialog dialog = new MobileDataDialog(context);
                        dialog.show();
                        // The listener is attached after show(), so the download starts only when
                        // the user confirms in that dialog.
                        dialog.confirmListener = new MobileDataDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                // After the first confirmation, later starts in this dialog skip
                                // the prompt.
                                askBeforeDownload = false;
                                downloadManager.start();
                                setButtonState(stopText, false);
                            }
                        };
                    } else {
                        downloadManager.start();
                        setButtonState(stopText, false);
                    }
                } else {
                    downloadManager.start();
                    setButtonState(stopText, false);
                }
            } else if (installText.equals(text)) {
                // Disabling the button and changing its label stops repeated clicks while the
                // background check runs, because the verifying label matches no branch.
                updateButton.setEnabled(false);
                setButtonState(verifyingText, false);
                ApkUtil.VerifyCallback callback = new ApkUtil.VerifyCallback() {
                    @Override
                    public void onResult(boolean isVerified) {
                        // A failed check switches the label to restart, so the next click
                        // downloads the file again.
                        setButtonState(isVerified ? installText : restartText, true);
                        updateButton.setEnabled(true);
                    }
                };
                // 在后台线程执行，结果交给主线程的 Handler
                ApkUtil.VerifyHandler handler = new ApkUtil.VerifyHandler(Looper.getMainLooper(), context, apkFile, callback);
                // The check runs on a new thread, and the handler built on the main looper
                // delivers its result, so the callback can touch views.
                new Thread(new ApkUtil.VerifyTask(apkFile, handler)).start();
            } else if (stopText.equals(text)) {
                // 停止下载
                downloadManager.stop();
                setButtonState(startText, true);
            } else if (restartText.equals(text)) {
                // 重新下载
                downloadManager.restart();
                setButtonState(stopText, false);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(ResourceHelper.getIdentifier(getContext(), "layout", "ls_view_dialog_update"), null, false);
        // 控件
        closeButton = findViewByName("ls_img_dialog_close");
        contentLayout = findViewByName("ls_update_content");
        updateButton = (Button) findViewByName("ls_btn_dialog_update");
        messageText = (TextView) findViewByName("ls_btn_dialog_msg");
        messageText.setTextIsSelectable(true);
        progressSizeText = (TextView) findViewByName("ls_update_progress_size");
        progressSpeedText = (TextView) findViewByName("ls_update_progress_speed");
        progressBar = (ProgressBar) findViewByName("ls_progressbar");
        // 点击事件
        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        notifier = new NotificationHelper(getContext());
        // Every callback below updates views, so findViewByName must have filled in the fields
        // above before a download starts.
        downloadManager = new DownloadManager(getContext(), downloadUrl, apkFile.getAbsolutePath(), new DownloadManager.Callback() {
            @Override
            public void onSizeChanged(long totalLength, long downloadLength) {
                // The progress area shown here is hidden again by onPaused and onFinished.
                contentLayout.setVisibility(View.VISIBLE);
                setButtonState(stopText, false);

                totalSizeText = formatSize(totalLength);
                progressSizeText.setText(formatSize(downloadLength) + "/" + totalSizeText);
            }

            @Override
            public void onProgress(int percent, long downloadSize) {
                // The percent is inserted into the progress format as text with a trailing "%",
                // for example "42%".
                notifier.update(String.format(newVersionFormat, ApkUtil.versionName), String.format(progressFormat, (percent + "%")), percent, null);

                progressSpeedText.setText(percent + "%");
                progressBar.setProgress(percent);
                progressSizeText.setText(formatSize(downloadSize) + "/" + totalSizeText);
            }

            @Override
            public void onPaused() {
                contentLayout.setVisibility(View.INVISIBLE);
                setButtonState(startText, true);
                notifier.update(String.format(newVersionFormat, ApkUtil.versionName), stopText, 0, null);
            }

            @Override
            public void onFinished(File file) {
                String tips;
                // Only a file that exists and is not empty counts as a successful download; a null
                // or empty file takes the failure branch.
                if (null != file && file.length() > 0) {
                    apkFile = file;
                    autoStart = true;
                    // 修改控件状态
                    contentLayout.setVisibility(View.INVISIBLE);
                    setButtonState(installText, true);
                    // 记录下载成功的文件大小
                    context.getSharedPreferences("update_pref", Context.MODE_PRIVATE).edit().putLong(file.getName(), file.length()).apply();
                    tips = "";
                    notifier.update(String.format(newVersionFormat, ApkUtil.versionName), finishedText + "，" + pleaseInstallText, 100, ApkUtil.createInstallIntent(getContext().getApplicationContext(), apkFile));
                    // The label is now the install text, so this click runs the verify-and-install
                    // branch of onClick straight away.
                    updateButton.performClick();
                } else {
                    tips = failedText;
                    setButtonState(restartText, true);
                    // 下载失败
                    notifier.update(String.format(newVersionFormat, ApkUtil.versionName), failedText, 0, null);
                }
                // On success the tip is empty, so the toast carries the failure text only when a
                // download failed.
                ToastUtil.toast(context, tips);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.toast(context, failedText + "：" + e.getMessage());
                notifier.update(String.format(newVersionFormat, ApkUtil.versionName), failedText, 0, null);

                // Timeouts, unknown hosts and socket errors reset the label to start, so the user
                // can start the download again; any other error offers a full restart instead.
                if (e instanceof SocketTimeoutException
                        || e instanceof UnknownHostException
                        || e instanceof SocketException) {
                    // 网络异常，继续下载
                    setButtonState(startText, true);
                } else {
                    // 其他异常
                    setButtonState(restartText, true);
                }
            }
        });

        // 不可取消
        setCanceledOnTouchOutside(false);
        // From Android N on, the two-argument fromHtml with legacy mode is used; older versions
        // use the one-argument form, so HTML in the message is rendered in both cases.
        messageText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message));
        setContentView(contentView);
        // 是否需要校验
        if (autoStart) {
            // An already downloaded file goes straight to the install state, and the performClick
            // below starts verification without any user action.
            setButtonState(installText, true);
            notifier.update(String.format(newVersionFormat, ApkUtil.versionName), finishedText + "，" + pleaseInstallText, 100, ApkUtil.createInstallIntent(getContext().getApplicationContext(), apkFile));
            updateButton.performClick();
        } else {
            // 等待开始下载
            setButtonState(startText, true);
        }

        {
            // 是否强制更新
            setCancelable(!forceUpdate);
            // A forced update cannot be cancelled with Back and hides its close button; otherwise
            // both ways of closing are available.
            closeButton.setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
