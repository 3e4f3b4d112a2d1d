/*
 * Stand-in for the carrier's servers, which can't be had here: the 3DES the messaging and
 * operator servers speak, the counterpart of the app's util/Encryption. The key is the MD5 of the
 * key text (16 bytes, two-key 3DES, here expanded to K1|K2|K1 for the JDK's DESede), ECB with
 * PKCS5 padding, Base64. Requests arrive Base64 with line breaks (Android's Base64.DEFAULT),
 * already URL-decoded; replies go out as one Base64 line.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class TripleDes {
    private TripleDes() { }

    static String encrypt(String key, String plain) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, keyOf(key));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String key, String base64) throws GeneralSecurityException {
        // A '+' that reached us unencoded has become a space; Base64 itself holds no spaces.
        byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, keyOf(key));
        return new String(c.doFinal(data), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] k = Arrays.copyOf(md5, 24);
        System.arraycopy(md5, 0, k, 16, 8);
        return new SecretKeySpec(k, "DESede");
    }
}
