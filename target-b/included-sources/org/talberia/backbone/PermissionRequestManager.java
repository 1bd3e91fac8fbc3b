package org.talberia.backbone;

/**
 * Base of the app's manager for the runtime permissions its tasks ask for.
 */
public abstract class PermissionRequestManager
{
}
