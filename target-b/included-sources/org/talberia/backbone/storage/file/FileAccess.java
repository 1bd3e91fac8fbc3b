package org.talberia.backbone.storage.file;

/**
 * The app's access to its private files, handed to StorageAccess at start.
 */
public interface FileAccess
{
}
