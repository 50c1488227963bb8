package com.fenterex;

import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPanel$1 implements Callback {
   final LoginPanel panel;
   final CodeEditView codeView;
   final TextView messageView;

   public LoginPanel$1(LoginPanel panel, CodeEditView codeView, TextView messageView) {
      this.panel = panel;
      this.codeView = codeView;
      this.messageView = messageView;
   }

   @Override
   public final void callback(String response) {
      try {
         JSONObject json = new JSONObject(response);
         // A missing code reads as -1 and counts as failure. On failure the code is cleared, the
         // layout shakes and the server msg is shown. Code 0 needs no action here.
         if (json.optInt("code", -1) != 0) {
            this.codeView.clear();
            if (this.panel.shakeAnimation == null) {
               this.panel.shakeAnimation = new ShakeAnimationSet();
            }

            this.panel.activity.contentLayout.startAnimation(this.panel.shakeAnimation);
            this.messageView.setText(json.optString("msg"));
         }
      } catch (JSONException e) {
         // A malformed response is only logged; the user sees no message.
         e.printStackTrace();
      }

   }
}
