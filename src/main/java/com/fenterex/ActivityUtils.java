/*
 * Static helpers ask ActivityManager and PackageManager which task or process is in front, convert
 * dp to pixels and read the orientation. A lazily created single instance keeps a reusable Point
 * for measuring screen width. The top-of-stack checks read only the frontmost running task, and
 * isLauncherOnTop compares that task's package with the packages that answer the home intent.
 */
package com.fenterex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivityUtils {
   /**
    * Created by the first getInstance call and returned by every later one.
    */
   private static ActivityUtils instance;
   /**
    * Shared by every getScreenWidth call, so its contents are overwritten each time.
    */
   private Point screenSize = new Point();

   private ActivityUtils() {
   }

   /**
    * Collects the package of each activity that resolves a MAIN intent with the HOME category. If
    * several home activities share a package, that package is listed more than once.
    */
   private static List<String> getLauncherPackages(Context context) {
      ArrayList<String> packages = new ArrayList<>();
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.HOME");
      Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();

      while(iterator.hasNext()) {
         packages.add(iterator.next().activityInfo.packageName);
      }

      return packages;
   }

   public static boolean isSdkActivityOnTop(Context context) {
      List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService("activity")).getRunningTasks(1);
      // True only when the frontmost task's top activity is NoticeDialog, compared by fully
      // qualified class name.
      return tasks.get(0).topActivity.getClassName().equals(NoticeDialog.class.getName());
   }

   public static boolean isAppInBackground(Context context) {
      // The result starts as true and is cleared only when there is positive evidence that this
      // package is in front. A null context counts as background.
      boolean inBackground = true;
      if (context == null) {
         return true;
      }

      ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
      // On Lollipop and later, any process with foreground importance whose package list contains
      // this app's package makes the result false.
      if (activityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
         if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
               if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                  for (String packageName : process.pkgList) {
                     if (packageName.equals(context.getPackageName())) {
                        inBackground = false;
                     }
                  }
               }
            }
         }
      } else {
         // On older versions, the package of the frontmost task's top activity is compared with
         // this app's package instead.
         List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
         if (tasks != null && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            inBackground = false;
         }
      }

      return inBackground;
   }

   public static int dpToPx(Context context, float dp) {
      // The cast truncates, e.g. 10.5dp at density 1.5 gives 15.75, returned as 15.
      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
      return (int)px;
   }

   public static ActivityUtils getInstance() {
      if (instance == null) {
         instance = new ActivityUtils();
      }

      return instance;
   }

   public static boolean isPortrait(Context context) {
      return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
   }

   public static boolean isLauncherOnTop(Context context) {
      List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService("activity")).getRunningTasks(1);
      // An empty task list returns false before get(0) is reached.
      return !tasks.isEmpty() && getLauncherPackages(context).contains(tasks.get(0).topActivity.getPackageName());
   }

   public final int getScreenWidth(Activity activity) {
      // getSize fills the shared Point in place, and the width is read back from it.
      activity.getWindowManager().getDefaultDisplay().getSize(this.screenSize);
      return this.screenSize.x;
   }
}
