/*
 * Single callback that carries any result object back to the game.
 */
package com.galneza.common;

public interface ApiListenerInfo {
	void onSuccess(Object obj);
}
