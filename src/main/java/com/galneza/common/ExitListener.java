/*
 * Marker type with no methods, passed to exit; it may be null.
 */
package com.galneza.common;

public interface ExitListener {
}
