/*
 * Launches two screens from a given context: a web page screen with a title and URL under the
 * extras key_title and key_url, or the login/register screen with a view state.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.activitys.WebViewActivity;

public final class IntentNavigator {

    public static void openWebView(Context context, String title, String url) {

        Intent intent = new Intent(context, WebViewActivity.class);

        intent.putExtra("key_title", title);

        intent.putExtra("key_url", url);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

    public static void openLoginRegister(Context context, int state) {

        Intent intent = new Intent(context, LoginRegisterActivity.class);

        // CLEAR_TOP reuses an existing login screen in the task and removes the activities above
        // it. Without NEW_TASK, the context must be one that can start activities directly.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(LoginRegisterActivity.VIEW_STATE_KEY, state);

        context.startActivity(intent);

    }

}
