package com.tellevik.security.crypt;

import org.bouncycastle.util.encoders.Hex;

import java.io.UnsupportedEncodingException;

/**
 * The class is more easy to use than {@link Crypter} because it adds some utility methods.<br>
 * <p>The charSet of the text can be set as the one that client want.
 */
public class Crypt {

    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Used for every string-to-byte and byte-to-string step, in both directions. Text produced by
     * one instance should be read back by an instance with the same charset.
     */
    private String charSet = DEFAULT_CHARSET;

    private Crypter crypter = null;

    public Crypt() {

        crypter = new Crypter();
    }

    /**
     * 
     * @param charSet The charset used by the serialization and deserialization between string and bytes array.
     */
    public Crypt(String charSet) {

        // this() runs first so the crypter exists. The charset name is not checked here; a bad
        // name shows up only at the first conversion.
        this();
        this.charSet = charSet;
    }

    /**
     * Convert string to bytes.
     * @param text The text to convert.
     * @return The converted data.
     * @throws CryptException
     */
    private byte[] toBytes(String text) throws CryptException {

        try {
            return text.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces here as a CryptException whose message carries the
            // input text.
            String msg = new StringBuffer().append(
                "failed to get binary:").append(text).toString();
            throw new CryptException(msg, e);
        }
    }

    /**
     * Convert bytes to string.
     * @param bytes The bytes to convert.
     * @return The converted data.
     * @throws CryptException
     */
    private String toText(byte[] bytes) throws CryptException {

        try {
            return new String(bytes, charSet);
        } catch (UnsupportedEncodingException e) {
            // The bytes could not be decoded, so the message shows them as hex instead.
            String msg = new StringBuffer().append(
                "failed to build string:").append(new String(Hex.encode(bytes))).toString();
            throw new CryptException(msg, e);
        }
    }

    /**
     * Encrypt the given plain text by public key.
     * @param plain The plain text to be encrypted.
     * @param publicKeyFilePath The path of the file which contains the public key.
     * @return The encrypted data.
     * @throws CryptException
     */
    public String encrypt(String plain, String publicKeyFilePath) throws CryptException {

        byte[] plainData = toBytes(plain);
        byte[] encryptedData = crypter.encrypt(plainData, publicKeyFilePath);
        // The encrypted bytes are returned as text in this instance's charset; decrypt turns them
        // back with toBytes.
        return toText(encryptedData);
    }

    /**
     * Encrypt the given plain text by public key.
     * @param plain The plain text to be encrypted.
     * @param publicKeyData The data which contains the public key.
     * @return The encrypted data.
     * @throws CryptException
     */
    public String encrypt(String plain, byte[] publicKeyData) throws CryptException {

        byte[] plainData = toBytes(plain);
        byte[] encryptedData = crypter.encrypt(plainData, publicKeyData);
        return toText(encryptedData);
    }

    /**
     * Decrypt the given encrypted text by private key.
     * @param encrypted The data to be decrypted.
     * @param privateKeyFilePath The path of the file which contains the private key.
     * @param privateKeyFilePassword The password used to protect the private key.
     * @return The decrypted data.
     * @throws CryptException
     */
    public String decrypt(String encrypted, String privateKeyFilePath,
            String privateKeyFilePassword) throws CryptException {

        // Reverses encrypt: the string is turned back into bytes with this instance's charset
        // before decrypting.
        byte[] encryptedData = toBytes(encrypted);
        byte[] plainData = crypter.decrypt(encryptedData, privateKeyFilePath,
            privateKeyFilePassword);
        return toText(plainData);
    }

    /**
     * Sign the plain text by private key.
     * @param plain The plain text.
     * @param privateKeyFilePath The path of the file which contains the private key.
     * @param privateKeyFilePassword The password used to protect the private key.
     * @return The signed data.
     * @throws CryptException
     */
    public String sign(String plain, String privateKeyFilePath,
            String privateKeyFilePassword) throws CryptException {

        byte[] plainData = toBytes(plain);
        byte[] signedData = crypter.sign(plainData, privateKeyFilePath,
            privateKeyFilePassword);
        return toText(signedData);
    }

    /**
     * Sign the plain text by private key.
     * @param plain The plain text.
     * @param privateKeyFilePath The path of the file which contains the private key.
     * @param privateKeyFilePassword The password used to protect the private key.
     * @return The signed data.
     * @throws CryptException
     */
    public String sign(String plain, String privateKeyFilePath,
            String privateKeyFilePassword, String algorithm) throws CryptException {

        // Same as the three-argument sign, but passes the named algorithm to the crypter.
        byte[] plainData = toBytes(plain);
        byte[] signedData = crypter.sign(plainData, privateKeyFilePath,
            privateKeyFilePassword, algorithm);
        return toText(signedData);
    }

    /**
     * Verify the plain text and the signed data by public key.
     * @param plain The plain text.
     * @param signed The signed data.
     * @param publicKeyFilePath The path of the file which contains the public key.
     * @return True if verify is approved. Or false.
     * @throws CryptException
     */
    public boolean verify(String plain, String signed, String publicKeyFilePath)
            throws CryptException {

        byte[] plainData = toBytes(plain);
        // The signature string is converted with the same charset as the plain text, matching how
        // sign returned it.
        byte[] signedData = toBytes(signed);
        return crypter.verify(plainData, signedData, publicKeyFilePath);
    }
    
    public boolean verify(String plain, String signed, String publicKeyFilePath,String algorithm)
    	throws CryptException{

        byte[] plainData = toBytes(plain);
        byte[] signedData = toBytes(signed);
        return crypter.verify(plainData, signedData, publicKeyFilePath,algorithm);
    }
    
    /**
     * Takes the public key as bytes instead of a file path. Both strings still go through the
     * instance charset.
     */
    public boolean verify(String plain, String signed, byte[] publicKeyData,String algorithm)
    	throws CryptException{

        byte[] plainData = toBytes(plain);
        byte[] signedData = toBytes(signed);
        return crypter.verify(plainData, signedData, publicKeyData,algorithm);
    }
}
