/*
 * Sends the phone number and SMS code to the phone registration endpoint and routes the reply. A
 * successful login goes on into the game. Any other reply goes to RegisterCallback, which clears
 * the code field, shakes the activity's content layout and shows the server's message. The shake
 * animation is built on the first refusal and kept on the panel for reuse.
 */
package com.fenterex;

import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public final class LoginPanel {
   public LoginRegisterActivity activity;
   /**
    * Stays null until RegisterCallback handles the first refused code.
    */
   ShakeAnimationSet shakeAnimation;
   public LoginForm form;
   public QADialog qaDialog;

   public LoginPanel(LoginRegisterActivity activity) {
      this.activity = activity;
   }

   /**
    * Logs in (or registers) with the phone and the SMS code; a refused code is shown by
    * RegisterCallback, a login closes the screen.
    */
   public void register(CodeEditView codeView, TextView errorView, String phone, String code) {
      // Built before the request so the anonymous callback can hand every non-login reply to it.
      final RegisterCallback refused = new RegisterCallback(this, codeView, errorView);
      HashMap<String, String> params = new HashMap<>();
      params.put(ApiConstants.phoneKey, phone);
      params.put(ApiConstants.codeKey, code);
      BindNetwork.request(activity, ApiConstants.phoneRegPath, params, new Callback() {
         @Override
         public void callback(String response) {
            if (LoginResultChecker.isLoginSuccess(activity, response, null, null, false)) {
               LoginManager.getInstance().enterGame(activity, activity);
            } else {
               refused.callback(response);
            }
         }
      });
   }

   static final class RegisterCallback implements Callback {
      final LoginPanel panel;
      final CodeEditView codeView;
      final TextView messageView;

      public RegisterCallback(LoginPanel panel, CodeEditView codeView, TextView messageView) {
         this.panel = panel;
         this.codeView = codeView;
         this.messageView = messageView;
      }

      @Override
      public final void callback(String response) {
         try {
            JSONObject json = new JSONObject(response);
            // A missing code counts as -1, so only an explicit 0 leaves the code field and message
            // untouched.
            if (json.optInt("code", -1) != 0) {
               this.codeView.clear();
               if (this.panel.shakeAnimation == null) {
                  this.panel.shakeAnimation = new ShakeAnimationSet();
               }

               this.panel.activity.contentLayout.startAnimation(this.panel.shakeAnimation);
               this.messageView.setText(json.optString("msg"));
            }
         } catch (JSONException e) {
            // An unparseable reply is only logged, and nothing on screen changes.
            e.printStackTrace();
         }

      }
   }
}
