/*
 * Exposes Bouncy Castle's X.509 certificate factory under this package, adding nothing.
 */
package com.tellevik.security.cert;

public class JDKX509CertificateFactory extends org.bouncycastle.jce.provider.JDKX509CertificateFactory {
}
