/*
 * Builds a role-event JSON object step by step: Build's setters chain into one private JSONObject,
 * and build copies it into a new LSEventData through its text. Because each event is a copy, later
 * setter calls leave events already built unchanged, and one builder can yield several events.
 */
package com.fenterex.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A role event as the game reports it: the JSON object sent to the server, keyed by the lowercase
 * names of the Build setters.
 */
public class LSEventData extends JSONObject {

    public LSEventData(JSONObject data) throws JSONException {
        // Writing data out as text and parsing it back gives an object that shares nothing with
        // data.
        super(data.toString());
    }

    public static class Build {
        private final JSONObject data = new JSONObject();

        /**
         * Every setter goes through here: a repeated key overwrites the earlier value, a null
         * value removes the key, and a failed put is only printed, so the chain still goes on.
         */
        private Build put(String key, Object value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Build setEid(int eid) {
            return put("eid", eid);
        }

        public Build setDsid(String dsid) {
            return put("dsid", dsid);
        }

        public Build setDsname(String dsname) {
            return put("dsname", dsname);
        }

        public Build setDrid(String drid) {
            return put("drid", drid);
        }

        public Build setDrname(String drname) {
            return put("drname", drname);
        }

        /**
         * Level, balance and VIP are stored as strings, so the JSON holds them quoted even when
         * they are numbers.
         */
        public Build setDrlevel(String drlevel) {
            return put("drlevel", drlevel);
        }

        public Build setDrbalance(String drbalance) {
            return put("drbalance", drbalance);
        }

        public Build setDrvip(String drvip) {
            return put("drvip", drvip);
        }

        public Build setDcountry(String dcountry) {
            return put("dcountry", dcountry);
        }

        public Build setDparty(String dparty) {
            return put("dparty", dparty);
        }

        public Build setRolectime(String rolectime) {
            return put("rolectime", rolectime);
        }

        public Build setRolelevelmtime(String rolelevelmtime) {
            return put("rolelevelmtime", rolelevelmtime);
        }

        public LSEventData build() throws JSONException {
            return new LSEventData(data);
        }
    }
}
