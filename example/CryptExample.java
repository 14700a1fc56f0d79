import com.tellevik.security.crypt.Crypt;

/**
 * Encrypts and decrypts a text, then signs and verifies it.
 * Arguments: the .p12 file, its password, the .cer file, and optionally the text.
 */
public class CryptExample {

    public static void main(String[] args) throws Exception {

        String pfx = args[0];
        String password = args[1];
        String cer = args[2];
        String text = args.length > 3 ? args[3] : "hello, security";

        Crypt crypt = new Crypt();
        // Encryption and verification need only the .cer; decryption and signing need the .p12 and
        // its password.
        String encrypted = crypt.encrypt(text, cer);
        System.out.println("encrypted: " + encrypted);
        System.out.println("decrypted: " + crypt.decrypt(encrypted, pfx, password));

        String signed = crypt.sign(text, pfx, password);
        System.out.println("signed:    " + signed);
        System.out.println("verified:  " + crypt.verify(text, signed, cer));
    }
}
