package net.taldano.highway.model;

/** The backend's answer to createOrder: the fields of a WeChat PayReq. */
public class WXCodeResp {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
