/*
 * Wraps a parsed RSA private key sequence and offers shorter aliases for the inherited accessors
 * of its key components. Every getter only delegates to the superclass, so parsing and validation
 * stay there.
 */
package com.tellevik.security.crypt.x509;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;

public class RSAPrivateCrtKeyStructure extends RSAPrivateKeyStructure {

    public RSAPrivateCrtKeyStructure(ASN1Sequence seq) {

        super(seq);
    }

    public BigInteger getPubExp() {

        return getPublicExponent();
    }

    public BigInteger getPriExp() {

        return getPrivateExponent();
    }

    public BigInteger getP() {

        return getPrime1();
    }

    public BigInteger getQ() {

        return getPrime2();
    }

    public BigInteger getDP() {

        return getExponent1();
    }

    public BigInteger getDQ() {

        return getExponent2();
    }

    public BigInteger getQInv() {

        return getCoefficient();
    }
}
