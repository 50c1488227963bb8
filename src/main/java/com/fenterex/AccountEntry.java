/*
 * Plain holder for one saved login, with a getter and setter per field. AccountStore reads and
 * writes it under the JSON keys account, pwd, phone, appname, uid and time.
 */
package com.fenterex;

/** A saved login. */
public class AccountEntry {
    private String account;
    private String password;
    private String phone;
    private String appname;
    private String uid;
    /**
     * Epoch milliseconds. AccountStore.addAccount overwrites it on every save. Entries read
     * without a time key get 0.
     */
    private long loginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
