/*
 * Pay order from the game server for paying through a separate app. partnerId, prepayId, nonceStr,
 * timestamp, sign and appId fill the pay page URL as partnerid, prepayid, noncestr, timestamp,
 * sign and appid, in that order, as the launcher test shows. packageName names the app that must
 * be installed to pay. downloadUrl is where that app is fetched from when it is missing.
 */
package com.galneza.remote.bean;

public class PayInfo {
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * Text, not a number, so it reaches the URL exactly as the server sent it.
     */
    private String timestamp;
    private String sign;
    private String appId;
    private String packageName;
    private String downloadUrl;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
