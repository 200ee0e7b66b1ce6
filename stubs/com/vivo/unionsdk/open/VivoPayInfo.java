// Stand-in for vivo's sign-in and billing SDK, which is not rebuilt here: just what IAdapterImpl calls.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
	private final String productName, productDesc, productPrice, accessKey, appId, orderNumber, openId;

	public VivoPayInfo(String productName, String productDesc, String productPrice, String accessKey, String appId,
			String orderNumber, String openId) {
		this.productName = productName;
		this.productDesc = productDesc;
		this.productPrice = productPrice;
		this.accessKey = accessKey;
		this.appId = appId;
		this.orderNumber = orderNumber;
		this.openId = openId;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
