/*
 * Draws a laid-out view onto a white ARGB bitmap and writes it as a PNG named by the current time.
 * The file goes in the app-specific external pictures folder. It returns with nothing saved when
 * that folder is unavailable or the view has no size yet.
 */
package com.fenterex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Saves a picture of a view (the new account and password) as a PNG in the app's pictures folder. */
public final class ScreenshotSaver {
    public static void saveScreenshot(Activity activity, View view) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A view not yet laid out has zero width or height, and createBitmap throws for a zero
        // size.
        if (dir == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps the view's transparent parts from being saved as transparent
        // pixels.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        dir.mkdirs();
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
