/*
 * Each subclass is a holder whose fields are set once in its constructor and then only read
 * through getters. The base class has no fields, so a receiver tells the kind of action by its
 * subclass.
 */
package com.fenterex.lib.bean;

/**
 * An action the game logs through LSCore.logAction: a registration, a login, an order or a
 * payment.
 */
public class LSLogActionData {

    /**
     * Registration: the three strings are kept as given, with no null check, so any getter may
     * return null.
     */
    public static class Reg extends LSLogActionData {
        private final String method;
        private final String openId;
        private final String ext;

        public Reg(String method, String openId, String ext) {
            this.method = method;
            this.openId = openId;
            this.ext = ext;
        }

        public String getMethod() {
            return method;
        }

        public String getOpenId() {
            return openId;
        }

        public String getExt() {
            return ext;
        }
    }

    /**
     * Login: the same as Reg without the method.
     */
    public static class Login extends LSLogActionData {
        private final String openId;
        private final String ext;

        public Login(String openId, String ext) {
            this.openId = openId;
            this.ext = ext;
        }

        public String getOpenId() {
            return openId;
        }

        public String getExt() {
            return ext;
        }
    }

    /**
     * Order: only an int amount, so zero and negative values pass through unchecked.
     */
    public static class Order extends LSLogActionData {
        private final int payAmount;

        public Order(int payAmount) {
            this.payAmount = payAmount;
        }

        public int getPayAmount() {
            return payAmount;
        }
    }

    /**
     * Payment: an amount plus the channel name, whose getter keeps the field's underscore
     * spelling, getPay_channel.
     */
    public static class Pay extends LSLogActionData {
        private final int payAmount;
        private final String pay_channel;

        public Pay(int payAmount, String pay_channel) {
            this.payAmount = payAmount;
            this.pay_channel = pay_channel;
        }

        public int getPayAmount() {
            return payAmount;
        }

        public String getPay_channel() {
            return pay_channel;
        }
    }
}
