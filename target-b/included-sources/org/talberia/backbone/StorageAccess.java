package org.talberia.backbone;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.storage.database.AppDatabase;
import org.talberia.backbone.storage.file.EncryptionProvider;
import org.talberia.backbone.storage.file.FileAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;

/**
 * The one gate to the participant's stored data: holds the passcode settings, the encryption
 * provider that checks the passcode, the file access and the task database, and tells registered
 * screens when the data is ready or locked.
 */
public class StorageAccess
{
    private static final StorageAccess instance = new StorageAccess();

    private final List<StorageAccessListener> listeners = new ArrayList<>();

    private PinCodeConfig      pinCodeConfig;
    private EncryptionProvider encryptionProvider;
    private FileAccess         fileAccess;
    private AppDatabase        appDatabase;

    private StorageAccess()
    {
    }

    public static StorageAccess getInstance()
    {
        return instance;
    }

    public void init(PinCodeConfig pinCodeConfig, EncryptionProvider encryptionProvider, FileAccess fileAccess, AppDatabase appDatabase)
    {
        this.pinCodeConfig = pinCodeConfig;
        this.encryptionProvider = encryptionProvider;
        this.fileAccess = fileAccess;
        this.appDatabase = appDatabase;
    }

    public PinCodeConfig getPinCodeConfig()
    {
        return pinCodeConfig;
    }

    public AppDatabase getAppDatabase()
    {
        return appDatabase;
    }

    public boolean hasPinCode(Context context)
    {
        return encryptionProvider.hasPinCode(context);
    }

    /**
     * Stores a new passcode; the data counts as unlocked from now.
     */
    public void createPinCode(Context context, String pin)
    {
        encryptionProvider.createPinCode(context, pin);
    }

    /**
     * Throws when oldPin is not the current passcode.
     */
    public void changePinCode(Context context, String oldPin, String newPin)
    {
        encryptionProvider.changePinCode(context, oldPin, newPin);
    }

    public void removePinCode(Context context)
    {
        encryptionProvider.removePinCode(context);
    }

    /**
     * Unlocks with the passcode; throws when it is wrong.
     */
    public void authenticate(Context context, String pin)
    {
        encryptionProvider.startWithPassphrase(context, pin);
    }

    /**
     * Tells the registered listeners whether the data is ready (onDataReady) or the passcode must
     * be asked (onDataAuth).
     */
    public void requestStorageAccess(Context context)
    {
        boolean needsAuth = encryptionProvider.needsAuth(context, pinCodeConfig);
        for (StorageAccessListener listener : new ArrayList<>(listeners))
        {
            if (needsAuth)
            {
                listener.onDataAuth();
            }
            else
            {
                listener.onDataReady();
            }
        }
    }

    /**
     * Marks now as the last moment the data was in use; the auto-lock time counts from here.
     */
    public void logAccessTime()
    {
        encryptionProvider.logAccessTime();
    }

    public void register(StorageAccessListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void unregister(StorageAccessListener listener)
    {
        listeners.remove(listener);
    }
}
