/*
 * Checked exception that carries a message and, optionally, the underlying cause of a failure.
 */
package com.tellevik.security.crypt;

public class CryptException extends Exception {

    private static final long serialVersionUID = 3395726428960617051L;

    public CryptException(String msg) {

        super(msg);
    }

    public CryptException(String msg, Throwable cause) {

        super(msg, cause);
    }
}
