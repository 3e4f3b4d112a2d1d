/*
 * Wraps a private SharedPreferences file so that keys and scalar values are stored AES-encrypted
 * as Base64 text. The constructor derives, with PBKDF2 over the package name and the device's
 * ANDROID_ID, the entry name under which the AES key itself is kept, then loads that key or
 * generates and commits a new one. Getters encrypt the requested key, look up a string, decrypt it
 * and parse it back to the requested type, while Editor does the reverse on writes. The file
 * handle and key bytes live in static fields, so an instance must be constructed before Editor or
 * the static helpers are used.
 */
package mn.gmobile.gphonev2.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SPSecure implements SharedPreferences {
    /**
     * Static, so each constructor call replaces both fields and every instance and Editor uses
     * whatever the most recent constructor set.
     */
    private static SharedPreferences pref;
    private static byte[] sKey;

    public SPSecure(final Context context) {
        pref = context.getSharedPreferences("prefGmob", Context.MODE_PRIVATE);

        try {
            final String keyName = generateAesKeyName(context);
            String encodedAESKey = pref.getString(keyName, null);

            if (encodedAESKey == null) {
                encodedAESKey = generateAesKeyValue();
                // commit writes synchronously, so the new key is on disk before any value is
                // encrypted with it.
                pref.edit().putString(keyName, encodedAESKey).commit();
            }

            sKey = decode(encodedAESKey);
        } catch (Exception e) {
            // Any failure while setting up the key surfaces as an unchecked IllegalStateException
            // from the constructor.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] input) {
        // decode uses the same flags, so values round-trip; the output has no line breaks and no
        // trailing "=", which keeps it usable as a preference key.
        return Base64.encodeToString(input, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] decode(String input) {
        return Base64.decode(input, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String generateAesKeyName(final Context context) throws InvalidKeySpecException, NoSuchAlgorithmException {
        final char[] password = context.getPackageName().toCharArray();
        // The same app on the same device derives the same name every time, which is how later
        // constructor calls find the stored key again.
        final byte[] salt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes();

        final int iterations = 1000;
        // 256 bits is 32 bytes, which Base64 without padding encodes as 43 characters.
        final int outputKeyLength = 256;

        final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        final KeySpec keySpec = new PBEKeySpec(password, salt, iterations, outputKeyLength);
        final SecretKey keyName = secretKeyFactory.generateSecret(keySpec);

        return encode(keyName.getEncoded());
    }

    private static String generateAesKeyValue() throws NoSuchAlgorithmException {
        final KeyGenerator keyGen;
        SecureRandom secureRandom = new SecureRandom();

        keyGen = KeyGenerator.getInstance("AES");
        try {
            // Falls back to 192 and then 128 bits when the provider rejects a size; a failure at
            // 128 is not caught and reaches the constructor.
            keyGen.init(256, secureRandom);
        } catch (Exception e1) {
            try {
                keyGen.init(192, secureRandom);
            } catch (Exception e2) {
                keyGen.init(128, secureRandom);
            }
        }

        return encode(keyGen.generateKey().getEncoded());
    }

    //encrypt
    private static String encrypt(String value) {
        // Null and empty input are returned unchanged; a failure returns null instead of throwing.
        if (value == null || value.length() == 0) {
            return value;
        }

        try {
            // With a bare "AES" transformation the provider picks its default mode and padding and
            // no IV is passed, so equal plain text under the same key gives equal cipher text;
            // getters rely on that to find an entry by encrypting its key again.
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey, "AES"));
            final byte[] bytes = cipher.doFinal(value.getBytes("UTF-8"));

            return encode(bytes);
        } catch (Exception e) {
            Log.w(SPSecure.class.getName(), "encrypt", e);
            return null;
        }
    }

    //decrypt
    private static String decrypt(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }

        try {
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sKey, "AES"));
            final byte[] bytes = cipher.doFinal(decode(value));

            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            Log.w(SPSecure.class.getName(), "decrypt", e);
            return null;
        }
    }

    @Override
    public Map<String, String> getAll() {
        final Map<String, ?> encryptedMap = pref.getAll();
        final Map<String, String> decryptedMap = new HashMap<>(encryptedMap.size());

        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            try {
                // decrypt returns null on failure instead of throwing, so entries that do not
                // decrypt are kept with null parts rather than skipped.
                decryptedMap.put(decrypt(entry.getKey()), decrypt(entry.getValue().toString()));
            } catch (Exception e) {

            }
        }
        return decryptedMap;
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        final String encryptedValue = pref.getString(encrypt(key), null);
        return encryptedValue != null ? decrypt(encryptedValue) : defaultValue;
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defaultValues) {
        final Set<String> encryptedSet = pref.getStringSet(encrypt(key), null);

        // A missing set returns defaultValues as given; each element is decrypted separately.
        if (encryptedSet == null) return defaultValues;

        final Set<String> decryptedSet = new HashSet<>(encryptedSet.size());

        for (final String encryptedValue : encryptedSet) {
            decryptedSet.add(decrypt(encryptedValue));
        }

        return decryptedSet;
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
        final String encryptedValue = pref.getString(encrypt(key), null);

        if (encryptedValue == null) return defaultValue;

        try {
            // A value that fails to decrypt comes back null, and parseInt(null) throws
            // NumberFormatException, which is rethrown as ClassCastException like a type mismatch
            // in SharedPreferences.
            return Integer.parseInt(decrypt(encryptedValue));
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.toString());
        }
    }

    @Override
    public long getLong(final String key, final long defaultValue) {
        final String encryptedValue = pref.getString(encrypt(key), null);

        if (encryptedValue == null) return defaultValue;

        try {
            return Long.parseLong(decrypt(encryptedValue));
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.toString());
        }
    }

    @Override
    public float getFloat(final String key, final float defaultValue) {
        final String encryptedValue = pref.getString(encrypt(key), null);

        if (encryptedValue == null) return defaultValue;

        try {
            return Float.parseFloat(decrypt(encryptedValue));
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.toString());
        }
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String encryptedValue = pref.getString(encrypt(key), null);

        if (encryptedValue == null) return defaultValue;

        try {
            // parseBoolean does not throw; any text other than "true", ignoring case, gives false.
            return Boolean.parseBoolean(decrypt(encryptedValue));
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.toString());
        }
    }

    @Override
    public boolean contains(final String key) {
        return pref.contains(encrypt(key));
    }

    @Override
    public SPSecure.Editor edit() {
        return new SPSecure.Editor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is registered on the underlying file, so its callbacks receive the
        // encrypted key strings.
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Buffers encrypted changes in the underlying editor; nothing is written until commit or
     * apply.
     */
    public static class Editor implements SharedPreferences.Editor {
        private SharedPreferences.Editor mEditor;
        private Editor() {
            mEditor = pref.edit();
        }

        @Override
        public SharedPreferences.Editor putString(final String key, final String value) {
            mEditor.putString(SPSecure.encrypt(key), SPSecure.encrypt(value));
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(final String key, final Set<String> values) {
            final Set<String> encryptedValues = new HashSet<>(values.size());
            for (String value : values) {
                // Each element is encrypted on its own; because encryption is deterministic, equal
                // elements give equal cipher texts.
                encryptedValues.add(SPSecure.encrypt(value));
            }
            mEditor.putStringSet(SPSecure.encrypt(key), encryptedValues);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(final String key, final int value) {
            // Numbers are stored as their text, e.g. putInt("n", 42) stores encrypt("42"), which
            // getInt parses back.
            mEditor.putString(SPSecure.encrypt(key), SPSecure.encrypt(Integer.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(final String key, final long value) {
            mEditor.putString(SPSecure.encrypt(key), SPSecure.encrypt(Long.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(final String key, final float value) {
            mEditor.putString(SPSecure.encrypt(key), SPSecure.encrypt(Float.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(final String key, final boolean value) {
            mEditor.putString(SPSecure.encrypt(key), SPSecure.encrypt(Boolean.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(final String key) {
            mEditor.remove(SPSecure.encrypt(key));
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            // Clears the whole underlying file, including the stored AES key entry, so once
            // committed the next constructor finds no key and generates a new one.
            mEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // commit writes synchronously and reports success, while apply writes in the
            // background and returns nothing.
            return mEditor.commit();
        }

        @Override
        public void apply() {
            mEditor.apply();
        }
    }
}
