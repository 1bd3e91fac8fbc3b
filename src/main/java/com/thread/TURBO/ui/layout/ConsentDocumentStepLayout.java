/*
 * Shows a consent document in a web view inside a scroll view, with a checkbox for each disclaimer
 * below it, and runs the agree and disagree flow through a submit bar. initialize reads the step
 * settings and HTML, then setupView builds the views. Layout and scroll listeners enable the agree
 * button once the content fits or the user reaches the bottom. Agreeing opens a review dialog that
 * first checks that the required disclaimers are ticked, then saves the result, logs an analytics
 * event and may record consents remotely. For Datavant steps, declining drops the later steps from
 * the task, records the consents and clears the accepted flag before moving on.
 */
package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.ConsentDisclaimerBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.task.MultipleConsentTask;

import app.session.PreferenceCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Cohort;
import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.LocalWebView;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.FormatHelper;

/**
 * Acts as both the step view and its own scroll listener. initialize must run before the view is
 * used, because setupView and every handler read the fields it fills.
 */
public class ConsentDocumentStepLayout extends LinearLayout implements StepLayout, ViewTreeObserver.OnScrollChangedListener {
    private StepCallbacks callbacks;
    /**
     * Taken from initialize, or created there when none is passed in. It is handed to the
     * callbacks on every forward or back move.
     */
    private StepResult<Object> stepResult;
    private ConsentDocumentStep step;
    private List<ConsentDisclaimerData> disclaimers;
    private String confirmMessage;
    private String htmlContent;
    private LocalWebView webView;
    private NestedScrollView scrollView;
    private SubmitBar submitBar;
    private boolean isDatavant;
    /**
     * Keyed by disclaimer ID. Optional disclaimers are added when the views are built, and
     * required ones are held only while their box is ticked, so the map's size shows whether every
     * required box is checked.
     */
    private HashMap<String, ConsentDisclaimerBody> disclaimerBodies;
    /**
     * Kept as one instance so the same object can later be removed from the observer. A new method
     * reference would not match the one that was registered.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener positiveActionLayoutListener = this::updatePositiveAction;

    public ConsentDocumentStepLayout(Context context) {
        super(context);
    }

    public ConsentDocumentStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentDocumentStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The dialog cannot be cancelled from outside, so OK is the only way to close it and return to
     * the document.
     */
    private void showValidationDialog() {
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getContext()), Sydalio.getString(getResources(), R.string.disclaimer_validation_and_title_message)).setCancelable(false),
                Sydalio.getString(getResources(), R.string.label_ok), (dialog, i) -> dismissDialog(dialog, i))
                .show();
    }

    /**
     * The Cancel button has no listener and only closes the dialog. Discard continues in
     * onDiscardConfirmed.
     */
    private void showDiscardDialog() {
        String message = Sydalio.getString(getResources(), R.string.rsb_are_you_sure);
        Sydalio
                .setNegativeButton(Sydalio.setPositiveButton(Sydalio.setTitle(new androidx.appcompat.app.AlertDialog.Builder(getContext()), message),
                                Sydalio.getString(getResources(), R.string.rsb_discard_results), (dialog, which) -> onDiscardConfirmed(dialog, which)),
                        Sydalio.getString(getResources(), R.string.label_cancel), null)
                .create().show();
    }

    private void showReviewDialog() {

        // Example: with three disclaimers, one optional and two required, the map holds 1 entry at
        // first and 3 once both required boxes are ticked. Any other size shows the validation
        // dialog instead.
        if (disclaimers != null && !disclaimers.isEmpty()) {
            if (disclaimerBodies.size() != disclaimers.size()) {
                showValidationDialog();
                return;
            }
        }

        // A confirm message defined by the step is shown as is; otherwise a default is chosen.
        if (step.getConfirmMessage() != null) {
            confirmMessage = step.getConfirmMessage();
        } else if (isDatavant) {
            // Reached only when the step defines no message, and this replaces the default set in
            // initialize for Datavant steps.
            confirmMessage = Sydalio.getString(getContext(), R.string.rsb_datavant_review_reason);
        } else {
            confirmMessage = Sydalio.getString(getContext(), R.string.rsb_consent_document_review_message);
        }

        Sydalio
                .setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(Sydalio.setTitle(new AlertDialog.Builder(getContext()),
                                                Sydalio.getString(getResources(), R.string.rsb_consent_review_alert_title)),
                                        confirmMessage).setCancelable(false),
                                Sydalio.getString(getResources(), R.string.rsb_agree),
                                (dialog, which) -> onAgreeConfirmed(dialog, which)),
                        isDatavant ? Sydalio.getString(getResources(), R.string.decline) : Sydalio.getString(getResources(), R.string.rsb_consent_review_cancel),
                        (dialog, which) -> onDeclineCancel(dialog, which))
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private void onPositiveReviewClicked(Object value) {
        showReviewDialog();
    }

    private void onScrollAgreeClicked(Object value) {
        showReviewDialog();
    }

    /**
     * Reached only from the discard dialog, which is shown only for Datavant steps, but the final
     * save to the next step runs in either case.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {

        dialog.dismiss();

        if (isDatavant) {
            // The cast assumes the task provider returns a MultipleConsentTask for this task ID.
            MultipleConsentTask multipleConsentTaskObj = (MultipleConsentTask) step.getTaskProvider().getTask(step.getTaskId());

            List<Step> stepList = multipleConsentTaskObj.getSteps();

            if (stepList.contains(step)) {
                // Example: with 5 steps and this step at index 2, totalSteps is 4, so the list is
                // cut to indices 0 to 2 and the task ends here. At index 4 nothing is cut.
                int totalSteps = multipleConsentTaskObj.getSteps().size() - 1;
                int currentStepPosition = multipleConsentTaskObj.getSteps().indexOf(step);

                if (totalSteps > currentStepPosition) {
                    List<Step> mySlicedList = multipleConsentTaskObj.getSteps().subList(0, currentStepPosition + 1);
                    multipleConsentTaskObj.setSteps(mySlicedList);
                    step.getTaskProvider().putTask(step.getTaskId(), multipleConsentTaskObj);
                }
            }
            // Runs whether or not the list was trimmed, then the Datavant flag is cleared so later
            // code treats this consent as not accepted.
            recordMultiConsent();
            MainApp.appComponents.getResourceManager().setDataVantAccepted(false);
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    private void onAgreeConfirmed(DialogInterface dialog, int which) {
        // The disclaimer map is stored under "DISCLAIMER". recordMultiConsent later reads that key
        // from the "consent_review_doc" step result.
        stepResult.setResult(true);
        stepResult.setResultForIdentifier("DISCLAIMER", disclaimerBodies);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);

        logConsentEvent(Events.Event.CONSENT_AGREE.name());

        AppLogger.info(LogTags.CONSENT, "Participant agreed the consent");

        // The step's action title is used as the consent name to match against the cohort's
        // consents.
        checkCohortConsent(step.getActionTitle());

        // Datavant consent
        if (isDatavant) {
            MainApp.appComponents.getResourceManager().setDataVantAccepted(true);
        }
    }

    private void onDeclineCancel(DialogInterface dialog, int which) {

        // Datavant consent
        if (isDatavant) {
            showDiscardDialog();
        }
    }

    private void onDisagreeClicked(Object value) {
        if (isDatavant) {
            AppLogger.info(LogTags.CONSENT, "Participant disagreed the consent for Datavant");
            showDiscardDialog();
        } else {
            logConsentEvent(Events.Event.CONSENT_DISAGREE.name());
            callbacks.onCancelStep();

            AppLogger.info(LogTags.CONSENT, "Participant disagreed the consent");
        }
    }

    private void logConsentEvent(String event) {
        // Adds category and sub-category attributes so every consent event is grouped under
        // onboarding and consent.
        AnalyticsEvent analyticsEvent = MainApp.appComponents.analyticsManager(getContext()).getPinpointManager().getAnalyticsClient().createEvent(event)
                .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name())
                .withAttribute("SUB_CATEGORY", Events.SubCategory.CONSENT.name());
        MainApp.appComponents.analyticsManager(getContext()).recordEvent(analyticsEvent);
    }

    private void checkCohortConsent(String consentName) {
        checkDigitalSignature(MainApp.storageComponents.getApiClient().getCohort().cohortId, consentName);
    }

    @Override
    public boolean isBackEventConsumed() {
        // The web view is released and the field set to null before the step goes back. After
        // this, nothing may use webView again.
        releaseWebView();
        stepResult.setResult(false);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);

        // Returning false leaves the back press to the caller after the result has been saved with
        // ACTION_PREV.
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_consent_doc, this, true);

        LinearLayout disclaimerLayout = findViewById(R.id.disclaimer_container);

        scrollView = findViewById(R.id.consentNestedScrollView);

        webView = findViewById(R.id.webview);
        // The view starts hidden. It is shown at once below unless the page carries the editor
        // script, in which case the page calls the bridge's showWebView to reveal itself.
        webView.setVisibility(View.INVISIBLE);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes WebViewBridge to page scripts under the name "Android". JavaScript must be
        // enabled first for the page to call it.
        webView.addJavascriptInterface(new WebViewBridge(), "Android");
        if (!this.htmlContent.contains("quillEditorCustomScript.js")) {
            webView.setVisibility(View.VISIBLE);
        }
        // The base URL points into the app's assets, so relative references in the HTML resolve
        // against that folder.
        webView.loadDataWithBaseURL("file:///android_asset/html/quillEditorCustomScript.js", this.htmlContent, "text/html; charset=UTF-8", "UTF-8", null);

        webView.setCallbacks(new LocalWebView.LocalWebViewCallbacks() {
            @Override public void onShowCustomView() { }
            @Override public void onHideCustomView() { }
            @Override public void onTitleLoaded(String title) { }
            // The disclaimer list is made visible only after the page data has loaded, so the
            // checkboxes do not show below an empty page.
            @Override
            public void onPageDataLoaded() {
                if (disclaimers != null && !disclaimers.isEmpty()) {
                    disclaimerLayout.setVisibility(VISIBLE);
                }
            }
        });
        // Together with the scroll listener, this decides when the agree button is active.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(positiveActionLayoutListener);
        if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
            webView.getSettings().setJavaScriptEnabled(true);
            Sydalio.localizeWebView(webView);
        }
        // The cast requires the view's context to be an Activity.
        webView.setCustomChromeClient((Activity) getContext());

        // With no disclaimers, disclaimerBodies stays null. showReviewDialog checks disclaimers
        // first, so it never reads the null map.
        if (disclaimers == null || disclaimers.isEmpty()) {
            disclaimerLayout.setVisibility(GONE);
        } else {
            disclaimerBodies = new HashMap<>();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (ConsentDisclaimerData disclaimerData : disclaimers) {

                View disclaimerView = inflater.inflate(R.layout.item_disclaimer, null);
                CheckBox cbDisclaimer = disclaimerView.findViewById(R.id.cb_disclaimer);
                String str_displayDisclaimerContent;

                // These values do not change between iterations. They are copied into every
                // disclaimer body that is sent later.
                String str_consentId = MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId;
                String str_languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
                String str_languageCultureFull = PreferenceCache.getPreferences(true).getString("languageCultureFull", "");
                String str_studyId = MainApp.storageComponents.getApiClient().getStudyId();

                ConsentDisclaimerBody consentDisclaimerBody = new ConsentDisclaimerBody();

                // The tag holds the disclaimer ID, which DisclaimerCheckListener uses as the map
                // key.
                cbDisclaimer.setTag(disclaimerData.getDisclaimerID());

                consentDisclaimerBody.setDisclaimerId(disclaimerData.getDisclaimerID());
                consentDisclaimerBody.setDisplayLanguage(str_languageCultureFull);
                consentDisclaimerBody.setLanguageId(str_languageId);
                consentDisclaimerBody.setStudyId(str_studyId);
                consentDisclaimerBody.setConsentId(str_consentId);
                consentDisclaimerBody.setDeviceId(MainApp.storageComponents.getApiClient().getDeviceId());
                consentDisclaimerBody.setIsDisclaimerRequired(disclaimerData.isDisclaimerRequired());

                // The translated text is shown when present, otherwise the original body.
                if (disclaimerData.getTranslatedBody() != null) {
                    str_displayDisclaimerContent = disclaimerData.getTranslatedBody();
                } else {
                    str_displayDisclaimerContent = disclaimerData.getDisclaimerBody();
                }

                // Optional disclaimers go into the map at once, unticked, so they never block the
                // review check.
                if (!disclaimerData.isDisclaimerRequired()) {
                    disclaimerBodies.put(disclaimerData.getDisclaimerID(), consentDisclaimerBody);
                    cbDisclaimer.setButtonTintList(getResources().getColorStateList(R.color.optional_checkbox_selector));
                    Sydalio.setText(cbDisclaimer, Html.fromHtml(replaceParagraphTags(str_displayDisclaimerContent)));
                } else {
                    cbDisclaimer.setButtonTintList(getResources().getColorStateList(R.color.required_checkbox_selector));
                    // Required disclaimers get a red asterisk appended after the paragraph tags
                    // are changed to spans.
                    Sydalio.setText(cbDisclaimer, Html.fromHtml(replaceParagraphTags(str_displayDisclaimerContent)
                            + "<font color=\"red\"> *</font>"));
                }

                // Both the original body and the text actually shown are kept on the body.
                consentDisclaimerBody.setDisclaimerContent(disclaimerData.getDisclaimerBody());
                consentDisclaimerBody.setDisplayDisclaimerContent(str_displayDisclaimerContent);

                cbDisclaimer.setOnCheckedChangeListener(new DisclaimerCheckListener(cbDisclaimer, consentDisclaimerBody));

                disclaimerLayout.addView(disclaimerView);
            }
        }
        submitBar = findViewById(R.id.submit_bar);
        submitBar.setPositiveTitle(Sydalio.getString(getResources(), R.string.rsb_agree));
        submitBar.setNegativeTitle(Sydalio.getString(getResources(), R.string.rsb_disagree));
        // Only the negative action is wired here. The positive action is attached by
        // updatePositiveAction or onScrollChanged once it becomes available.
        submitBar.setNegativeAction(this::onDisagreeClicked);
        // Touches are discarded while another visible window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    private void updatePositiveAction() {
        // Example: a viewport of 1000 px with content of 1500 px gives -500, so agree stays off
        // until scrolling reaches the bottom. Content of 800 px gives 200, and agree is on at
        // once.
        int scrollViewHeight = scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight();
        // This runs on each global layout pass, so every pass sets the button state again from the
        // heights alone.
        if (scrollViewHeight < 0) {
            submitBar.setPositiveActionViewEnabled(false);
        } else {
            submitBar.setPositiveActionViewEnabled(true);
            submitBar.setPositiveAction(this::onPositiveReviewClicked);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollView != null) {
            ViewTreeObserver observer = scrollView.getViewTreeObserver();
            // Removing before adding keeps each listener registered only once when the view is
            // attached again.
            observer.removeOnScrollChangedListener(this);
            observer.removeOnGlobalLayoutListener(positiveActionLayoutListener);
            observer.addOnScrollChangedListener(this);
            observer.addOnGlobalLayoutListener(positiveActionLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollView != null) {
            // The scroll view is detached before this runs, so the window's observer is read here.
            ViewTreeObserver observer = getViewTreeObserver();
            observer.removeOnScrollChangedListener(this);
            observer.removeOnGlobalLayoutListener(positiveActionLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    // On Scroll Changed listener
    @Override
    public void onScrollChanged() {
        // Example: a child bottom of 1500, a height of 1000 and a scrollY of 500 give a diff of 0.
        // Only an exact match enables agree.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff == 0) {
            // scrolled to the bottom
            submitBar.setPositiveActionViewEnabled(true);
            submitBar.setPositiveAction(this::onScrollAgreeClicked);
        }
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (ConsentDocumentStep) step;
        // This default is the non-Datavant message. showReviewDialog chooses the message again
        // when the dialog opens.
        this.confirmMessage = this.step.getConfirmMessage();
        if (confirmMessage == null) {
            confirmMessage = Sydalio.getString(getContext(), R.string.rsb_consent_document_review_message);
        }
        String htmlName = this.step.getHtmlPath();
        String html = ResourcePathManager.getResourceAsString(getContext(), htmlName);

        this.disclaimers = this.step.getAssociatedConsentDisclaimer();
        // The field assignments must come before setupView, because setupView reads htmlContent
        // and disclaimers.
        this.isDatavant = this.step.isConsentforDataVant();

        // Although it is named suffix, the style block is put before the document so images are
        // scaled to the screen width.
        String suffix = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>";
        this.htmlContent = suffix + html;

        this.stepResult = result;
        if (this.stepResult == null) {
            this.stepResult = new StepResult<>(step);
        }

        setupView();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private void checkDigitalSignature(String cohortId, String consentName) {
        // records the consent directly when the matching consent has digital signature disabled
        CohortSectionModel cohortSectionModel = (CohortSectionModel) MainApp.storageComponents.getResourceProvider().getCohortResource().create(getContext());
        cohortSectionModel.toSort();
        for (Cohort cohort : cohortSectionModel.getCohortList()) {
            if (cohort.cohortId.equalsIgnoreCase(cohortId)) {
                List<AssociatedConsent> associatedConsentList = cohort.getAssociatedConsentList();
                for (int i = 0; i < associatedConsentList.size(); i++) {
                    if (associatedConsentList.get(i).consentName.equalsIgnoreCase(consentName)) {
                        // A null flag is skipped, so recording happens only when digital signature
                        // is explicitly false.
                        if (associatedConsentList.get(i).digitalSignatureEnabled != null && !associatedConsentList.get(i).digitalSignatureEnabled) {
                            recordMultiConsent();
                            // The break leaves only the consent loop. Other cohorts with the same
                            // ID are still checked.
                            break;
                        }
                    }
                }
            }
        }
    }

    private void releaseWebView() {
        webView.removeAllViews();
        // Loading a blank page before stopping and clearing empties the view's content.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearCache(true);
        webView.setWebChromeClient(null);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        // WebStorage deletes the data stored by page scripts for the whole app, not just for this
        // view.
        WebStorage.getInstance().deleteAllData();
        webView = null;
    }
    /**
     * Changes only the last opening and closing paragraph tags to spans, so Html.fromHtml does not
     * add paragraph spacing after the last one. If a tag is missing, the exception is logged and
     * the string is returned as changed so far.
     */
    private String replaceParagraphTags(String str) {
        try {
            str = replaceLast(str, "<p", "<span");
            str = replaceLast(str, "</p>", "</span>");
        } catch (Exception e) {
            AppLogger.error(this.getClass().getName(), e.getMessage());
        }
        return str;
    }

    private String replaceLast(String string, String substring, String replacement) {
        StringBuilder builder = new StringBuilder(string);
        // lastIndexOf is called twice on the unchanged original, so the start and end both refer
        // to the same last match.
        builder.replace(string.lastIndexOf(substring), string.lastIndexOf(substring) + substring.length(), replacement);

        return builder.toString();
    }

    /**
     * Script calls to its methods arrive on a thread other than the UI thread.
     */
    public class WebViewBridge {

        WebViewBridge() {
        }

        @JavascriptInterface
        public void showWebView() {
            // The view may be changed only on the UI thread, so the reveal is posted there.
            ThreadUtils.runOnUiThread(() -> revealWebView());
        }

        private void revealWebView() {
            webView.setVisibility(VISIBLE);
        }

    }

    /**
     * disclaimer onCheckedChanged
     **/
    public class DisclaimerCheckListener implements CompoundButton.OnCheckedChangeListener {

        CheckBox checkBox;
        ConsentDisclaimerBody body;

        DisclaimerCheckListener(CheckBox cbox, ConsentDisclaimerBody consentDisclaimerBody) {
            this.checkBox = cbox;
            this.body = consentDisclaimerBody;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
            // The box's current state is read directly rather than the callback's boolean. A tick
            // records the UTC, local and offset times and stores the body.
            if (this.checkBox.isChecked()) {
                body.setDisclaimerCheckedOnUtc(FormatHelper.getUTCTime(new Date()));
                body.setDisclaimerCheckedOnLocal(FormatHelper.getCurrentTime());
                body.setDisclaimerCheckedOnOffset(FormatHelper.getLocalTimeZone());

                disclaimerBodies.put(compoundButton.getTag().toString(), body);
            } else {
                // Unticking a required disclaimer removes it, which blocks review again. Unticking
                // an optional one keeps it in the map with the times cleared but the offset set.
                if (body.getIsDisclaimerRequired()) {
                    disclaimerBodies.remove(compoundButton.getTag().toString());
                } else {
                    body.setDisclaimerCheckedOnUtc(null);
                    body.setDisclaimerCheckedOnLocal(null);
                    body.setDisclaimerCheckedOnOffset(FormatHelper.getLocalTimeZone());

                    disclaimerBodies.put(compoundButton.getTag().toString(), body);
                }
            }
        }
    }

    private void recordMultiConsent() {
        // Runs only when the app holds multiple consents. The cast assumes the context is a
        // ViewTaskActivity.
        if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents(getContext())) {
            StepResult<Object> reviewStepResult = ((ViewTaskActivity) getContext()).getTaskResult().getStepResult("consent_review_doc");

            String studyId = MainApp.storageComponents.getApiClient().getStudyId();
            String studyName = MainApp.storageComponents.getApiClient().getStudyName();
            if (MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName != null && MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId != null) {

                List<ConsentDisclaimerData> disclaimerList = step.getAssociatedConsentDisclaimer();
                List<ConsentDisclaimerBody> bodies = null;
                // Bodies follow the order of the step's disclaimers. An ID with no map entry adds
                // a null to the list.
                if (reviewStepResult != null && reviewStepResult.getResults().get("DISCLAIMER") != null) {
                    bodies = new ArrayList<>();
                    HashMap<String, ConsentDisclaimerBody> disclaimerBodies = (HashMap<String, ConsentDisclaimerBody>) reviewStepResult.getResults().get("DISCLAIMER");
                    for (ConsentDisclaimerData consentDisclaimerData : disclaimerList) {
                        bodies.add(disclaimerBodies.get(consentDisclaimerData.getDisclaimerID()));
                    }
                }

                if (bodies != null) {
                    // Consent names containing "Datavant" go into the Datavant list, and all
                    // others into the general list.
                    if (MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName.contains("Datavant")) {
                        MultiConsentBody.datavantConsents.add(new MultiConsentBody.Consents("", "", "", MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName, MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId, bodies));
                    } else {
                        MultiConsentBody.allConsents.add(new MultiConsentBody.Consents("", "", "", MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName, MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId, bodies));
                    }
                } else {
                    if (MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName.contains("Datavant")) {
                        MultiConsentBody.datavantConsents.add(new MultiConsentBody.Consents("", "", "", MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName, MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId));
                    } else {
                        MultiConsentBody.allConsents.add(new MultiConsentBody.Consents("", "", "", MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName, MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId));
                    }
                }
                // The whole list collected so far, not only the entry just added, is sent with the
                // study ID and name.
                if (MainApp.storageComponents.getApiClient().getAssociatedConsent().consentName.contains("Datavant")) {
                    MultiConsentBody multiConsentBody = new MultiConsentBody(studyId, studyName, MultiConsentBody.datavantConsents);
                    MainApp.storageComponents.getApiClient().saveDataVantConsent(multiConsentBody);
                } else {
                    MultiConsentBody multiConsentBody = new MultiConsentBody(studyId, studyName, MultiConsentBody.allConsents);
                    MainApp.storageComponents.getApiClient().saveMultiConsent(multiConsentBody);
                }
            }
        }
    }
}
