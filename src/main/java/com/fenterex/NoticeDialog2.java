/*
 * Shows a web page in a dialog that scales in, and lets the page drive the dialog through a
 * JavaScript bridge named "mengyou". Through the bridge the page can close the dialog, ask for it
 * to be shown and toggle whether it can be cancelled. When disableCancel has been called and
 * closeOnFinish is set, a close from the page also records the privacy agreement click and marks
 * privacy as accepted, once. A url set before onCreate is loaded there, and destroyWebView removes
 * the bridge and destroys the view.
 */
package com.fenterex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public final class NoticeDialog2 extends Dialog {
   public View contentView;
   /**
    * With autoShow set, the page's first show request is swallowed by setting dismissRequested,
    * and only later requests show the dialog.
    */
   public boolean autoShow = false;
   public boolean dismissRequested = false;
   boolean privacyAcceptEnabled = false;
   public String url;
   public boolean closeOnFinish = false;
   private ProgressWebView webView;

   public NoticeDialog2(Context context) {
      super(context, ResourceHelper.getIdentifier(context, "style", "LSNoTitleActivityDialog"));
   }

   @Override
   public final void onBackPressed() {
      // Back first steps through the page's history, and the dialog closes only when there is
      // nothing left to go back to.
      if (this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
      } else {
         super.onBackPressed();
      }

   }

   @Override
   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.contentView = LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getIdentifier(this.getContext(), "layout", "ls_notice_tp_dialog"), null, false);
      this.webView = this.contentView.findViewById(ResourceHelper.getIdentifier(this.getContext(), "id", "ls_notice_webview"));
      if (this.webView != null) {
         this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
         this.webView.addJavascriptInterface(new JsBridge(this.webView, new JsBridge.JsBridgeCallback() {
            @Override
            public final void onClose() {
               if (NoticeDialog2.this.privacyAcceptEnabled && NoticeDialog2.this.closeOnFinish) {
                  // closeOnFinish is reset, so the agreement is recorded only once each time it is
                  // set.
                  NoticeDialog2.this.closeOnFinish = false;
                  ClickTracker.track(CoreData.getInstance().getContext(), AgreementType.PRIVACY);
                  SdkGlobals.privacyAccepted = true;
               }

               NoticeDialog2.this.dismiss();
            }

            @Override
            public final void onShow() {
               if (NoticeDialog2.this.autoShow && !NoticeDialog2.this.dismissRequested) {
                  NoticeDialog2.this.dismissRequested = true;
               } else {
                  NoticeDialog2.this.show();
               }
            }

            @Override
            public final void onCancelableChanged(int state) {
               // State 1 makes the dialog non-cancellable, and any other value makes it
               // cancellable.
               NoticeDialog2.this.setCancelable(state != 1);
            }
         }), "mengyou");
         this.webView.setPageStateListener(new ProgressWebView.PageStateListener() {
            @Override
            public final void onCloseRequested() {
               NoticeDialog2.this.dismiss();
            }

            @Override
            public final void onTitleReceived(String title) {
            }

            @Override
            public final void onBlankPage() {
            }

            @Override
            public final void onPayRedirect() {
            }

            @Override
            public final void onPageLoaded() {
            }
         });
      }

      // loadUrl does nothing without a web view, so url is loaded here only if the layout
      // contained one.
      if (!TextUtils.isEmpty(this.url)) {
         this.loadUrl(this.url);
      }

      this.setContentView(this.contentView);
      // Touching outside never dismisses the dialog, even while it is cancellable.
      this.setCanceledOnTouchOutside(false);
   }

   @Override
   public final void show() {
      super.show();
      AnimatorSet animatorSet = new AnimatorSet();
      // Both axes grow from 10% through 50% to full size over 700 ms, starting right after
      // super.show() attaches the window.
      animatorSet.playTogether(ObjectAnimator.ofFloat(this.contentView, "scaleX", new float[]{0.1F, 0.5F, 1.0F}).setDuration(700L), ObjectAnimator.ofFloat(this.contentView, "scaleY", new float[]{0.1F, 0.5F, 1.0F}).setDuration(700L));
      animatorSet.start();
   }

   public final void destroyWebView() {
      if (this.webView != null) {
         // The bridge is removed under the same name it was registered with in onCreate.
         this.webView.removeJavascriptInterface("mengyou");
         this.webView.destroy();
      }

   }

   public final void disableCancel() {
      // Besides blocking cancel, this enables the privacy-accept path in onClose().
      this.privacyAcceptEnabled = true;
      this.setCancelable(false);
   }

   public final void loadUrl(String newUrl) {
      if (this.webView != null && !TextUtils.isEmpty(newUrl)) {
         // url is updated only when the load actually happens, so an empty url or a missing view
         // leaves the old value in place.
         this.url = newUrl;
         this.webView.setNeedClearHistory(true);
         this.webView.loadUrlWithDelay(newUrl, 0, false);
      }

   }
}
