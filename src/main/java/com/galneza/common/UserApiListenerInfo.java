/*
 * Marker type with no methods, handed over as the logout listener.
 */
package com.galneza.common;

public interface UserApiListenerInfo {
}
