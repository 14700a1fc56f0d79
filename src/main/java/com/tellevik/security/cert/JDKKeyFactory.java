/*
 * Extends the Bouncy Castle key factory and redeclares public key generation as a public method
 * that only delegates to the superclass. The nested RSA class is a concrete, instantiable form of
 * it.
 */
package com.tellevik.security.cert;

import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class JDKKeyFactory extends org.bouncycastle.jce.provider.JDKKeyFactory {

    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {

        return super.engineGeneratePublic(keySpec);
    }

    public static class RSA extends JDKKeyFactory {
    }
}
