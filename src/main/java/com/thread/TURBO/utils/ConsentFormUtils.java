package com.thread.TURBO.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CohortSectionModel;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Cohort;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent, licence and privacy documents of the study files: shows them in a page over the
 * screen, hands the consent to an email app, and tells whether the participant signed a consent.
 */
public final class ConsentFormUtils {

    private ConsentFormUtils() {
    }

    /**
     * TRUE once the participant's signed consents are stored, else FALSE.
     */
    public static Boolean checkCohortConsentDocSign(Context context) {
        return MainApp.appComponents.getResourceManager().getMultiConsentBody() != null;
    }

    /**
     * Shows the review-consent entry only when the participant signed the cohort's consents.
     */
    public static void showAgreementStatus(Context context, TextView reviewConsentView, String cohortId) {
        boolean signed = checkCohortConsentDocSign(context) && findConsentId(context, cohortId) != null;
        reviewConsentView.setVisibility(signed ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the consent forms of the cohort's consents, one after the other.
     */
    public static void viewConsentForm(Context context, String cohortId) {
        StringBuilder html = new StringBuilder();
        for (String consentId : findConsentIds(context, cohortId)) {
            html.append(loadAgreement(context, consentId));
        }
        if (html.length() > 0) {
            showHtml(context, Sydalio.getString(context, R.string.view_consent), html.toString());
        }
    }

    /**
     * Hands the consent form of the study's first cohort to an email app.
     */
    public static void emailConsent(Context context) {
        String consentId = findConsentId(context, null);
        if (consentId == null) {
            return;
        }
        String html = loadAgreement(context, consentId);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, Sydalio.getString(context, R.string.email_consent));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        context.startActivity(Intent.createChooser(intent, Sydalio.getString(context, R.string.email_consent)));
    }

    public static void viewLicenseInfo(Context context) {
        ResourcePathManager.Resource license = MainApp.storageComponents.getResourceProvider().getLicenseResource();
        showHtml(context, Sydalio.getString(context, R.string.license),
                ResourcePathManager.getResourceAsString(context, license.getRelativePath()));
    }

    public static void viewPrivacyPolicy(Context context) {
        ResourcePathManager.Resource policy = MainApp.storageComponents.getResourceProvider().getNamedResource("privacy_policy");
        showHtml(context, Sydalio.getString(context, R.string.privacy_policy),
                ResourcePathManager.getResourceAsString(context, policy.getRelativePath()));
    }

    /**
     * The id of the first consent of the cohort with this id, or of the first cohort when cohortId
     * is null; null when there is none.
     */
    private static String findConsentId(Context context, String cohortId) {
        List<String> consentIds = findConsentIds(context, cohortId);
        return consentIds.isEmpty() ? null : consentIds.get(0);
    }

    /**
     * The ids of the consents of the cohort with this id, or of the first cohort with consents when
     * cohortId is null; empty when there is none.
     */
    private static List<String> findConsentIds(Context context, String cohortId) {
        List<String> consentIds = new ArrayList<>();
        CohortSectionModel cohorts = (CohortSectionModel) MainApp.storageComponents.getResourceProvider()
                .getCohortResource().create(context);
        if (cohorts == null || cohorts.getCohortList() == null) {
            return consentIds;
        }
        for (Cohort cohort : cohorts.getCohortList()) {
            if (consentIds.isEmpty() && (cohortId == null || cohortId.equals(cohort.cohortId))) {
                for (AssociatedConsent consent : cohort.getAssociatedConsentList()) {
                    if (consent != null && consent.consentId != null) {
                        consentIds.add(consent.consentId);
                    }
                }
            }
        }
        return consentIds;
    }

    /**
     * The consent's agreement page, as the consent review step loads it.
     */
    private static String loadAgreement(Context context, String consentId) {
        String path = MainApp.storageComponents.getResourceProvider().generatePath(8, "agreement", consentId);
        return ResourcePathManager.getResourceAsString(context, path);
    }

    private static void showHtml(Context context, String title, String html) {
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(Sydalio.getString(context, R.string.label_ok), null)
                .show();
    }
}
