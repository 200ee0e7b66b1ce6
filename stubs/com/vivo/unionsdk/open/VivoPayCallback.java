// Stand-in for vivo's sign-in and billing SDK, which is not rebuilt here: just what IAdapterImpl calls.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
	void onVivoPayResult(String transNo, boolean status, String msg);
}
