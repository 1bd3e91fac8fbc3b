package org.talberia.backbone.storage.file.aes;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.talberia.backbone.storage.file.EncryptionProvider;
import org.talberia.backbone.storage.file.PinCodeConfig;

/**
 * EncryptionProvider that keeps a random AES data key, wrapped (AES-GCM) under a key derived from
 * the passcode (PBKDF2), in the file "pincode" of the app's files directory. A wrong passcode
 * fails to unwrap it.
 */
public class AesProvider implements EncryptionProvider
{
    private static final String PIN_CODE_FILE = "pincode";
    private static final int    SALT_LENGTH   = 16;
    private static final int    IV_LENGTH     = 12;
    private static final int    KEY_BITS      = 256;
    private static final int    ITERATIONS    = 10000;
    private static final int    TAG_BITS      = 128;

    private final SecureRandom random = new SecureRandom();

    /**
     * The unwrapped data key; null while locked.
     */
    private byte[] key;
    /** When the data was last in use, on the device's monotonic clock (a change of the date does not unlock it). */
    private long   lastAccessTime;

    @Override
    public boolean hasPinCode(Context context)
    {
        return getPinCodeFile(context).exists();
    }

    @Override
    public boolean needsAuth(Context context, PinCodeConfig config)
    {
        if (!hasPinCode(context))
        {
            // Nothing to unlock before a passcode is created.
            return false;
        }
        if (key == null)
        {
            return true;
        }
        return SystemClock.elapsedRealtime() - lastAccessTime > config.getPinAutoLockTime();
    }

    @Override
    public void createPinCode(Context context, String pin)
    {
        byte[] dataKey = new byte[KEY_BITS / 8];
        random.nextBytes(dataKey);
        writeWrappedKey(context, pin, dataKey);
        key = dataKey;
        logAccessTime();
    }

    @Override
    public void changePinCode(Context context, String oldPin, String newPin)
    {
        byte[] dataKey = unwrapKey(context, oldPin);
        writeWrappedKey(context, newPin, dataKey);
        key = dataKey;
        logAccessTime();
    }

    @Override
    public void removePinCode(Context context)
    {
        getPinCodeFile(context).delete();
        key = null;
    }

    @Override
    public void startWithPassphrase(Context context, String pin)
    {
        key = unwrapKey(context, pin);
        logAccessTime();
    }

    @Override
    public void logAccessTime()
    {
        lastAccessTime = SystemClock.elapsedRealtime();
    }

    private File getPinCodeFile(Context context)
    {
        return new File(context.getFilesDir(), PIN_CODE_FILE);
    }

    /**
     * File layout: salt, IV, then the wrapped key with its GCM tag.
     */
    private void writeWrappedKey(Context context, String pin, byte[] dataKey)
    {
        try
        {
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(pin, salt), new GCMParameterSpec(TAG_BITS, iv));
            byte[] wrapped = cipher.doFinal(dataKey);

            try (FileOutputStream out = new FileOutputStream(getPinCodeFile(context)))
            {
                out.write(salt);
                out.write(iv);
                out.write(wrapped);
            }
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new IllegalStateException("Could not save the passcode", e);
        }
    }

    /**
     * Throws SecurityException when the passcode does not open the stored key.
     */
    private byte[] unwrapKey(Context context, String pin)
    {
        byte[] content;
        File file = getPinCodeFile(context);
        try (FileInputStream in = new FileInputStream(file))
        {
            content = new byte[(int) file.length()];
            int offset = 0;
            while (offset < content.length)
            {
                int read = in.read(content, offset, content.length - offset);
                if (read < 0)
                {
                    break;
                }
                offset += read;
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("No passcode is stored", e);
        }

        try
        {
            byte[] salt = Arrays.copyOfRange(content, 0, SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(content, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
            byte[] wrapped = Arrays.copyOfRange(content, SALT_LENGTH + IV_LENGTH, content.length);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(pin, salt), new GCMParameterSpec(TAG_BITS, iv));
            return cipher.doFinal(wrapped);
        }
        catch (GeneralSecurityException e)
        {
            throw new SecurityException("Wrong passcode", e);
        }
    }

    private SecretKeySpec deriveKey(String pin, byte[] salt) throws GeneralSecurityException
    {
        PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, KEY_BITS);
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        spec.clearPassword();
        return new SecretKeySpec(derived, "AES");
    }
}
