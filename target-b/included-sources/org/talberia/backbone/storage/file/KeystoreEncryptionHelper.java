package org.talberia.backbone.storage.file;

import java.security.SecureRandom;

/**
 * Makes the random secrets the key store keeps.
 */
public class KeystoreEncryptionHelper
{
    private static final int PIN_BYTES = 32;

    private KeystoreEncryptionHelper()
    {
    }

    /**
     * A random secret of 32 bytes from SecureRandom, as 64 hex characters.
     */
    public static String generateSecureRandomPin()
    {
        byte[] bytes = new byte[PIN_BYTES];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder(PIN_BYTES * 2);
        for (byte b : bytes)
        {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
