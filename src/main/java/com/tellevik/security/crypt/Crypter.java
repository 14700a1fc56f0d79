/*
 * Provides RSA encryption with a Triple DES fallback for long data, RSA signing and verification,
 * PKCS#7 signature checks and message digests, with keys read from files chosen by extension (GPK,
 * PFX/P12, DER/CER) or from X.509-encoded public key bytes. Each public method first turns its key
 * source into Bouncy Castle parameter objects through the private getters, wrapping any failure in
 * CryptException, and then runs the low-level engine. Encrypt, sign and digest return hex-encoded
 * ASCII; decrypt and verify expect the same hex form back. The key store and certificate factory
 * created in the constructor are shared by every file load made through one instance.
 */
package com.tellevik.security.crypt;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.DESedeKeyGenerator;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.DESedeParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.jce.PKCS7SignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import com.tellevik.security.cert.JDKKeyFactory;
import com.tellevik.security.cert.JDKPKCS12KeyStore;
import com.tellevik.security.cert.JDKX509CertificateFactory;
import com.tellevik.security.crypt.x509.GpkStore;
import com.tellevik.security.crypt.x509.RSAPrivateCrtKeyStructure;
import com.tellevik.security.crypt.x509.RSAPublicKeyStructure;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加密工具类</br>
 * 
 */
public class Crypter {
	private static Log log = LogFactory.getLog(Crypter.class);
	
	/**
	 * IV size in bytes, equal to the DESede block size; on the wire it occupies ivLength * 2 = 16
	 * hex characters, which is how decrypt slices it off.
	 */
	private static int ivLength = 8;

	static {
		// Registers the Bouncy Castle provider once, when the class is first loaded;
		// Security.addProvider leaves the provider list unchanged if one with the same name is
		// already installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Used by the sign and verify overloads that take no algorithm; getSigner matches algorithm
	 * names by suffix.
	 */
	public final static String DEFAULT_SIGN_ALGORITHM = "SHA1withRSA";
	/**
	 * Default for digest(byte[]), resolved by getDigester to an MD5 digest.
	 */
	public final static String DEFAULT_DIGEST_ALGORITHM = "MD5";
	
    /**
     * One PKCS#12 store object serves every PFX/P12 load on this instance; each load calls
     * engineLoad on it before reading aliases.
     */
    private JDKPKCS12KeyStore keyStore = null;
    private JDKX509CertificateFactory certFact = null;

    public Crypter() {
        keyStore = new JDKPKCS12KeyStore();
        certFact = new JDKX509CertificateFactory();
    }

    /**
     * Public key comes from a GPK, DER or CER file; any parse failure is rethrown as
     * CryptException naming the path.
     */
    public byte[] encrypt(byte[] plain, String publicKeyFilePath) throws CryptException {
    	
    	RSAKeyParameters rsaParams = null;
    	try {
        	rsaParams = getRSAKeyParameters(publicKeyFilePath);
    	} catch (Exception e) {
    		String msg = "failed to parse public key file: " + publicKeyFilePath;
    		throw new CryptException(msg, e);
    	}
    	
    	return encrypt(plain, rsaParams);
    	
    }
    
    /**
     * publicKeyData must be an X.509 SubjectPublicKeyInfo encoding of an RSA key; on failure the
     * message includes the bytes decoded as a string.
     */
    public byte[] encrypt(byte[] plain, byte[] publicKeyData) throws CryptException {
    	
    	RSAKeyParameters rsaParams = null;
    	try {
        	rsaParams = getRSAKeyParameters(publicKeyData);
    	} catch (Exception e) {
    		String msg = "failed to parse public key data: " + new String(publicKeyData);
    		throw new CryptException(msg, e);
    	}
    	
    	return encrypt(plain, rsaParams);
    	
    }
    
    /**
     * 要加密的数据如果长度太大（modulus.bitLength/8-11），那么首先采用Triple DES加密，
     * 然后将而Triple DES的密钥用RSA加密。连同IV，将加密的数据，用ascii码的形式返回。
     */
    private byte[] encrypt(byte[] plain, RSAKeyParameters rsaParams) throws CryptException {
    	
    	byte[] result = null;
    	
    	// Each IV byte lies in 0..126, since Math.random() * 127 is below 127 before the cast
    	// truncates it; the IV is only written out in the Triple DES branch.
    	byte[] iv = new byte[ivLength];
    	for (int i = 0; i < ivLength; i++) {
        	iv[i] = (byte)(Math.random() * 127);
    	}
    	
    	BigInteger mod = rsaParams.getModulus();
    	// Modulus size in whole bytes, e.g. a 1024-bit modulus gives 128.
    	int keylen = mod.bitLength()/8;
    	// keylen - 11 is the largest payload a PKCS#1 v1.5 block can carry; with a 1024-bit key,
    	// 117 bytes go straight to RSA and 118 or more take the Triple DES path.
    	if (plain.length > keylen - 11) {
    		SecureRandom securerandom = new SecureRandom();
        	DESedeKeyGenerator desedeKeyGenerator = new DESedeKeyGenerator();
        	// A 192-bit strength request yields a 24-byte key, three 8-byte DES keys, which the
        	// length check below insists on.
        	desedeKeyGenerator.init(new KeyGenerationParameters(securerandom, 192));
        	byte[] key = desedeKeyGenerator.generateKey();
        	if (key.length != 24) {
        		String msg = "failed to generate triple DES key.";
        		throw new CryptException(msg);
        	}
        	
        	// OFB turns DESede into a stream cipher, so the ciphertext is exactly as long as the
        	// plaintext and no padding space is needed.
        	byte[] encryptedPlain = new byte[plain.length];
    		DESedeEngine desede = new DESedeEngine();
    		// Feedback size is given in bits: 8 * 8-byte block = 64, i.e. full-block OFB.
    		BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(new OFBBlockCipher(desede, 8 * desede
    				.getBlockSize()));

    		CipherParameters desedeParams = new ParametersWithIV(new DESedeParameters(key), iv);
    		bufferedBlockCipher.init(true, desedeParams);

    		// processBytes returns how many bytes it wrote; doFinal then writes the trailing
    		// partial block at that offset so the whole input is covered.
    		int outOff = bufferedBlockCipher.processBytes(plain, 0, plain.length, encryptedPlain, 0);
    		try {
    			bufferedBlockCipher.doFinal(encryptedPlain, outOff);
    		} catch (Exception e) {
        		String msg = "failed to encrypt by triple DES.";
        		throw new CryptException(msg, e);
    		}
    		
    		byte[] encryptedKey = null;
        	// The 24-byte Triple DES key is RSA-wrapped with PKCS#1 v1.5 padding; for a modulus
        	// whose bit length is a multiple of 8, the result is keylen bytes, which decrypt
        	// relies on when slicing.
        	AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
        	rsa.init(true, rsaParams);

        	try {
        		encryptedKey = rsa.processBlock(key, 0, key.length);
        	} catch (Exception e) {
        		String msg = "failed to encrypt by RSA.";
        		throw new CryptException(msg, e);
        	}
        	
        	// Layout is IV | wrapped key | ciphertext, then hex doubles it; a 1024-bit key and
        	// 200-byte plaintext give 8 + 128 + 200 = 336 bytes, returned as 672 characters.
        	byte[] encrypted = ArrayUtils.addAll(ArrayUtils.addAll(iv, encryptedKey), encryptedPlain); 
        	result = Hex.encode(encrypted);
    		
		} else {
			byte[] encrypted = null;
	    	// Short data is one RSA block of keylen bytes, returned as 2 * keylen hex characters,
	    	// e.g. 256 for a 1024-bit key.
	    	AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
	    	rsa.init(true, rsaParams);
	    	
	    	try {
	    		encrypted = rsa.processBlock(plain, 0, plain.length);
			} catch (Exception e) {
        		String msg = "failed to encrypt by RSA.";
        		throw new CryptException(msg, e);
			}
	    	
	    	result = Hex.encode(encrypted);
		}
    	
    	return result;
    }

    /**
     * 要解密的数据，如果长度太大，那么认为它是由Triple DES+RSA+IV加密的。连同IV一起，以ascii形式传过来。
     */
	public byte[] decrypt(final byte[] encrypted, String privateKeyFilePath, String privateKeyFilePassword)
			throws CryptException {

		// An empty or null path is rejected before any file access.
		if (privateKeyFilePath == null || privateKeyFilePath.length() == 0) {
			String msg = "private key file path can not be empty.";
			throw new CryptException(msg);
		}

		byte[] result = null;

		RSAPrivateCrtKeyParameters rsaParams = null;

		try {
			rsaParams = getRSAPrivateCrtKeyParameters(privateKeyFilePath, privateKeyFilePassword);
		} catch (Exception e) {
			String msg = "failed to parse private key file: "
					+ privateKeyFilePath;
			throw new CryptException(msg, e);
		}

		BigInteger mod = rsaParams.getModulus();
		// Same byte length as in encrypt, so both sides agree on where the wrapped key ends.
		int keylen = mod.bitLength() / 8;

		// Input length is in hex characters: a single RSA block is exactly 2 * keylen, while the
		// hybrid form is 16 + 2 * keylen + 2n, so anything longer is split; with a 1024-bit key,
		// 256 characters decrypt by RSA and 672 by Triple DES.
		if (encrypted.length > keylen * 2) {
			// Slices are taken on the hex text before decoding: the first 16 characters are the
			// IV, the next 2 * keylen the wrapped key, the rest the data.
			byte[] iv_asc = ArrayUtils.subarray(encrypted, 0, ivLength * 2);
			byte[] key_encrypted_asc = ArrayUtils.subarray(encrypted, iv_asc.length, iv_asc.length + keylen * 2);
			byte[] enc_ascii = ArrayUtils.subarray(encrypted, iv_asc.length + keylen * 2, encrypted.length);
			
			byte[] iv = Hex.decode(iv_asc);
			byte[] encryptedKey = Hex.decode(key_encrypted_asc);
			byte[] encryptedPlain = Hex.decode(enc_ascii);

			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
			// Decrypt mode with the private CRT key; PKCS#1 unpadding recovers the 24-byte Triple
			// DES key.
			rsa.init(false, rsaParams);

			byte[] key = null;
			try {
				key = rsa.processBlock(encryptedKey, 0, encryptedKey.length);
			} catch (Exception e) {
				String msg = "failed to decrypt by RSA.";
				throw new CryptException(msg, e);
			}

			DESedeEngine desede = new DESedeEngine();
			BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(new OFBBlockCipher(desede, 8 * desede
					.getBlockSize()));

			// OFB again keeps the output length equal to the input length.
			byte[] decrypted = new byte[encryptedPlain.length];
			// DESedeParameters extends KeyParameter, so the engine sees the same 24 key bytes here
			// as in encrypt.
			CipherParameters desedeParams = new ParametersWithIV(new KeyParameter(key), iv);
			bufferedBlockCipher.init(false, desedeParams);

			int i = bufferedBlockCipher.processBytes(encryptedPlain, 0, encryptedPlain.length, decrypted, 0);
			try {
				bufferedBlockCipher.doFinal(decrypted, i);
				result = decrypted;
			} catch (Exception e) {
				String msg = "failed to decrypt by triple DES.";
				throw new CryptException(msg, e);
			}

		} else {
			// The whole input is one hex-encoded RSA block.
			byte[] encryptedPlain = Hex.decode(encrypted);
			byte[] decrypted = null;
			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
			rsa.init(false, rsaParams);

			try {
				decrypted = rsa.processBlock(encryptedPlain, 0, encryptedPlain.length);
				result = decrypted;
			} catch (Exception e) {
				String msg = "failed to decrypt by RSA.";
				throw new CryptException(msg, e);
			}
		}

		return result;

	}
	
    /**
     * Chooses the loader from the file extension; anything but GPK, PFX or P12 throws.
     */
    private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(
    		String privateKeyFilePath, 
    		String privateKeyFilePassword
    ) throws Exception {
    	
    	RSAPrivateCrtKeyParameters params = null;
    	
        // Upper-casing the path makes the match case-insensitive, so "key.pfx" and "KEY.PFX" both
        // qualify.
        if (privateKeyFilePath.toUpperCase().endsWith("GPK")) {
        	params = getRSAPrivateCrtKeyParametersFromGPK(privateKeyFilePath, privateKeyFilePassword);
        } else if (privateKeyFilePath.toUpperCase().endsWith("PFX")
        		|| privateKeyFilePath.toUpperCase().endsWith("P12")) {
            
            InputStream in = null;

            try {
            	
                in = new FileInputStream(privateKeyFilePath);
    			
    			// The same password unlocks both the store and each key entry; a null password
    			// throws here and the caller wraps it.
    			keyStore.engineLoad(in, privateKeyFilePassword.toCharArray());
    			// Aliases are scanned in store order and the first key entry holding an RSA CRT
    			// private key wins; any later ones are ignored.
    			for (Enumeration enumeration = keyStore.engineAliases(); enumeration.hasMoreElements();) {
    				final String alias = (String) enumeration.nextElement();
    				if (keyStore.engineIsKeyEntry(alias)) {
    					final Key key = keyStore.engineGetKey(alias, privateKeyFilePassword.toCharArray());
    					if (key instanceof RSAPrivateCrtKey) {
    						RSAPrivateCrtKey priKey = (RSAPrivateCrtKey)key;
    						BigInteger mod = priKey.getModulus();
    						BigInteger pubExp = priKey.getPublicExponent();
    						BigInteger priExp = priKey.getPrivateExponent();
    						BigInteger p = priKey.getPrimeP();
    						BigInteger q = priKey.getPrimeQ();
    						BigInteger dP = priKey.getPrimeExponentP();
    						BigInteger dQ = priKey.getPrimeExponentQ();
    						BigInteger qInv = priKey.getCrtCoefficient();
    						
    						// Bouncy Castle takes the CRT parts in the order modulus, public
    						// exponent, private exponent, p, q, dP, dQ, qInv.
    						params = new RSAPrivateCrtKeyParameters(mod, pubExp, priExp, p, q, dP, dQ, qInv);
    						
    						break;
    					}
    				}
    			}
    			// Reached when the store has no RSA CRT key entry at all.
    			if (params == null) {
    				String msg = "no suitable private key is found.";
    				throw new Exception(msg);
    			}
            } catch (Exception e) {
            	// Rethrown unchanged so the caller can wrap it; the finally block still closes the
            	// stream.
            	throw e;
            } finally {
            	try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					// A close failure is only printed, so it cannot replace the result or the
					// exception already in flight.
					e.printStackTrace();
				}
            }
        } else {
    		String msg = "unsupported private key type:" + privateKeyFilePath;
    		throw new Exception(msg);
        }
        
        return params;

    }
    
    /**
     * Public keys come from GPK files or from DER/CER certificates, the latter reduced to their
     * RSA public key.
     */
    private RSAKeyParameters getRSAKeyParameters(
    		String publicKeyFilePath
    ) throws Exception {
    	
    	RSAKeyParameters params = null;
    	
        if (publicKeyFilePath.toUpperCase().endsWith("GPK")) {
        	params = getRSAKeyParametersFromGPK(publicKeyFilePath);
        } else if (publicKeyFilePath.toUpperCase().endsWith("DER")
        		|| publicKeyFilePath.toUpperCase().endsWith("CER")) {
            
            InputStream in = null;

            try {
            	
				in = new FileInputStream(publicKeyFilePath);

				// The certificate factory parses the stream; only an X.509 certificate with an RSA
				// public key gets past the checks below.
				final Certificate cert = certFact.engineGenerateCertificate(in);
				if (!(cert instanceof X509Certificate)) {
					String msg = "unsupported certificate type:" + cert;
					throw new Exception(msg);
				}

				X509Certificate x509cert = (X509Certificate) cert;
				PublicKey pubKey = x509cert.getPublicKey();
				if (!(pubKey instanceof RSAPublicKey)) {
					String msg = "unsupported public key type:" + pubKey;
					throw new Exception(msg);
				}

				RSAPublicKey rsaPubKey = (RSAPublicKey) pubKey;
				
				params = getRSAKeyParameters(rsaPubKey);

            } catch (Exception e) {
            	throw e;
            } finally {
            	try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } else {
    		String msg = "unsupported public key type:" + publicKeyFilePath;
    		throw new Exception(msg);
        }
        
        return params;

    }
    
    /**
     * pubKeyData is parsed as an X.509 SubjectPublicKeyInfo; a non-RSA key fails the cast and
     * callers wrap the resulting exception.
     */
    private RSAKeyParameters getRSAKeyParameters(byte[] pubKeyData) 
    	throws Exception {
    	
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyData);
		
		JDKKeyFactory keyFactory = new JDKKeyFactory.RSA();
		
		RSAPublicKey pubKey = (RSAPublicKey)keyFactory.engineGeneratePublic(pubKeySpec);
		
		return getRSAKeyParameters(pubKey);
		
    }
    
    private RSAKeyParameters getRSAKeyParameters(RSAPublicKey rsaPubKey) 
    	throws Exception {
    	BigInteger mod = rsaPubKey.getModulus();
		BigInteger pubExp = rsaPubKey.getPublicExponent();
		
		// false marks these parameters as a public key.
		RSAKeyParameters params = new RSAKeyParameters(false, mod, pubExp);
		
		return params;
    }
    
    private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParametersFromGPK(
    		String gpkFilePath, String gpkFilePassword
    ) throws Exception {
		GpkStore store = new GpkStore();

		// The GPK store decrypts the private key structure with the given password.
		RSAPrivateCrtKeyStructure keyStructure = store.load(gpkFilePath, gpkFilePassword);

		BigInteger mod = keyStructure.getModulus();
		BigInteger pubExp = keyStructure.getPubExp();
		BigInteger privExp = keyStructure.getPriExp();
		BigInteger dP = keyStructure.getDP();
		BigInteger dQ = keyStructure.getDQ();
		BigInteger p = keyStructure.getP();
		BigInteger q = keyStructure.getQ();
		BigInteger qInv = keyStructure.getQInv();

		// Same constructor order as the PKCS#12 path, although the fields are read in a different
		// order above.
		return new RSAPrivateCrtKeyParameters(mod, pubExp, privExp, p, q, dP, dQ, qInv);
    }
    
    private RSAKeyParameters getRSAKeyParametersFromGPK(
    		String gpkFilePath
    ) throws Exception {
		GpkStore store = new GpkStore();

		RSAPublicKeyStructure keyStructure = store.load(gpkFilePath);

		BigInteger mod = keyStructure.getModulus();
		BigInteger pubExp = keyStructure.getPubExp();
		
		return new RSAKeyParameters(false, mod, pubExp);
    }
    
	/**
	 * Uses SHA1withRSA; the result is hex-encoded.
	 */
	public byte[] sign(byte[] plain, String privateKeyFilePath,
			String privateKeyFilePassword) throws CryptException {
		return sign(plain, privateKeyFilePath, privateKeyFilePassword,
				DEFAULT_SIGN_ALGORITHM);
	}
		
	public byte[] sign(byte[] plain, String privateKeyFilePath,
			String privateKeyFilePassword, String algorithm) throws CryptException {

		if (privateKeyFilePath == null || privateKeyFilePath.length() == 0) {
			String msg = "private key file path can not be empty.";
			throw new CryptException(msg);
		}

		byte[] result = null;

		RSAPrivateCrtKeyParameters rsaParams = null;

		try {
			rsaParams = getRSAPrivateCrtKeyParameters(privateKeyFilePath,
					privateKeyFilePassword);
		} catch (Exception e) {
			String msg = "failed to parse private key file: "
					+ privateKeyFilePath;
			throw new CryptException(msg, e);
		}

		// An unsupported algorithm fails here with CryptException before the key is used.
		Signer signer = getSigner(algorithm);
		signer.init(true, rsaParams);
		signer.update(plain, 0, plain.length);

		byte[] signed = null;
		try {
			// RSADigestSigner hashes the data and produces a PKCS#1 v1.5 signature of modulus
			// length, e.g. 128 bytes or 256 hex characters for a 1024-bit key.
			signed = signer.generateSignature();
		} catch (Exception e) {
			String msg = "failed to sign with " + DEFAULT_SIGN_ALGORITHM;
			throw new CryptException(msg, e);
		}
		
		result = Hex.encode(signed);

		return result;
	}

	public boolean verify(byte[] plain, byte[] signed, String publicKeyFilePath)
			throws CryptException {
		return verify(plain, signed, publicKeyFilePath, DEFAULT_SIGN_ALGORITHM);
	}
	
	/**
	 * Public key from a GPK, DER or CER file; the signature is expected in hex, as sign returns
	 * it.
	 */
	public boolean verify(byte[] plain, byte[] signed, String publicKeyFilePath, String algorithm)
			throws CryptException {
		
    	RSAKeyParameters rsaParams = null;
    	try {
        	rsaParams = getRSAKeyParameters(publicKeyFilePath);
    	} catch (Exception e) {
    		String msg = "failed to parse public key file: " + publicKeyFilePath;
    		throw new CryptException(msg, e);
    	}
    	
    	return verify(plain, signed, rsaParams, algorithm);
	}

	/**
	 * Same as the file-based overload but with an X.509-encoded RSA public key.
	 */
	public boolean verify(byte[] plain, byte[] signed, byte[] publicKeyData, String algorithm)
			throws CryptException {
		
    	RSAKeyParameters rsaParams = null;
    	try {
        	rsaParams = getRSAKeyParameters(publicKeyData);
    	} catch (Exception e) {
    		String msg = "failed to parse public key data: " + new String(publicKeyData);
    		throw new CryptException(msg, e);
    	}
    	
    	return verify(plain, signed, rsaParams, algorithm);
	}
	
	private boolean verify(byte[] plain, byte[] signed, RSAKeyParameters rsaParams, String algorithm)
			throws CryptException {
		
		Signer signer = getSigner(algorithm);
		signer.init(false, rsaParams);
		signer.update(plain, 0, plain.length);

		// The hex signature is decoded back to raw bytes before checking.
		return signer.verifySignature(Hex.decode(signed));
	}

    private Signer getSigner(String algorithm) throws CryptException {
    	
    	RSADigestSigner signer = null;
    	
    	// Suffix match, case-sensitive, so any name ending in "SHA1withRSA" selects SHA-1.
    	if (algorithm.endsWith("SHA1withRSA")) {
        	signer = new RSADigestSigner(new SHA1Digest());
		} else if (algorithm.endsWith("MD5withRSA")) {
			signer = new RSADigestSigner(new MD5Digest());
		} else {
			String msg = "unsupported algorithm: " + algorithm;
			throw new CryptException(msg);
		}
    	
    	return signer;
    }
    
    /**
     * Checks, in order, the signing certificate's validity period, its serial number, its
     * signature under rootCert's key and finally the signed content; a failure in any of the first
     * three throws, a content mismatch returns false.
     */
    public boolean verifyPKCS7(byte[] plain, byte[] signed, String certSN, Certificate rootCert) 
    		throws CryptException {
    	if (certSN == null || certSN.length() == 0) {
    		String msg = "cert SN can not be empty.";
    		throw new CryptException(msg);
    	}
    	
    	PKCS7SignedData pkcs7 = null;
    	try {
    		pkcs7 = new PKCS7SignedData(signed);
    	} catch (Exception e) {
    		String msg = "failed to build PKCS7 signed data.";
    		throw new CryptException(msg, e);
    	}

    	X509Certificate cert = pkcs7.getSigningCertificate();
    	// 有效期校验
    	try {
    		cert.checkValidity();
    	} catch (Exception e) {
    		String msg = "cert from signed data is invalid.";
    		throw new CryptException(msg, e);
    	}
    	
    	// SN校验
    	String sn1 = certSN.toUpperCase().replaceFirst("^0+(?=.)", "");
    	// certSN is upper-cased and stripped of leading zeros, while the lookahead keeps a final
    	// digit, so "000A1F" becomes "A1F" and "0" stays "0"; the certificate's serial as hex has
    	// no leading zeros, so the two strings compare equal.
    	String sn2 = cert.getSerialNumber().toString(16).toUpperCase();
    	if (!sn1.equals(sn2)) {
    		String msg = "cert SN mismatched: " + sn1 + "-" + sn2;
    		throw new CryptException(msg);
    	}
    	
    	// 根证书校验
		boolean matched = false;
		// Any exception from cert.verify counts as a mismatch and is swallowed; only the flag
		// decides.
		try {
			PublicKey pk = rootCert.getPublicKey();
			cert.verify(pk);
			matched = true;
		} catch (Exception e) {
		}
		
		if (!matched) {
    		String msg = "signing cert can not match a root cert.";
    		throw new CryptException(msg);
		}
		
		// 加密数据校验
		boolean result = false;
		
		try {
			// First tries the raw bytes; if that fails, the data is widened to two bytes per byte
			// and checked again.
			pkcs7.update(plain, 0, plain.length);
			result = pkcs7.verify();
			if (!result) {
				pkcs7.update(toUnicode(plain), 0, 2 * plain.length);
				result = pkcs7.verify();
			}
		} catch (Exception e) {
    		String msg = "failed to verify the ";
    		throw new CryptException(msg, e);
		} 
		
    	return result;
    }
    
    /**
     * Same checks as the single-root form, but the serial is parsed as a hex BigInteger, so case
     * and leading zeros never matter; a non-hex string makes the BigInteger constructor throw
     * NumberFormatException.
     */
    public boolean verifyPKCS7(byte[] plain, byte[] signed, String certSN, Certificate[] rootCerts) 
    		throws CryptException {
    	if (certSN == null || certSN.length() == 0) {
    		String msg = "cert SN can not be empty.";
    		throw new CryptException(msg);
    	}
    	
    	PKCS7SignedData pkcs7 = null;
    	try {
    		pkcs7 = new PKCS7SignedData(signed);
    	} catch (Exception e) {
    		String msg = "failed to build PKCS7 signed data.";
    		throw new CryptException(msg, e);
    	}

    	X509Certificate cert = pkcs7.getSigningCertificate();
    	// 有效期校验
    	try {
    		cert.checkValidity();
    	} catch (Exception e) {
    		String msg = "cert from signed data is invalid.";
    		throw new CryptException(msg, e);
    	}
    	
    	// SN校验
    	BigInteger sn1 = new BigInteger(certSN, 16);
    	BigInteger sn2 = cert.getSerialNumber();
    	if (!sn1.equals(sn2)) {
    		String msg = "cert SN mismatched: " + sn1 + "-" + sn2;
    		throw new CryptException(msg);
    	}
    	
    	// 根证书校验
		boolean matched = false;

		// Stops at the first root whose public key verifies the signing certificate; an empty
		// array leaves matched false and throws below.
		for (int i = 0; i < rootCerts.length; i++) {
			Certificate rootCert = rootCerts[i];
			try {
				PublicKey pk = rootCert.getPublicKey();
				cert.verify(pk);
				matched = true;
				break;
			} catch (Exception e) {
				// continue
			}
		}
		
		if (!matched) {
    		String msg = "signing cert can not match a root cert.";
    		throw new CryptException(msg);
		}
		
		// 加密数据校验
		boolean result = false;
		
		try {
			pkcs7.update(plain, 0, plain.length);
			result = pkcs7.verify();
			if (!result) {
				pkcs7.update(toUnicode(plain), 0, 2 * plain.length);
				result = pkcs7.verify();
			}
		} catch (Exception e) {
    		String msg = "failed to verify the ";
    		throw new CryptException(msg, e);
		} 
		
    	return result;
    }
    
    /**
     * Widens each byte to two, low byte first then zero, so {0x41, 0x42} becomes {0x41, 0, 0x42,
     * 0}, which for ASCII text is its UTF-16LE form.
     */
    private byte[] toUnicode(byte[] bytes) {
    	byte[] ucbytes = new byte[bytes.length * 2];
    	for (int j = 0; j < bytes.length; j++) {
    		ucbytes[j * 2] = bytes[j];
    		ucbytes[j * 2 + 1] = 0;
    	}
    	return ucbytes;
    }
    
    public byte[] digest(byte[] plain) throws CryptException {
    	return digest(plain, DEFAULT_DIGEST_ALGORITHM);
    }
    
    /**
     * Returns the digest hex-encoded: MD5 gives 16 bytes or 32 characters, SHA-1 gives 20 bytes or
     * 40 characters.
     */
    public byte[] digest(byte[] plain, String algorithm) throws CryptException {
		GeneralDigest digester = getDigester(algorithm);
    	byte[] digest = new byte[digester.getDigestSize()];
    	digester.update(plain, 0, plain.length);
    	digester.doFinal(digest, 0);
    	byte[] result = Hex.encode(digest);
    	return result;
    }
    
    /**
     * Suffix match, case-sensitive; any other name throws CryptException.
     */
    private GeneralDigest getDigester(String algorithm) throws CryptException {
    	GeneralDigest digester = null;
    	if (algorithm.endsWith("SHA1")) {
    		digester = new SHA1Digest();
		} else if (algorithm.endsWith("MD5")) {
			digester = new MD5Digest();
		} else {
			String msg = "unsupported algorithm: " + algorithm;
			throw new CryptException(msg);
		}
    	return digester;
    }
}
