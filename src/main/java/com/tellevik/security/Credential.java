/*
 * Marker type for serializable credentials; it declares no methods.
 */
package com.tellevik.security;

import java.io.Serializable;

public interface Credential extends Serializable {
}
