/*
 * Wraps a parsed RSA public key sequence and adds one alias that delegates to the inherited public
 * exponent accessor.
 */
package com.tellevik.security.crypt.x509;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Sequence;

public class RSAPublicKeyStructure extends org.bouncycastle.asn1.x509.RSAPublicKeyStructure {

    public RSAPublicKeyStructure(ASN1Sequence seq) {

        super(seq);
    }

    public BigInteger getPubExp() {

        return getPublicExponent();
    }
}
