/*
 * Exposes Bouncy Castle's PKCS#12 key store under this package, adding nothing.
 */
package com.tellevik.security.cert;

public class JDKPKCS12KeyStore extends org.bouncycastle.jce.provider.JDKPKCS12KeyStore.BCPKCS12KeyStore {
}
