package org.talberia.backbone.model;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.talberia.backbone.ResourceManager;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.onboarding.OnboardingManager;

// Deserializes a ConsentSection and fills in defaults that depend on its section type
public class ConsentSectionAdapter implements JsonDeserializer<ConsentSection> {

    OnboardingManager.AdapterContextProvider adapterProvider;

    public ConsentSectionAdapter(OnboardingManager.AdapterContextProvider provider) {
        adapterProvider = provider;
    }

    @Override
    public ConsentSection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Requires an object; getAsJsonObject throws for any other element.
        JsonElement sectionTypeElement = json.getAsJsonObject()
                .get("sectionType");

        // A missing or unrecognized sectionType gives null, which falls back to Custom.
        ConsentSection.Type type = context.deserialize(sectionTypeElement, ConsentSection.Type.class);
        type = (type == null) ? ConsentSection.Type.Custom : type;

        // A separate Gson instance parses the fields so that this adapter is not entered again for
        // the same section.
        Gson gson = new Gson();
        ConsentSection section = gson.fromJson(json, ConsentSection.class);
        // Overrides whatever type the plain parse produced with the resolved one.
        section.setType(type);

        // Known types get default title, button title and image; custom types keep their identifier
        if (type != ConsentSection.Type.Custom) {

            // Without a context, the localized titles are skipped, but the default image below
            // still applies.
            if(adapterProvider != null && adapterProvider.getContext() != null) {
                // Get the title of the section, which will be custom if one was defined in the json
                if (section.getTitle() == null && type.getTitleResId() != -1) {
                    section.setTitle(Sydalio.getString(adapterProvider.getContext(), type.getTitleResId()));
                }

                // Get the More Info Button title
                if (section.getCustomLearnMoreButtonTitle() == null && type.getMoreInfoResId() != -1) {
                    section.setCustomLearnMoreButtonTitle(Sydalio.getString(adapterProvider.getContext(), type
                            .getMoreInfoResId()));
                }
            }

            if (section.getCustomImageName() == null) {
                section.setCustomImageName(type.getImageName());
            }
        } else {
            // Keeps the raw sectionType string so custom sections remain identifiable.
            section.customTypeIdentifier = (sectionTypeElement == null || sectionTypeElement.isJsonNull())
                    ? null : sectionTypeElement.getAsString();
        }

        // If this section has a htmlContent, we need to get text from the path
        if (section.getHtmlContent() != null && adapterProvider != null && adapterProvider.getContext()!=null) {
            // The JSON value is a resource name. It is replaced by the file's text, so afterwards
            // htmlContent holds HTML, not a path. Without a context it stays a name.
            String htmlPath =
                    ResourceManager.getInstance().generatePath(0,
                            section.getHtmlContent(), "");

            String html = ResourcePathManager.getResourceAsString(adapterProvider.getContext(), htmlPath);
            section.setHtmlContent(html);
        }

        return section;
    }
}
