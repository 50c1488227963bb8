package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

public final class LoginPanel {
   public LoginRegisterActivity activity;
   /**
    * Created on the first failed code check and reused afterwards.
    */
   ShakeAnimationSet shakeAnimation;
   public LoginForm form;

   public LoginPanel(LoginRegisterActivity activity) {
      this.activity = activity;
   }
}
