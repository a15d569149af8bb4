/*
 * Plain Java bean with a getter and a setter per field, so it can be filled field by field or
 * built all at once. The full constructor takes its values in an order that differs from the field
 * declarations: orderid, stime, etime, ridingtime, orderno, vid, amount, mile, paystatus. Callers
 * must follow that order, because swapping two Strings or two doubles still compiles and silently
 * fills the wrong fields.
 */
package com.evledor.trip.model;

import java.io.Serializable;

public class MyTripBean implements Serializable {

    private String orderid;
    private String orderno;
    private String stime;
    private String etime;
    private String vid;
    private int ridingtime;
    private double amount;
    private double mile;
    private int paystatus;

    /**
     * Leaves every field at its Java default: null Strings and zero numbers.
     */
    public MyTripBean() {
    }

    /**
     * Example: new MyTripBean(id, start, end, 30, no, v, 5.0, 2.1, 1) gives ridingtime 30, amount
     * 5.0, mile 2.1 and paystatus 1.
     */
    public MyTripBean(String orderid, String stime, String etime, int ridingtime, String orderno, String vid, double amount, double mile, int paystatus) {
        this.orderid = orderid;
        this.stime = stime;
        this.etime = etime;
        this.ridingtime = ridingtime;
        this.orderno = orderno;
        this.vid = vid;
        this.amount = amount;
        this.mile = mile;
        this.paystatus = paystatus;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getRidingtime() {
        return ridingtime;
    }

    public void setRidingtime(int ridingtime) {
        this.ridingtime = ridingtime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getMile() {
        return mile;
    }

    public void setMile(double mile) {
        this.mile = mile;
    }

    public int getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(int paystatus) {
        this.paystatus = paystatus;
    }
}
