/*
 * Modal dialog asking the user to accept terms, with a web view and agree/disagree buttons.
 * onCreate inflates the layout by resource name. It turns the agreement and privacy titles inside
 * the tips text into underlined clickable spans that load pages into the web view. It also exposes
 * a JS bridge named "mengyou" that lets the page show, close or lock the dialog. Agree or disagree
 * reports the choice to the callback and dismisses; Back walks the web history first.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.fenterex.lib.views.weidgets.ProgressWebView;

/**协议提示框*/
final public class ProtocolDialog extends Dialog implements View.OnClickListener {
  /**
   * Called without a null check in onClick, so it must be non-null.
   */
  private ProtocolCallback callback;

  private View contentView;
  private ProgressWebView webView;
  private TextView agreeView;
  private TextView disagreeView;
  private TextView tipsView;
  /**
   * Last page loaded through loadUrl; a repeated request for the same page is skipped by comparing
   * against it.
   */
  private String url;

  public ProtocolDialog(Context context, ProtocolCallback callback) {
    super(context, ResourceHelper.getIdentifier(context, "style", "LSNoTitleActivityDialog"));
    this.callback = callback;
  }

  @Override
  public void onBackPressed() {
    // Back moves through the web history first and only falls back to normal dialog handling at
    // its start.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    contentView = inflater.inflate(ResourceHelper.getIdentifier(getContext(), "layout",
        "ls_protocol_dialog"), null, false);
    webView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id",
        "ls_webview"));
    agreeView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id",
        "ls_tv_agree"));
    agreeView.setOnClickListener(this);
    disagreeView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id",
        "ls_tv_disagree"));
    disagreeView.setOnClickListener(this);
    tipsView = contentView.findViewById(ResourceHelper.getIdentifier(getContext(), "id",
        "ls_tv_protocol_tips"));
    TextView textView = tipsView;
    String tips =
        textView.getResources().getString(ResourceHelper.getIdentifier(textView.getContext(),
            "string",
            "ls_protocol_view_tips"));
    SpannableString spannableString = new SpannableString(tips);
    String agreementTitle = textView.getResources().getString(
        ResourceHelper.getIdentifier(textView.getContext(), "string", "ls_service_agreement"));
    // setSpan needs a valid range, so the tips text must contain the agreement title; the same
    // holds for the privacy title below.
    int startIndex = tips.indexOf(agreementTitle);
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        loadUrl(AgreementType.USER_AGREEMENT);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ResourceHelper.getColor(getContext(), "ls_text_gray"));
        // A transparent background, together with the transparent highlight color below, keeps a
        // pressed link from being shaded.
        ds.bgColor = Color.TRANSPARENT;
        ds.setUnderlineText(true);
      }
    },
        startIndex, startIndex + agreementTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    String privacyTitle =
        textView.getResources().getString(ResourceHelper.getIdentifier(textView.getContext(),
            "string",
            "ls_privacy_policy"));
    startIndex = tips.indexOf(privacyTitle);
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        loadUrl(AgreementType.PRIVACY_POLICY);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ResourceHelper.getColor(getContext(), "ls_text_gray"));
        ds.bgColor = Color.TRANSPARENT;
        ds.setUnderlineText(true);
      }
    },
        startIndex, startIndex + privacyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(spannableString);
    // Without LinkMovementMethod, the clickable spans would not react to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setHighlightColor(Color.TRANSPARENT);
    if (webView != null) {
      webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      webView.getSettings().setUseWideViewPort(false);
      JsBridge jsBridge = new JsBridge(webView, new JsBridge.JsBridgeCallback() {
        @Override
        public void onShow() {
          if (!isShowing()) {
            show();
          }
        }

        @Override
        public void onClose() {
          if (isShowing()) {
            dismiss();
          }
        }

        @Override
        public void onCancelableChanged(int state) {
          // State 1 makes the dialog non-cancelable; any other value makes it cancelable again.
          setCancelable(state != 1);
        }
      });
      webView.addJavascriptInterface(jsBridge, "mengyou");
      webView.setPageStateListener(new ProgressWebView.PageStateListener() {
        @Override
        public void onPageLoaded() {

        }

        @Override
        public void onTitleReceived(String title) {

        }

        @Override
        public void onCloseRequested() {
          // A close request from the page dismisses without calling the callback, so no result is
          // reported.
          dismiss();
        }

        @Override
        public void onBlankPage() {

        }

        @Override
        public void onPayRedirect() {

        }
      });
    }
    // Loads the recorded page after a 50 ms delay, but only when one was set.
    if (!TextUtils.isEmpty(url)) {
      webView.loadUrlWithDelay(url, 50, false);
    }
    setContentView(contentView);
    // Outside taps never dismiss the dialog.
    setCanceledOnTouchOutside(false);
    if (getWindow() != null) {
      // Width fixed at 350 dp converted to pixels; height wraps the content.
      getWindow().setLayout(ActivityUtils.dpToPx(getContext(), 350), WindowManager.LayoutParams.WRAP_CONTENT);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == agreeView) {
      callback.onResult(true);
      dismiss();
    } else if (v == disagreeView) {
      callback.onResult(false);
      dismiss();
    }
  }

  /**加载网址*/
  public void loadUrl(String pageUrl) {
    // Does nothing before onCreate has created the web view, for an empty url, or for the page
    // already loaded; url is updated only when a load is issued.
    if (webView != null && !TextUtils.isEmpty(pageUrl) && !pageUrl.equals(url)) {
      webView.setNeedClearHistory(true);
      webView.loadUrlWithDelay(pageUrl, 0, false);
      url = pageUrl;
    }
  }

  public interface ProtocolCallback {
    void onResult(boolean agree);
  }
}
