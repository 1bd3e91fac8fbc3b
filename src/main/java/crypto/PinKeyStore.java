package crypto;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.talberia.backbone.storage.file.KeystoreEncryptionHelper;

/**
 * The PinKeyStore class keeps the user's encryption pin in encrypted shared preferences.
 */
public class PinKeyStore {
    private SharedPreferences prefs;
    private final Context context;

    /**
     * Builds an AES256-GCM master key and an encrypted preferences file; on failure the
     * message is logged and creation is tried once more, keeping the stored pin.
     */
    public PinKeyStore(Context context) {
        this.context = context;
        try {
            prefs = createPrefs();
        } catch (GeneralSecurityException | IOException e) {
            AppLogger.errorFormat(LogTags.DATABASE, "DBCryptor: %s", e.getMessage());
            try {
                prefs = createPrefs();
            } catch (GeneralSecurityException | IOException retryError) {
                AppLogger.errorFormat(LogTags.DATABASE, "DBCryptor: %s", retryError.getMessage());
            }
        }
    }

    private SharedPreferences createPrefs() throws GeneralSecurityException, IOException {
        MasterKey mainKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        return EncryptedSharedPreferences.create(
                context,
                getPrefsName(),
                mainKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Uses the third dot-separated part of the package name, e.g. x.y.z gives z; shorter names
     * fall back to the fixed name.
     */
    private String getPrefsName() {
        try {
            String[] bundle = context.getPackageName().split("\\.");
            return bundle[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "com.turbo.prefs";
    }

    /**
     * Retrieving a stored pin from prefs, or generating a new one in case it does not already exist
     *
     * @return either a newly generated or a pre-existing PIN
     */
    public char[] getPin() {
        String userSecurePin = null;

        // The flag defaults to true, so a new or cleared store generates and saves a fresh pin.
        if (prefs.getBoolean("is_first_launch", true)) {
            userSecurePin = KeystoreEncryptionHelper.generateSecureRandomPin();
            prefs.edit().putString("encrypted_key", userSecurePin).apply();
            prefs.edit().putBoolean("is_first_launch", false).apply();
        } else {
            userSecurePin = prefs.getString("encrypted_key", null);
            // A missing or empty stored pin is replaced with a newly generated one, which is
            // saved.
            if (TextUtils.isEmpty(userSecurePin)) {
                userSecurePin = KeystoreEncryptionHelper.generateSecureRandomPin();
                prefs.edit().putString("encrypted_key", userSecurePin).apply();
            }
        }


        return userSecurePin.toCharArray();
    }

}
