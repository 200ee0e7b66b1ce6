/*
 * Order details the game passes to pay; the tests send amount "6.50" and expect 650 at the
 * channel, "6.50" unchanged at the tracker, and billNo as its order_id.
 */
package com.galneza.pay;

public class SjyxPaymentInfo {
	private String appId;
	private String amount;
	private String productname;
	private String billNo;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
}
