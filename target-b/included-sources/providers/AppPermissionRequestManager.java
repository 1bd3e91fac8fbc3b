package providers;

import org.talberia.backbone.PermissionRequestManager;

/**
 * The app's manager for the runtime permissions its tasks ask for.
 */
public class AppPermissionRequestManager extends PermissionRequestManager {
}
