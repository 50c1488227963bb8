/*
 * Holds a partner login token plus a map of extra fields that is turned into JSON. The shorter
 * constructors chain to the full one, so ppi defaults to 3 and p_age to 0. put returns the bean so
 * calls can be chained before toJson. Only the map is serialized; the token stays outside the JSON
 * and is read through getPtoken.
 */
package com.fenterex.lib.bean;

import android.support.annotation.NonNull;

import java.util.HashMap;

import org.json.JSONObject;

public class PartnerLoginBean {
    private final String ptoken;
    private final HashMap<String, Object> pdata = new HashMap<>();

    public PartnerLoginBean(@NonNull String ptoken) {
        this(ptoken, 3);
    }

    public PartnerLoginBean(@NonNull String ptoken, int ppi) {
        this(ptoken, ppi, 0);
    }

    public PartnerLoginBean(@NonNull String ptoken, int ppi, int p_age) {
        pdata.put("ppi", ppi);
        pdata.put("p_age", p_age);

        this.ptoken = ptoken;
    }

    public Object get(String key) {
        return pdata.get(key);
    }

    public String getPtoken() {
        return ptoken;
    }

    public PartnerLoginBean put(String key, Object value) {
        pdata.put(key, value);
        return this;
    }

    public String toJson() {
        return new JSONObject(pdata).toString();
    }
}
