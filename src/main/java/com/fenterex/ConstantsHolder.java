/*
 * Builds the fixed key strings that PreferenceHelper hands to its stored-value getters and
 * setters, covering the login account, password, uid, device ids and feature switches. Each public
 * key is decoded with UTF-8 from a matching byte array in the nested KeyBytes class when
 * ConstantsHolder is first initialized, so the keys are ordinary runtime strings rather than
 * compile-time constants. Every array holds only single-byte ASCII characters, so each key has
 * exactly as many characters as its array has bytes. Changing any array changes the key under
 * which a value is written, so anything saved under the old key is then read back under a
 * different one.
 */
package com.fenterex;

import java.nio.charset.StandardCharsets;

/**
 * Holds only static final keys. Callers reach them by field name, so a field's name and its
 * decoded text are independent, and renaming a field does not alter what is stored.
 */
public final class ConstantsHolder {
    /**
     * The first reference to KeyBytes here runs that class's static initializer, so every array is
     * filled before any key is decoded. Each key depends only on its own array, so the order of
     * these key fields does not matter.
     */
    public static final String keyLsDmpLog = new String(KeyBytes.lsDmpLogBytes, StandardCharsets.UTF_8);
    public static final String keyLsPayFrequency = new String(KeyBytes.lsPayFrequencyBytes, StandardCharsets.UTF_8);
    public static final String keyLinkPrefs = new String(KeyBytes.linkPrefsBytes, StandardCharsets.UTF_8);
    /**
     * Read and written by PreferenceHelper through setUserIdCard.
     */
    public static final String keyUserIdCard = new String(KeyBytes.userIdCardBytes, StandardCharsets.UTF_8);
    public static final String keyUserMoney = new String(KeyBytes.userMoneyBytes, StandardCharsets.UTF_8);
    public static final String keyLoginNickname = new String(KeyBytes.loginNicknameBytes, StandardCharsets.UTF_8);
    public static final String keyLoginAccount = new String(KeyBytes.loginAccountBytes, StandardCharsets.UTF_8);
    public static final String keyLoginUid = new String(KeyBytes.loginUidBytes, StandardCharsets.UTF_8);
    /**
     * PreferenceHelper never stores the raw password under this key, only the compressed form
     * produced by ZipString, and decompresses it again on read.
     */
    public static final String keyLoginPwd = new String(KeyBytes.loginPwdBytes, StandardCharsets.UTF_8);
    public static final String keyLoginGameName = new String(KeyBytes.loginGameNameBytes, StandardCharsets.UTF_8);
    public static final String keyLoginToken = new String(KeyBytes.loginTokenBytes, StandardCharsets.UTF_8);
    public static final String keyLoginCode = new String(KeyBytes.loginCodeBytes, StandardCharsets.UTF_8);
    public static final String keyLoginIsAuto = new String(KeyBytes.loginIsAutoBytes, StandardCharsets.UTF_8);
    public static final String keyLoginVerifyToken = new String(KeyBytes.loginVerifyTokenBytes, StandardCharsets.UTF_8);
    public static final String keyMyOnline = new String(KeyBytes.myOnlineBytes, StandardCharsets.UTF_8);
    public static final String keyGmSwitch = new String(KeyBytes.gmSwitchBytes, StandardCharsets.UTF_8);
    public static final String keyMoreSwitch = new String(KeyBytes.moreSwitchBytes, StandardCharsets.UTF_8);
    public static final String keyGiftSwitch = new String(KeyBytes.giftSwitchBytes, StandardCharsets.UTF_8);
    /**
     * Used only as a prefix: PreferenceHelper appends an underscore and the account name, so each
     * account gets its own entry rather than sharing this key.
     */
    public static final String keyLoginTime = new String(KeyBytes.loginTimeBytes, StandardCharsets.UTF_8);
    public static final String keyDevIm = new String(KeyBytes.devImBytes, StandardCharsets.UTF_8);
    public static final String keyDevMac = new String(KeyBytes.devMacBytes, StandardCharsets.UTF_8);
    public static final String keyDevImei = new String(KeyBytes.devImeiBytes, StandardCharsets.UTF_8);
    /**
     * Read by getDevOaid with an empty-string default when nothing has been stored.
     */
    public static final String keyDevOaid = new String(KeyBytes.devOaidBytes, StandardCharsets.UTF_8);
    public static final String keyFileMd5 = new String(KeyBytes.fileMd5Bytes, StandardCharsets.UTF_8);
    /**
     * Decoded from a different array than keyDevImei, so the two name separate entries.
     */
    public static final String keyDevImei2 = new String(KeyBytes.devImei2Bytes, StandardCharsets.UTF_8);
    public static final String keyLsDev = new String(KeyBytes.lsDevBytes, StandardCharsets.UTF_8);
    public static final String keyPartner = new String(KeyBytes.partnerBytes, StandardCharsets.UTF_8);
    public static final String keyLsAccounts = new String(KeyBytes.lsAccountsBytes, StandardCharsets.UTF_8);

    /**
     * Package-private holder of the raw bytes. Its arrays are read once to build the keys above.
     * The String constructor decodes into new storage, so a key does not change if its array is
     * modified after ConstantsHolder is initialized.
     */
    static final class KeyBytes {
        /**
         * Nine bytes, so keyMyOnline is nine characters long.
         */
        static final byte[] myOnlineBytes = new byte[]{
                (byte) 'm', (byte) 'y',
                (byte) '_', (byte) 'o',
                (byte) 'n', (byte) 'l',
                (byte) 'i', (byte) 'n',
                (byte) 'e'
        };

        /**
         * Sixteen bytes, the longest array here, giving a sixteen-character key.
         */
        static final byte[] lsPayFrequencyBytes = new byte[]{
                (byte) 'l', (byte) 's',
                (byte) '_', (byte) 'p',
                (byte) 'a', (byte) 'y',
                (byte) '_', (byte) 'f',
                (byte) 'r', (byte) 'e',
                (byte) 'q', (byte) 'u',
                (byte) 'e', (byte) 'n',
                (byte) 'c', (byte) 'y'
        };

        /**
         * Its six bytes equal the first six of devImeiBytes, but the decoded keys differ in length
         * (6 against 8), so they still name distinct entries.
         */
        static final byte[] devImBytes = new byte[]{
                (byte) 'd', (byte) 'e',
                (byte) 'v', (byte) '_',
                (byte) 'i', (byte) 'm'
        };

        static final byte[] gmSwitchBytes = new byte[]{
                (byte) 'g', (byte) 'm',
                (byte) '_', (byte) 's',
                (byte) 'w', (byte) 'i',
                (byte) 't', (byte) 'c',
                (byte) 'h'
        };

        static final byte[] userIdCardBytes = new byte[]{
                (byte) 'u', (byte) 's',
                (byte) 'e', (byte) 'r',
                (byte) '_', (byte) 'i',
                (byte) 'd', (byte) 'c',
                (byte) 'a', (byte) 'r',
                (byte) 'd'
        };

        /**
         * Eight bytes, one fewer than devImei2Bytes, which repeats these eight and adds one more.
         */
        static final byte[] devImeiBytes = new byte[]{
                (byte) 'd', (byte) 'e',
                (byte) 'v', (byte) '_',
                (byte) 'i', (byte) 'm',
                (byte) 'e', (byte) 'i'
        };

        static final byte[] loginTokenBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 't', (byte) 'o',
                (byte) 'k', (byte) 'e',
                (byte) 'n'
        };

        static final byte[] linkPrefsBytes = new byte[]{
                (byte) 'l', (byte) 'i',
                (byte) 'n', (byte) 'k',
                (byte) '_', (byte) 'p',
                (byte) 'r', (byte) 'e',
                (byte) 'f', (byte) 's'
        };

        static final byte[] giftSwitchBytes = new byte[]{
                (byte) 'g', (byte) 'i',
                (byte) 'f', (byte) 't',
                (byte) '_', (byte) 's',
                (byte) 'w', (byte) 'i',
                (byte) 't', (byte) 'c',
                (byte) 'h'
        };

        static final byte[] moreSwitchBytes = new byte[]{
                (byte) 'm', (byte) 'o',
                (byte) 'r', (byte) 'e',
                (byte) '_', (byte) 's',
                (byte) 'w', (byte) 'i',
                (byte) 't', (byte) 'c',
                (byte) 'h'
        };

        /**
         * Thirteen bytes, decoded into the key used by both setLoginAccount and getLoginAccount.
         */
        static final byte[] loginAccountBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'a', (byte) 'c',
                (byte) 'c', (byte) 'o',
                (byte) 'u', (byte) 'n',
                (byte) 't'
        };

        static final byte[] lsDevBytes = new byte[]{
                (byte) 'l', (byte) 's',
                (byte) '_', (byte) 'd',
                (byte) 'e', (byte) 'v'
        };

        static final byte[] userMoneyBytes = new byte[]{
                (byte) 'u', (byte) 's',
                (byte) 'e', (byte) 'r',
                (byte) '_', (byte) 'm',
                (byte) 'o', (byte) 'n',
                (byte) 'e', (byte) 'y'
        };

        static final byte[] fileMd5Bytes = new byte[]{
                (byte) 'f', (byte) 'i',
                (byte) 'l', (byte) 'e',
                (byte) '_', (byte) 'm',
                (byte) 'd', (byte) '5'
        };

        static final byte[] devMacBytes = new byte[]{
                (byte) 'd', (byte) 'e',
                (byte) 'v', (byte) '_',
                (byte) 'm', (byte) 'a',
                (byte) 'c'
        };

        static final byte[] lsDmpLogBytes = new byte[]{
                (byte) 'l', (byte) 's',
                (byte) '_', (byte) 'd',
                (byte) 'm', (byte) 'p',
                (byte) '_', (byte) 'l',
                (byte) 'o', (byte) 'g'
        };

        /**
         * Nine bytes. The key built from these holds the compressed password written by
         * setLoginPwd.
         */
        static final byte[] loginPwdBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'p', (byte) 'w',
                (byte) 'd'
        };

        static final byte[] loginGameNameBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'g', (byte) 'a',
                (byte) 'm', (byte) 'e',
                (byte) 'n', (byte) 'a',
                (byte) 'm', (byte) 'e'
        };

        static final byte[] loginNicknameBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'n', (byte) 'i',
                (byte) 'c', (byte) 'k',
                (byte) 'n', (byte) 'a',
                (byte) 'm', (byte) 'e'
        };

        static final byte[] devOaidBytes = new byte[]{
                (byte) 'd', (byte) 'e',
                (byte) 'v', (byte) '_',
                (byte) 'o', (byte) 'a',
                (byte) 'i', (byte) 'd'
        };

        /**
         * Nine bytes, decoded into the key used by setLoginUid and getLoginUid.
         */
        static final byte[] loginUidBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'u', (byte) 'i',
                (byte) 'd'
        };

        static final byte[] loginCodeBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'c', (byte) 'o',
                (byte) 'd', (byte) 'e'
        };

        static final byte[] loginIsAutoBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'i', (byte) 's',
                (byte) 'a', (byte) 'u',
                (byte) 'o', (byte) 't',
                (byte) 'o'
        };

        /**
         * Ten bytes. The decoded key is never stored alone: setLoginTime appends an underscore and
         * the account to it.
         */
        static final byte[] loginTimeBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 't', (byte) 'i',
                (byte) 'm', (byte) 'e'
        };

        /**
         * Nine bytes: the eight bytes of devImeiBytes plus one more, so the key is one character
         * longer than keyDevImei.
         */
        static final byte[] devImei2Bytes = new byte[]{
                (byte) 'd', (byte) 'e',
                (byte) 'v', (byte) '_',
                (byte) 'i', (byte) 'm',
                (byte) 'e', (byte) 'i',
                (byte) '2'
        };

        static final byte[] loginVerifyTokenBytes = new byte[]{
                (byte) 'l', (byte) 'o',
                (byte) 'g', (byte) 'i',
                (byte) 'n', (byte) '_',
                (byte) 'v', (byte) 'e',
                (byte) 'r', (byte) 'y',
                (byte) 'o', (byte) 'k',
                (byte) 'e', (byte) 'n'
        };

        static final byte[] lsAccountsBytes = new byte[]{
                (byte) 'l', (byte) 's',
                (byte) '_', (byte) 'a',
                (byte) 'c', (byte) 'c',
                (byte) 'o', (byte) 'u',
                (byte) 'n', (byte) 't',
                (byte) 's'
        };

        /**
         * Ten bytes, decoded into keyPartner. The field name differs in style from the other array
         * names, but only this array feeds that key.
         */
        static final byte[] partnerBytes = new byte[]{
                (byte) 'l', (byte) 's',
                (byte) '_', (byte) 'p',
                (byte) 'a', (byte) 'r',
                (byte) 't', (byte) 'n',
                (byte) 'e', (byte) 'r'
        };
    }
}
