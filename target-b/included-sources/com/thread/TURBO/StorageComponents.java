package com.thread.TURBO;

import android.content.Context;

import app.study3.ResourceProvider;
import app.study3.StudyDataProvider;

import net.sqlcipher.database.SQLiteDatabase;

import org.talberia.backbone.PermissionRequestManager;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.storage.database.AppDatabase;
import org.talberia.backbone.storage.database.sqlite.DatabaseHelper;
import org.talberia.backbone.storage.file.EncryptionProvider;
import org.talberia.backbone.storage.file.FileAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;
import org.talberia.backbone.storage.file.SimpleFileAccess;
import org.talberia.backbone.storage.file.aes.AesProvider;

import providers.AppPermissionRequestManager;
import providers.ResourceProviderImpl;
import providers.StudyDataProviderImpl;

/**
 * Owns the storage providers; each create method builds its object once and then returns the same
 * instance until reset.
 */
public class StorageComponents {

    public ResourceProvider resourceProvider;
    private PermissionRequestManager permissionManager;
    public StudyDataProvider apiClient;

    private AppDatabase appDatabase;
    private PinCodeConfig pinCodeConfig;
    private EncryptionProvider encryptionProvider;
    private FileAccess fileAccess;

    private StorageAccess storageAccess;

    private AppDatabase createAppDatabase(Context context) {

        if (appDatabase == null) {
            // Initialize SQLCipher
            SQLiteDatabase.loadLibs(context);

            appDatabase = new DatabaseHelper(context);
        }
        return appDatabase;
    }

    private EncryptionProvider createEncryptionProvider() {
        if (encryptionProvider == null) {
            encryptionProvider = new AesProvider();
        }
        return encryptionProvider;
    }

    private FileAccess createFileAccess() {
        if (fileAccess == null) {
            fileAccess = new SimpleFileAccess();
        }
        return fileAccess;
    }

    private PinCodeConfig createPinCodeConfig() {
        if (pinCodeConfig == null) {
            pinCodeConfig = new PinCodeConfig(1000L);
        }
        return pinCodeConfig;
    }

    /**
     * No-op when the database was never created.
     */
    void clearDatabase() {
        if (appDatabase != null)
            appDatabase.clear();
    }

    public StudyDataProvider getApiClient() {
        if (apiClient == null) {
            apiClient = new StudyDataProviderImpl();
        }
        return apiClient;
    }

    public void initStorage(Context context) {
        //Init storage and create database
        StorageAccess.getInstance().init(createPinCodeConfig(), createEncryptionProvider(), createFileAccess(), createAppDatabase(context));
        this.storageAccess = StorageAccess.getInstance();
    }

    public PermissionRequestManager getPermissionManager() {
        if (this.permissionManager == null) {
            this.permissionManager = new AppPermissionRequestManager();
        }
        return this.permissionManager;
    }

    /**
     * Drops only the four storage providers so the next initStorage builds new ones; apiClient,
     * permissionManager, resourceProvider and storageAccess are kept.
     */
    public void reset() {
        this.appDatabase = null;
        this.pinCodeConfig = null;
        this.encryptionProvider = null;
        this.fileAccess = null;
    }

    public ResourceProvider getResourceProvider() {
        // ResourcePathManager is initialised only when the provider is first created.
        if (resourceProvider == null) {
            resourceProvider = new ResourceProviderImpl();
            ResourcePathManager.init(resourceProvider);
        }
        return resourceProvider;
    }

    /**
     * Null until initStorage has run.
     */
    public StorageAccess getStorageAccess() {
        return this.storageAccess;
    }
}
