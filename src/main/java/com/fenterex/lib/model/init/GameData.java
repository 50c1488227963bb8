/*
 * Loads the game's configuration once from the "gamedata" properties file and keeps it as a
 * process-wide singleton. The first call to get reads each known key, converts flag keys with
 * Integer.parseInt and passes appid, appkey and pfc through ZipString.zipString2Json. It then
 * stores the object in the static field and hands it to CoreData; later calls return that same
 * instance without reading the file again. Values live in public fields with matching getters and
 * setters, and getProperty gives raw access to any key in the loaded file.
 */
package com.fenterex.lib.model.init;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ZipString;
import com.fenterex.PropertiesLoader;

import java.util.Properties;

public class GameData {

    /**
     * Cached instance; once it is set, get ignores its Context argument and returns it.
     */
    private static GameData gameData;
    /**
     * Raw file contents. The constructor is private and get is the only caller, so this is set on
     * every instance before it is returned.
     */
    private Properties properties = null;
    /**
     * The initial 0 is replaced in get, which uses 1 when the key is missing.
     */
    public int usesdk = 0;
    public String appid = "";
    public String appkey = "";
    public String refer = "";
    public int isSplashShow = 0;//是否显示闪屏
    /**
     * get overwrites this from the key useSDKExit, default 1, through setUseSQExit.
     */
    public int useSDKExit = 1;
    public int usePlatformExit = 0;

    private GameData() {
        super();
    }
    public static GameData get(@NonNull Context ctx) {
        if (gameData == null) {
            Properties properties = PropertiesLoader.loadProperties(ctx.getApplicationContext(), "gamedata");
            if (properties == null) {
                // A missing file makes get throw and leaves the cache null, so the next call tries
                // to load again.
                throw new NullPointerException("The gamedata file was not found");
            }
            gameData = new GameData();
            gameData.properties = properties;

            // Numeric keys go through Integer.parseInt, so a value that is not a plain integer
            // throws NumberFormatException out of get. Defaults apply only when the key is absent.
            gameData.setUsesdk(Integer.parseInt(properties.getProperty("usesdk", "1")));
            // Encoded entries are decoded only when present. A missing appid or appkey becomes an
            // empty string, while a missing pfc further down stays null.
            gameData.setAppid(properties.getProperty("appid") != null ? ZipString.zipString2Json(properties.getProperty("appid")) : "");
            gameData.setAppkey(properties.getProperty("appkey") != null ? ZipString.zipString2Json(properties.getProperty("appkey")) : "");
            // Only refer is trimmed; an absent key falls back to the literal default before
            // trimming.
            gameData.setRefer(properties.getProperty("refer", "1.1.1.1").trim());
            // These string keys have no default, so absent ones leave their field null.
            gameData.setMerchantId(properties.getProperty("merchantId"));
            gameData.setServerSeqNum(properties.getProperty("serverSeqNum"));
            gameData.setGameId(properties.getProperty("gameId"));
            gameData.setServerId(properties.getProperty("serverId"));
            gameData.setRate(properties.getProperty("rate"));
            gameData.setGameName(properties.getProperty("gameName"));
            gameData.setChannel(properties.getProperty("channel"));
            gameData.setLandScape(Integer.parseInt(properties.getProperty("isLandScape", "0")));
            gameData.setIsFixed(Integer.parseInt(properties.getProperty("isFixed", "1")));
            gameData.setIsTencentPayTest(Integer.parseInt(properties.getProperty("isTencentPayTest", "0")));
            // The logDebug key goes through setDebug, which writes the logDebug field.
            gameData.setDebug(Integer.parseInt(properties.getProperty("logDebug", "0")));
            gameData.setUcDebug(Integer.parseInt(properties.getProperty("ucDebug", "0")));
            gameData.setWxAppid(properties.getProperty("wxAppid"));
            gameData.setWxAppkey(properties.getProperty("wxAppkey"));
            gameData.setIsSplashShow(Integer.parseInt(properties.getProperty("isSplashShow", "0")));
			gameData.setUsePlatformExit(Integer.parseInt(properties.getProperty("usePlatformExit","0")));
            // The useSDKExit key is stored through setUseSQExit into useSDKExit.
            gameData.setUseSQExit(Integer.parseInt(properties.getProperty("useSDKExit", "1")));
            gameData.setPfc(properties.getProperty("pfc") != null ? ZipString.zipString2Json(properties.getProperty("pfc")) : null);

            // Registered with CoreData only after every field is filled, so CoreData never
            // receives a half-built object.
            CoreData.getInstance().setGameData(gameData);
        }
        return gameData;
    }

    /**
     * Reads straight from the loaded file, so it also returns keys that have no field, and null
     * for an absent key.
     */
    public String getProperty(String key){
        return properties.getProperty(key);
    }
    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getServerSeqNum() {
        return serverSeqNum;
    }

    public void setServerSeqNum(String serverSeqNum) {
        this.serverSeqNum = serverSeqNum;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getUsesdk() {
        return usesdk;
    }

    public void setUsesdk(int usesdk) {
        this.usesdk = usesdk;
    }

    public int getLandScape() {
        return landScape;
    }

    public void setLandScape(int landScape) {
        this.landScape = landScape;
    }

    public int getIsTencentPayTest() {
        return this.isTencentPayTest;
    }

    public void setIsTencentPayTest(int isTencentPayTest) {
        this.isTencentPayTest = isTencentPayTest;
    }

    public int getDebug() {
        return logDebug;
    }

    public void setDebug(int debug) {
        this.logDebug = debug;
    }


    public int getUcDebug() {
        return ucDebug;
    }

    public void setUcDebug(int ucDebug) {
        this.ucDebug = ucDebug;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public String getWxAppkey() {
        return wxAppkey;
    }

    public void setWxAppkey(String wxAppkey) {
        this.wxAppkey = wxAppkey;
    }

    public String getPfc() {
        return pfc;
    }

    public void setPfc(String pfc) {
        this.pfc = pfc;
    }

    public int getIsFixed() {
        return isFixed;
    }

    public void setIsFixed(int isFixed) {
        this.isFixed = isFixed;
    }

    /**
     * Same lookup as getProperty(key), but returns defaultValue when the key is absent.
     */
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public int getIsSplashShow() {
        return isSplashShow;
    }

    public void setIsSplashShow(int isSplashShow) {
        this.isSplashShow = isSplashShow;
    }

	public int getUsePlatformExit() {
        return usePlatformExit;
    }

    public void setUsePlatformExit(int usePlatformExit) {
        this.usePlatformExit = usePlatformExit;
    }

    public void setUseSQExit(int sqExit) { useSDKExit = sqExit;}

    public int getUseSQExit() { return useSDKExit;}

    /**
     * Public fields and setters allow changes after loading. Such changes do not reach the loaded
     * Properties, so getProperty still returns the file's value.
     */
    public String merchantId;//商户号
    public String serverSeqNum;//服务器编号
    public String gameId;//游戏ID
    public String serverId;//服务器ID
    public String rate;//游戏币兑换比例
    public String gameName;//游戏名称
    public String channel;//渠道号
    public int landScape = 0;//游戏方向
    public int isFixed;
    public int isTencentPayTest = 0;//是否是腾讯支付的测试环境
    public int logDebug = 0;
    public int ucDebug = 0;
    public String wxAppid;
    public String wxAppkey;
    public String pfc;
}
