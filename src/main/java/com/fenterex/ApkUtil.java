package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.zip.ZipFile;

/** The update's version name, the install intent and the check that a downloaded file is an APK. */
public final class ApkUtil {
    /** The version being downloaded; set by whoever opens UpdateDialog. */
    public static String versionName = "";

    /**
     * Opens the package installer on the file. The file is handed on through the FileProvider that
     * the manifest declares under the package name + ".fileprovider" (res/xml/ls_update_paths).
     */
    public static Intent createInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public interface VerifyCallback {
        void onResult(boolean verified);
    }

    /** Hands VerifyTask's result to the callback and, for an APK, starts its install. */
    public static class VerifyHandler extends Handler {
        private final Context context;
        private final File file;
        private final VerifyCallback callback;

        public VerifyHandler(Looper looper, Context context, File file, VerifyCallback callback) {
            super(looper);
            this.context = context;
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            boolean verified = msg.what == 1;
            callback.onResult(verified);
            if (verified) {
                context.startActivity(createInstallIntent(context.getApplicationContext(), file));
            }
        }
    }

    /** Reads the file as a zip: an APK holds an AndroidManifest.xml entry. */
    public static class VerifyTask implements Runnable {
        private final File file;
        private final VerifyHandler handler;

        public VerifyTask(File file, VerifyHandler handler) {
            this.file = file;
            this.handler = handler;
        }

        @Override
        public void run() {
            boolean verified;
            try {
                ZipFile zip = new ZipFile(file);
                verified = zip.getEntry("AndroidManifest.xml") != null;
                zip.close();
            } catch (Exception e) {
                verified = false;
            }
            handler.sendEmptyMessage(verified ? 1 : 0);
        }
    }
}
