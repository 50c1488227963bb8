package com.fenterex;

/** The float menu's gift and more pages, on the gamedata host. */
public final class UrlConfig {
    public static String giftUrl = AgreementType.page(ApiConstants.mPrefix, ApiConstants.giftIndexPath);
    public static String moreUrl = AgreementType.page(ApiConstants.mPrefix, ApiConstants.moreIndexPath);
}
