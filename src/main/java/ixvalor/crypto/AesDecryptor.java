package ixvalor.crypto;

/**
 * Stand-in: decodes nothing. The appCache paths are the code's own hidden data (README,
 * "Stand-ins in the app's own code"): no working decoder is written and the garbage database
 * ships with no rows, so the app cache group stays empty.
 */
public class AesDecryptor {

    /**
     * Returns the text as given, not decrypted.
     */
    public static String decrypt(String key, String text) {
        return text;
    }
}
