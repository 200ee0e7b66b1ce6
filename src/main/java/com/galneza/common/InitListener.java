/*
 * Receives a status text once set-up is done, "success" in the tests.
 */
package com.galneza.common;

public interface InitListener {
	void Success(String msg);
}
