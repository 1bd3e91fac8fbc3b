package providers;

import android.content.Context;

import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.model.ConsentSectionModel;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.DatavantModel;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.model.RegistrationModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.StudyOverviewModel;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;

import java.io.File;
import java.util.ArrayList;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.model.SchedulesAndTasksModel;

import app.study3.ResourceProvider;

/**
 * The study's downloaded resources, read from the folder the study zip was unzipped into
 * ({@code files/<studyId>/<studyVersion>/}): study.json, tasks_and_schedules.json,
 * study_overview.json, registration.json, cohort.json, datavant.json, country_codes.json,
 * validic_apps.json, learn.json, license.html, one JSON per task under tasks/, one folder per consent id
 * (consent.json and its HTML pages) and the images under assets/.
 */
public class ResourceProviderImpl extends ResourceProvider {

    private static final String TASKS_DIR = "tasks";
    private static final String ASSETS_DIR = "assets";

    /**
     * A JSON list of country codes.
     */
    public static class CountryCodeList extends ArrayList<CountryCode> {
    }

    private static ResourcePathManager.Resource json(String dir, String name, Class<?> clazz) {
        return new ResourcePathManager.Resource(TYPE_JSON, dir, name, clazz);
    }

    /**
     * Task file names may be given with or without their ".json" extension.
     */
    private static String withoutJsonExtension(String name) {
        return name != null && name.endsWith(".json") ? name.substring(0, name.length() - 5) : name;
    }

    /**
     * Consent pages and documents are HTML; JSON, PDF and MP4 keep their own extension. A name
     * that already ends in its extension is left as it is.
     */
    @Override
    public String generatePath(int type, String name, String folder) {
        String extension;
        switch (type) {
            case TYPE_JSON:
                extension = "json";
                break;
            case TYPE_PDF:
                extension = "pdf";
                break;
            case TYPE_MP4:
                extension = "mp4";
                break;
            default:
                extension = "html";
                break;
        }
        StringBuilder path = new StringBuilder();
        if (folder != null && !folder.isEmpty()) {
            path.append(folder).append('/');
        }
        path.append(name);
        if (name == null || !name.endsWith("." + extension)) {
            path.append('.').append(extension);
        }
        return path.toString();
    }

    @Override
    public ResourcePathManager.Resource getNamedResource(String name) {
        return json(TASKS_DIR, withoutJsonExtension(name), TaskModel.class);
    }

    @Override
    public ResourcePathManager.Resource getConsentResource() {
        return json(null, "consent", ConsentSectionModel.class);
    }

    @Override
    public ResourcePathManager.Resource getTaskResource() {
        return json(null, "tasks_and_schedules", SchedulesAndTasksModel.class);
    }

    @Override
    public ResourcePathManager.Resource getSurveyResource() {
        return json(null, "survey", Object.class);
    }

    @Override
    public ResourcePathManager.Resource getIntroResource() {
        return json(null, "study_overview", StudyOverviewModel.class);
    }

    @Override
    public ResourcePathManager.Resource getLogoResource() {
        return json(ASSETS_DIR, "logo", Object.class);
    }

    @Override
    public ResourcePathManager.Resource getInfoResource() {
        return json(null, "info", Object.class);
    }

    @Override
    public ResourcePathManager.Resource getHelpResource() {
        return json(null, "help", Object.class);
    }

    @Override
    public ResourcePathManager.Resource getSettingsResource() {
        return json(null, "settings", Object.class);
    }

    @Override
    public ResourcePathManager.Resource getAboutResource() {
        return json(null, "study", StudyModel.class);
    }

    @Override
    public ResourcePathManager.Resource getLocalizedResource(String filename) {
        return new ResourcePathManager.Resource(TYPE_HTML, null, filename, String.class);
    }

    /**
     * The study description, which every downloaded study has.
     */
    @Override
    public ResourcePathManager.Resource getDefaultResource() {
        return getAboutResource();
    }

    @Override
    public boolean hasNamedResource(Context context, String name) {
        return exists(context, name + ".json") || exists(context, name);
    }

    /**
     * Whether the study has this file: in the downloaded study folder, or, until a study version
     * is downloaded, in the study the app is built with (where ResourcePathManager reads it).
     */
    private static boolean exists(Context context, String relativePath) {
        if (new File(getStudyDir(context), relativePath).exists()) {
            return true;
        }
        try (java.io.InputStream in = context.getAssets().open(BUNDLED_STUDY_DIR + "/" + relativePath)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Override
    public boolean hasDefaultResource(Context context) {
        return exists(context, getDefaultResource().getRelativePath());
    }

    @Override
    public ResourcePathManager.Resource getRegistrationResource() {
        return json(null, "registration", RegistrationModel.class);
    }

    @Override
    public ResourcePathManager.Resource getCohortResource() {
        return json(null, "cohort", CohortSectionModel.class);
    }

    @Override
    public ResourcePathManager.Resource getDatavantResource() {
        return json(null, "datavant", DatavantModel.class);
    }

    @Override
    public ResourcePathManager.Resource getCountryCodesResource() {
        return json(null, "country_codes", CountryCodeList.class);
    }

    @Override
    public ResourcePathManager.Resource getLicenseResource() {
        return new ResourcePathManager.Resource(TYPE_HTML, null, "license", String.class);
    }

    @Override
    public ResourcePathManager.Resource getValidicAppsResource() {
        return json(null, "validic_apps", ValidicLocalAppsList.class);
    }

    @Override
    public ResourcePathManager.Resource getLearnResource() {
        return json(null, "learn", LearnModel.class);
    }

    @Override
    public ResourcePathManager.Resource getConsentResource(String consentId) {
        return json(consentId, "consent", ConsentSectionModel.class);
    }

    @Override
    public ResourcePathManager.Resource getTeleHealthTask(String taskId) {
        return json(TASKS_DIR, withoutJsonExtension(taskId), TeleHealthTaskModel.class);
    }

    @Override
    public boolean hasMultipleConsents(Context context) {
        return exists(context, getCohortResource().getRelativePath());
    }

    @Override
    public boolean useAssetImages(Context context) {
        return new File(getStudyDir(context), ASSETS_DIR).isDirectory();
    }
}
