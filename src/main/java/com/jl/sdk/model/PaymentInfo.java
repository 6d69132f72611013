/*
 * Collects order fields in a Bundle keyed by the server's form names, so ApiClient.placeOrder can
 * send every entry without knowing what the fields are. Parceling writes that single Bundle and
 * the private constructor reads it back, which lets the object travel in an Intent extra. A setter
 * replaces any earlier value for the same key, and fields that are never set are left out of the
 * order.
 */
package com.jl.sdk.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值信息. 各项按服务器下单参数名保存, 经Intent的pay_info交给充值页面.
 */
public class PaymentInfo implements Parcelable {
    private final Bundle values;

    public PaymentInfo() {
        values = new Bundle();
    }

    /** 下单参数: 参数名 -> 值 */
    public Bundle getValues() {
        // Returns the live Bundle itself, so any change made through it also changes this object.
        return values;
    }

    public int getAppid() {
        // getInt returns 0 when appid was never set.
        return values.getInt("appid");
    }

    public void setAppid(int appid) {
        // appid is the only entry stored as an int; every other setter stores a string.
        values.putInt("appid", appid);
    }

    public String getAppKey() {
        return values.getString("appkey");
    }

    public void setAppKey(String appKey) {
        values.putString("appkey", appKey);
    }

    public void setBillno(String billno) {
        values.putString("billno", billno);
    }

    public void setAmount(String amount) {
        values.putString("amount", amount);
    }

    public void setSubject(String subject) {
        values.putString("subject", subject);
    }

    public void setExtrainfo(String extrainfo) {
        values.putString("extrainfo", extrainfo);
    }

    public void setRoleid(String roleid) {
        values.putString("roleid", roleid);
    }

    public void setRolename(String rolename) {
        values.putString("rolename", rolename);
    }

    public void setRolelevel(String rolelevel) {
        values.putString("rolelevel", rolelevel);
    }

    public void setServerid(String serverid) {
        values.putString("serverid", serverid);
    }

    public void setUid(String uid) {
        values.putString("uid", uid);
    }

    public void setAgent(String agent) {
        values.putString("agent", agent);
    }

    public void setIstest(String istest) {
        values.putString("istest", istest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    private PaymentInfo(Parcel in) {
        // Reads back the single Bundle that writeToParcel wrote, using this class's loader.
        values = in.readBundle(PaymentInfo.class.getClassLoader());
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
