/*
 * Symmetric string encryption with Triple DES in ECB mode and PKCS5 padding from the BC provider,
 * keyed by the MD5 digest of a passphrase. Both methods derive the key the same way, so the same
 * passphrase has to be used on each side. Encrypt returns Base64 that is then URL-encoded. Decrypt
 * reverses only the Base64 and cipher steps, so that URL-encoding layer has to be undone before
 * text is passed in.
 */
package mn.gmobile.gphonev2.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

  public String Encrypt(String key, String textToEncrypt) throws Exception {

    byte[] plainTextBytes = textToEncrypt.getBytes();
    MessageDigest digest = MessageDigest.getInstance("MD5");
    byte[] thedigest = digest.digest(key.getBytes("UTF-8"));

    Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding", "BC");

    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(thedigest, "DESede"));
    byte[] cipherText = cipher.doFinal(plainTextBytes);

    String encodedBytes = Base64.encodeToString(cipherText,Base64.DEFAULT);

    return URLEncoder.encode(encodedBytes, "utf-8");

  }

  public String Decrypt(String key, String encryptedText) throws Exception {
    byte[] codedtext = Base64.decode(encryptedText, Base64.DEFAULT);

    MessageDigest digest = MessageDigest.getInstance("MD5");
    byte[] thedigest = digest.digest(key.getBytes("UTF-8"));

    Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding", "BC");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(thedigest, "DESede"));

    byte[] decodedBytes = cipher.doFinal(codedtext);
    return new String(decodedBytes, "UTF-8");
  }

}
