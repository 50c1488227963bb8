/*
 * Decides whether calls into the Baidu action SDK may run. The SDK class must be loadable,
 * sdkEnabled must be set, the build must be a release and the device must fall in the rollout.
 * Rollout membership is derived once per device from a CRC32 of the device id modulo 100. It is
 * then saved to shared preferences and cached in a field, so later calls read the field or the
 * stored value instead of recomputing it.
 */
package com.fenterex;

import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.fenterex.lib.app.LSApplication;

import java.util.Random;
import java.util.zip.CRC32;

public class BaiduActionGate {
   /**
    * A value of 0 or below puts every device in the rollout without any bucketing.
    */
   public short rolloutPercent;
   public boolean sdkEnabled;
   private static final String logRegStartKey = BaiduActionGate.class.getName() + "_is_log_reg_Start";
   private int cachedBucket = 0;
   public boolean baiduAvailable;

   /**
    * The SDK class is looked up by name, so the gate reports it unavailable rather than failing
    * when the class is absent.
    */
   private BaiduActionGate() {
      try {
         Class.forName("com.baidu.mobads.action.BaiduAction");
         this.baiduAvailable = true;
      } catch (ClassNotFoundException e) {
         this.baiduAvailable = false;
      }

   }

   public static BaiduActionGate getInstance() {
      return BaiduActionGate.InstanceHolder.INSTANCE;
   }

   public final boolean isActive() {
      return this.baiduAvailable && this.sdkEnabled && SdkGlobals.isReleaseBuild && this.isInRollout();
   }

   public final void forwardPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
      if (this.isActive()) {
         BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   // Each device is bucketed once (1 = inside the rollout, 2 = outside) and the result is persisted.
   public final boolean isInRollout() {
      if (this.rolloutPercent > 0) {
         if (this.cachedBucket == 0) {
            // A stored 0 means no bucket has been decided yet. Otherwise it holds the 1 or 2
            // written by an earlier call.
            long bucket = LSApplication.getInstance().getSharedPreferences(ConstantsHolder.keyLinkPrefs, Context.MODE_PRIVATE).getInt(logRegStartKey, 0);
            if (bucket == 0L) {
               try {
                  CRC32 crc = new CRC32();
                  crc.update(DeviceUtil.getDeviceId(LSApplication.getInstance()).getBytes());
                  // Maps the device id to 0..99. If this throws, a random 0..99 is used instead;
                  // that value becomes stable only because the outcome is persisted.
                  bucket = crc.getValue() % 100L;
               } catch (Exception e) {
                  try {
                     bucket = new Random().nextInt(100);
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }

                  e.printStackTrace();
               }

               boolean enabled;
               // Example: rolloutPercent 30 and bucket 45 give enabled, stored as 1, while bucket
               // 12 gives disabled, stored as 2.
               if (bucket >= this.rolloutPercent) {
                  enabled = true;
               } else {
                  enabled = false;
               }

               this.cachedBucket = !enabled ? 2 : 1;
               // commit() writes synchronously, so the decision is on disk before the method
               // returns.
               LSApplication.getInstance().getSharedPreferences(ConstantsHolder.keyLinkPrefs, Context.MODE_PRIVATE).edit().putInt(logRegStartKey, this.cachedBucket).commit();
               return enabled;
            } else {
               this.cachedBucket = bucket == 1L ? 1 : 2;
               return bucket == 1L;
            }
         } else {
            return this.cachedBucket == 1;
         }
      } else {
         return true;
      }
   }

   /**
    * The holder defers creating the singleton until getInstance first touches it, and class
    * initialization creates it exactly once.
    */
   static final class InstanceHolder {
      private static final BaiduActionGate INSTANCE = new BaiduActionGate();
   }
}
