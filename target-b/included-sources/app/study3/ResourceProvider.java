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

    public abstract ResourcePathManager.Resource getRegistrationResource();

    public abstract ResourcePathManager.Resource getCohortResource();

    public abstract ResourcePathManager.Resource getDatavantResource();

    public abstract ResourcePathManager.Resource getCountryCodesResource();

    public abstract ResourcePathManager.Resource getLicenseResource();

    public abstract ResourcePathManager.Resource getValidicAppsResource();

    public abstract ResourcePathManager.Resource getLearnResource();

    /**
     * The sections of one consent, by consent id.
     */
    public abstract ResourcePathManager.Resource getConsentResource(String consentId);

    public abstract ResourcePathManager.Resource getTeleHealthTask(String taskId);

    /**
     * True when the study lets the participant choose a cohort, each with its own consents.
     */
    public abstract boolean hasMultipleConsents(Context context);

    /**
     * True when consent images come from the study's downloaded assets.
     */
    public abstract boolean useAssetImages(Context context);
}
