/*
 * Holds one order as plain mutable fields, each with a getter and setter and no checks.
 * BasePlatform.pay sends every field but dosn to the server, then stores the reply's dosn on this
 * same object before the platform's pay runs.
 */
package com.fenterex.lib.model.order;

/**
 * An order as the game gives it (money in fen); dosn is the server's order number, set once the
 * server has created the order.
 */
public class LSOrder {
    /**
     * BasePlatform.pay sends this under dsnKey, not under a key named doid.
     */
    private String doid;
    private String dsid;
    private String dsname;
    private String drid;
    private String drname;
    private String dext;
    private String dpid;
    private String dpname;
    private String dpdesc;
    private int dradio;
    /**
     * Money in fen, sent as decimal text: 600 fen, six yuan, goes out as "600".
     */
    private int dmoney;
    /**
     * An unset level stays 0 and reaches the server as "0".
     */
    private int drLevel;
    /**
     * Null until an order reply succeeds; a failed reply leaves it unchanged, so a reused order
     * keeps its old number.
     */
    private String dosn;

    public String getDoid() {
        return doid;
    }

    public void setDoid(String doid) {
        this.doid = doid;
    }

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getDsname() {
        return dsname;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public String getDrid() {
        return drid;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }

    public String getDrname() {
        return drname;
    }

    public void setDrname(String drname) {
        this.drname = drname;
    }

    public String getDext() {
        return dext;
    }

    public void setDext(String dext) {
        this.dext = dext;
    }

    public String getDpid() {
        return dpid;
    }

    public void setDpid(String dpid) {
        this.dpid = dpid;
    }

    public String getDpname() {
        return dpname;
    }

    public void setDpname(String dpname) {
        this.dpname = dpname;
    }

    public String getDpdesc() {
        return dpdesc;
    }

    public void setDpdesc(String dpdesc) {
        this.dpdesc = dpdesc;
    }

    public int getDradio() {
        return dradio;
    }

    public void setDradio(int dradio) {
        this.dradio = dradio;
    }

    public int getDmoney() {
        return dmoney;
    }

    public void setDmoney(int dmoney) {
        this.dmoney = dmoney;
    }

    public int getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(int drLevel) {
        this.drLevel = drLevel;
    }

    public String getDosn() {
        return dosn;
    }

    public void setDosn(String dosn) {
        this.dosn = dosn;
    }

    @Override
    public String toString() {
        // Prints every field, dosn second; string concatenation shows an unset string as null.
        return "LSOrder{doid=" + doid + ", dosn=" + dosn + ", dmoney=" + dmoney + ", dradio=" + dradio
                + ", dsid=" + dsid + ", dsname=" + dsname + ", drid=" + drid + ", drname=" + drname
                + ", drLevel=" + drLevel + ", dext=" + dext + ", dpid=" + dpid + ", dpname=" + dpname
                + ", dpdesc=" + dpdesc + "}";
    }
}
