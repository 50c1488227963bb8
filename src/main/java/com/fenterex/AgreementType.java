package com.fenterex;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.init.GameData;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's web pages and the init config's names. The pages start on the gamedata host and the
 * init config's h5 entries replace them (ConfigLoader). ProgressWebView tests url.contains(page),
 * so no page may be null or "".
 */
public final class AgreementType {
    private static final String host = GameData.get(CoreData.getInstance().getContext()).getProperty("host");

    public static String LOG = "";
    /** The key tracked when the privacy window is accepted. */
    public static String PRIVACY = "privacy";
    public static String PRIVACY_POLICY = page(ApiConstants.staticPrefix, ApiConstants.privacyPath + ApiConstants.htmlSuffix);
    public static String USER_AGREEMENT = page(ApiConstants.staticPrefix, ApiConstants.serverDescPath + ApiConstants.htmlSuffix);
    /** The user centre (the float menu's first tab). */
    public static String loginRedirectUrl = page(ApiConstants.mPrefix, ApiConstants.myIndexPath);
    /** The third-party list is part of the privacy policy. */
    public static String thirdPartyUrl = PRIVACY_POLICY;
    public static String forgetPwd = page(ApiConstants.mPrefix, ApiConstants.forgetPwdPath);
    public static String help = page(ApiConstants.mPrefix, ApiConstants.myHelpPath);
    public static String login = "";
    public static String event = "";
    public static String quit = "";
    public static String order = "";
    public static String reg = "";
    public static String partner = "";
    public static String isBindPhone = "";
    public static String serverList = "";
    public static final Map<String, String> noticeMap = new HashMap<>();

    /** A page on the gamedata host under the given host prefix. */
    static String page(String hostPrefix, String path) {
        return ApiConstants.httpPrefix + hostPrefix + host + path;
    }
}
