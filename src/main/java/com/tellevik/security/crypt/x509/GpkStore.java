/*
 * Loads RSA keys from files by reading all the bytes and parsing them as DER. The private-key path
 * decrypts a password-protected wrapper first, while the public-key path parses the bytes
 * directly.
 */
package com.tellevik.security.crypt.x509;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * Reads .gpk key files: a private one is a DER PKCS#8 EncryptedPrivateKeyInfo
 * holding an RSA key, a public one is a DER PKCS#1 RSAPublicKey.
 */
public class GpkStore {

    public RSAPrivateCrtKeyStructure load(String path, String password)
            throws IOException, GeneralSecurityException {

        EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(read(path));
        // The password-based cipher is chosen by the algorithm identifier stored inside the file,
        // so the caller never names it.
        SecretKeyFactory factory = SecretKeyFactory.getInstance(info.getAlgName());
        // getKeySpec throws InvalidKeyException when decryption fails, for example with a wrong
        // password.
        PKCS8EncodedKeySpec spec = info.getKeySpec(factory
            .generateSecret(new PBEKeySpec(password.toCharArray())));
        PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(ASN1Object
            .fromByteArray(spec.getEncoded()));
        // The cast assumes the parsed key body is a DER sequence, as an RSA private key is;
        // anything else throws ClassCastException.
        return new RSAPrivateCrtKeyStructure((ASN1Sequence) keyInfo.getPrivateKey());
    }

    public RSAPublicKeyStructure load(String path) throws IOException {

        // The whole file is one bare DER sequence, with no password and no wrapper.
        return new RSAPublicKeyStructure((ASN1Sequence) ASN1Object.fromByteArray(read(path)));
    }

    private byte[] read(String path) throws IOException {

        return Files.readAllBytes(Paths.get(path));
    }
}
