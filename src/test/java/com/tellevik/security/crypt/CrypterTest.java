/*
 * Exercises Crypt and Crypter against key files in the test resources: a .p12 with its .cer,
 * private and public .gpk files, raw encoded key bytes, two PKCS#7 files and a CA certificate.
 * Each test pairs encryption with decryption or signing with verification across different key
 * formats, so every fixture must hold the same key pair. Failures are expected as CryptException
 * rather than false results.
 */
package com.tellevik.security.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.junit.Test;

public class CrypterTest {

    private static final String DIR = "src/test/resources/";
    private static final String P12 = DIR + "signer.p12";
    private static final String CER = DIR + "signer.cer";
    private static final String PRIVATE_GPK = DIR + "private.gpk";
    private static final String PUBLIC_GPK = DIR + "public.gpk";
    private static final String PASSWORD = "secret";
    private static final String SN = "1a2b3c";
    private static final byte[] PKCS7_TEXT = "pkcs7 test text".getBytes();

    private static final String SHORT = "short text";
    /**
     * Three hundred 'x' characters, because new char[300] starts as NUL characters and each of
     * them is replaced.
     */
    private static final String LONG = new String(new char[300]).replace('\0', 'x');

    private Crypt crypt = new Crypt();

    private static Certificate cert(String path) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(path));
    }

    private static byte[] keyData() throws Exception {
        return cert(CER).getPublicKey().getEncoded();
    }

    @Test
    public void encryptsByRsaAloneOrTripleDesByLength() throws Exception {
        String shortEncrypted = crypt.encrypt(SHORT, CER);
        // SHORT, which has 10 characters, must come out as exactly 256 characters.
        assertEquals(256, shortEncrypted.length());
        assertEquals(SHORT, crypt.decrypt(shortEncrypted, P12, PASSWORD));

        String longEncrypted = crypt.encrypt(LONG, CER);
        // For LONG the expected length is 16 + 256 + 2*300 = 872: a fixed 272 characters plus two
        // characters per input character.
        assertEquals(16 + 256 + 2 * LONG.length(), longEncrypted.length());
        assertEquals(LONG, crypt.decrypt(longEncrypted, P12, PASSWORD));
    }

    @Test
    public void encryptsWithGpkOrKeyDataAndDecryptsWithGpk() throws Exception {
        // Text encrypted for the public .gpk, or for the raw encoded key of signer.cer, must
        // decrypt with the private .gpk, so all three must belong to one key pair.
        assertEquals(SHORT, crypt.decrypt(crypt.encrypt(SHORT, PUBLIC_GPK), PRIVATE_GPK, PASSWORD));
        assertEquals(LONG, crypt.decrypt(crypt.encrypt(LONG, keyData()), PRIVATE_GPK, PASSWORD));
    }

    @Test
    public void charsetRoundTripsNonAsciiText() throws Exception {
        // With the gbk charset, Chinese text must survive the byte conversion on both sides of the
        // round trip.
        Crypt gbk = new Crypt("gbk");
        String text = "支付请求测试";
        assertEquals(text, gbk.decrypt(gbk.encrypt(text, CER), P12, PASSWORD));
    }

    @Test
    public void signsAndVerifies() throws Exception {
        String signed = crypt.sign(SHORT, P12, PASSWORD);
        assertTrue(crypt.verify(SHORT, signed, CER));
        // Signing with the .p12 and with the private .gpk must give identical output, so both
        // files hold the same key and the signatures are deterministic.
        assertEquals(signed, crypt.sign(SHORT, PRIVATE_GPK, PASSWORD));
        assertFalse(crypt.verify(SHORT + ".", signed, CER));

        // An explicit algorithm replaces the default; MD5withRSA is accepted here, while
        // SHA256withRSA is expected to be rejected below.
        String md5 = crypt.sign(SHORT, PRIVATE_GPK, PASSWORD, "MD5withRSA");
        assertTrue(crypt.verify(SHORT, md5, keyData(), "MD5withRSA"));
    }

    @Test
    public void rejectsUnknownAlgorithmKeyTypeAndWrongPassword() throws Exception {
        assertThrows(CryptException.class, () -> crypt.sign(SHORT, P12, PASSWORD, "SHA256withRSA"));
        // Key files with .pem and .key extensions are expected to throw CryptException rather than
        // be used.
        assertThrows(CryptException.class, () -> crypt.encrypt(SHORT, DIR + "signer.pem"));
        assertThrows(CryptException.class, () -> crypt.sign(SHORT, DIR + "signer.key", PASSWORD));
        // A wrong password must surface as CryptException for both the .p12 and the .gpk format.
        assertThrows(CryptException.class, () -> crypt.sign(SHORT, P12, "wrong"));
        assertThrows(CryptException.class, () -> crypt.sign(SHORT, PRIVATE_GPK, "wrong"));
    }

    @Test
    public void verifiesPkcs7DetachedAndEnclosed() throws Exception {
        Crypter crypter = new Crypter();
        Certificate root = cert(DIR + "ca.cer");
        Certificate[] roots = new Certificate[] { cert(CER), root };
        for (String file : new String[] { "detached.p7", "enclosed.p7" }) {
            byte[] signed = Files.readAllBytes(Paths.get(DIR + file));
            assertTrue(crypter.verifyPKCS7(PKCS7_TEXT, signed, SN, root));
            // A leading zero on the expected serial must not change the match.
            assertTrue(crypter.verifyPKCS7(PKCS7_TEXT, signed, "0" + SN, root));
            // An array holding ca.cer alongside signer.cer is also accepted.
            assertTrue(crypter.verifyPKCS7(PKCS7_TEXT, signed, SN, roots));
        }
    }

    @Test
    public void rejectsPkcs7WithBadSnOrRoot() throws Exception {
        Crypter crypter = new Crypter();
        byte[] signed = Files.readAllBytes(Paths.get(DIR + "detached.p7"));
        Certificate root = cert(DIR + "ca.cer");
        Certificate other = cert(CER);
        // An empty or different serial, or a root that did not issue the signer, each throw
        // CryptException, for both the single-root and the array overloads.
        assertThrows(CryptException.class, () -> crypter.verifyPKCS7(PKCS7_TEXT, signed, "", root));
        assertThrows(CryptException.class, () -> crypter.verifyPKCS7(PKCS7_TEXT, signed, "", new Certificate[] { root }));
        assertThrows(CryptException.class, () -> crypter.verifyPKCS7(PKCS7_TEXT, signed, "1a2b3d", root));
        assertThrows(CryptException.class, () -> crypter.verifyPKCS7(PKCS7_TEXT, signed, "1a2b3d", new Certificate[] { root }));
        assertThrows(CryptException.class, () -> crypter.verifyPKCS7(PKCS7_TEXT, signed, SN, other));
        assertThrows(CryptException.class, () -> crypter.verifyPKCS7(PKCS7_TEXT, signed, SN, new Certificate[] { other }));
    }

    @Test
    public void digestsInHex() throws Exception {
        Crypter crypter = new Crypter();
        // digest returns the bytes of lowercase hex text; the default algorithm gives the MD5 of
        // "abc", and "SHA1" gives its SHA-1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new String(crypter.digest("abc".getBytes())));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new String(crypter.digest("abc".getBytes(), "SHA1")));
    }
}
