package app.study3;

import android.content.Context;

import org.talberia.backbone.ResourceManager;
import org.talberia.backbone.ResourcePathManager;

/**
 * Resource manager that provides the app's resources.
 */
public abstract class ResourceProvider extends ResourceManager {

    /**
     * Looks a resource up by name. hasNamedResource checks the same name against a Context.
     */
    public abstract ResourcePathManager.Resource getNamedResource(String name);

    public abstract ResourcePathManager.Resource getConsentResource();

    public abstract ResourcePathManager.Resource getTaskResource();

    public abstract ResourcePathManager.Resource getSurveyResource();

    public abstract ResourcePathManager.Resource getIntroResource();

    public abstract ResourcePathManager.Resource getLogoResource();

    public abstract ResourcePathManager.Resource getInfoResource();

    public abstract ResourcePathManager.Resource getHelpResource();

    public abstract ResourcePathManager.Resource getSettingsResource();

    public abstract ResourcePathManager.Resource getAboutResource();

    /**
     * Takes a file name rather than a resource name.
     */
    public abstract ResourcePathManager.Resource getLocalizedResource(String filename);

    /**
     * Fallback resource. hasDefaultResource reports whether one exists for a Context.
     */
    public abstract ResourcePathManager.Resource getDefaultResource();

    public abstract boolean hasNamedResource(Context context, String name);

    public abstract boolean hasDefaultResource(Context context);
}
