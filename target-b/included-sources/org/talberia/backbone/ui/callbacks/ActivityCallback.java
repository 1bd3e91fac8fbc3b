package org.talberia.backbone.ui.callbacks;

/**
 * What the sign-up steps ask of their screen: run the cohort's consents, or go on with sign-up.
 */
public interface ActivityCallback
{
    void startMultipleConsentActivity();

    void starSignUpActivity(int requestCode);
}
