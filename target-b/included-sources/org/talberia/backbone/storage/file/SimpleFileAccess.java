package org.talberia.backbone.storage.file;

/**
 * FileAccess over the app's own files directory, without encryption of its own.
 */
public class SimpleFileAccess implements FileAccess
{
}
