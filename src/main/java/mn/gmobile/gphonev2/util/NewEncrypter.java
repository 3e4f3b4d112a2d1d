package mn.gmobile.gphonev2.util;

import java.security.GeneralSecurityException;

/**
 * Would turn the SIP licence values kept hidden in the resources back into plain text. The key for
 * them is not part of these sources, so decrypt refuses every input and the licence values stay
 * unset.
 */
public class NewEncrypter {

    private NewEncrypter() {
    }

    /**
     * Always throws: no key is available to decrypt with.
     */
    public static String decrypt(String encrypted) throws GeneralSecurityException {
        throw new GeneralSecurityException("no key");
    }
}
