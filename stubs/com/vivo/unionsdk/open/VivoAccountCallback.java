// Stand-in for vivo's sign-in and billing SDK, which is not rebuilt here: just what IAdapterImpl calls.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
	void onVivoAccountLogin(String userName, String openid, String authToken);
	void onVivoAccountLoginCancel();
	void onVivoAccountLogout(int requestCode);
}
