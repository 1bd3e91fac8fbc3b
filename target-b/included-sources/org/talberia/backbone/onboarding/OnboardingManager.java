package org.talberia.backbone.onboarding;

import android.content.Context;

/**
 * The onboarding (consent) content loader; its readers of the study's JSON get their Context
 * through an AdapterContextProvider.
 */
public class OnboardingManager
{
    /**
     * Gives a JSON adapter the Context it needs for texts and files; may give null.
     */
    public interface AdapterContextProvider
    {
        Context getContext();
    }
}
