/*
 * Builds the registration form for an onboarding step, checks what the participant enters, sends
 * the sign-up request, and then sends the EULA, cohort consent and token consent records.
 * initialize() first reads prefill values (names, invitation e-mail and mobile pair). It then
 * loads the field definitions into three sections, inflates one view per field and records each
 * input in fieldHolders, keyed by field key. Text watchers and Rx text streams give live feedback
 * on the e-mail, phone, password and username fields, and the username also gets a debounced
 * server availability check. Tapping Next runs validateAndBuildSignUp(), which fills the shared
 * signUpBody, and then submitSignUp(). A successful response saves the step result through the
 * callbacks before the follow-up uploads start; a study features request made at startup decides
 * whether extra token data is added to the body.
 */
package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.sydalio.android.Sydalio;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.bridge.body.EULABody;
import com.thread.TURBO.bridge.body.MessageResponse;
import com.thread.TURBO.bridge.body.SignUpBody;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.login.PhoneNumberFormatter;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.OnBoardingConsentData;
import com.thread.TURBO.model.OnBoardingData;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.ParticipantOnBoardingConsentEventsModel;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.model.RegistrationModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.LanguageSelectionActivity;
import com.thread.TURBO.ui.dialog.GenderPreferenceDialog;
import com.thread.TURBO.ui.fragment.profile.ProfileFragment;
import com.thread.TURBO.utils.ConsentFormUtils;
import com.thread.TURBO.utils.DataVantTokenUtil;
import com.thread.TURBO.utils.Util;
import com.thread.widget.DocumentSubmitBar;
import com.thread.widget.PwdTextView;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;
import app.services.WebSocketManager;
import app.study3.DisposableHolder;
import app.ui.adapter.CountryCodeAdapter;
import app.ui.adapter.SimpleTextWatcher;

import base.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.dialog.SingleDateAndTimePickerDialog;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;

/**
 * Registration step layout.
 * <p>
 * Builds the input fields from the registration model, validates them and signs the participant up,
 * for participants by invitation and by enrollment.
 */
public class RegistrationStepLayout extends RelativeLayout implements StepLayout, LoadingView {

    /**
     * Context passed to the constructor; dialogs, string lookups and helper calls in this class
     * use it alongside getContext().
     */
    private final Context                       context;

    /**
     * Set through setCallbacks(); it must be set before back navigation or a successful sign-up,
     * because both call onSaveStep on it.
     */
    private StepCallbacks callbacks;
    private LinearLayout contentContainer;
    /**
     * The step and its result come from initialize(), which reuses the given result or creates an
     * empty one for the step. A successful sign-up writes the e-mail, password, username and phone
     * identifiers into that result.
     */
    private Step step;
    private StepResult<Object> stepResult;
    private LayoutInflater inflater;
    /**
     * Input views keyed by field key, filled by createFieldView(). validateAndBuildSignUp() walks
     * this map, so a field that is missing here is never validated or sent. A second field with
     * the same key replaces the first.
     */
    private Map<String, FieldHolder> fieldHolders;
    /**
     * Visible field definitions grouped under personalInfo, customfields and contactInfo.
     * loadRegistrationFields() builds them, and buildFieldViews() and getCustomFieldError() read
     * them by key.
     */
    private Map<String, ArrayList<RegistrationModel.Data>> sections;

    private TextView profileInfoView;
    private TextView verificationTitleView;
    private TextView verificationDescView;
    private TextView phoneTitleView;
    private TextView phoneDescView;
    /**
     * Prefill values: the names come from earlier step results, and the e-mail and mobile pair
     * come from the invitation. They must be set before buildFieldViews() runs, because
     * createFieldView() copies them into the inputs.
     */
    private String email;
    private String firstName;
    private String lastName;
    private AppCompatCheckBox verificationSmsCheckbox;
    private AppCompatCheckBox smsOptInCheckbox;
    private String mobileNumber;
    private String mobileCountryCode;
    /**
     * Created only together with the phoneNumber field, so it stays null when the form has no
     * contact phone; every use checks for null first.
     */
    private AppCompatCheckBox                       samePhoneCheckbox;
    private StudyModel                        studyModel;
    /**
     * countryCode holds the selected entry's code, used for formatting and sent as
     * smsCountryIsoName. dialCode holds that entry's dial_code, sent as the participant's
     * countryCode.
     */
    private String                              countryCode;
    private String                              dialCode;
    EditText countryCodeEdit;
    EditText phoneEdit;
    /**
     * True while the phone text equals the last auto-formatted result. phoneCodeWatcher and the
     * country picker reformat only while it is false.
     */
    private boolean countryCodeApplied=false;
    List<CountryCode> countryCodes;
    private AppCompatImageView flagIcon;
    /**
     * Result of the latest phone watcher check. validateAndBuildSignUp() reads this flag rather
     * than repeating the country length check.
     */
    private boolean                         phoneValid                      = false;

    /**
     * Inner row holding the contact phone inputs; it is hidden while the contact number is copied
     * from the verification phone.
     */
    private LinearLayout phoneContainer;

    /**
     * Rebuilt from scratch on every validation pass, so a failed attempt leaves no stale values
     * behind for the next one.
     */
    private SignUpBody  signUpBody;
    /**
     * Becomes true only after the server reports the name as free and the local rules pass. Any
     * edit of the username resets it to false.
     */
    boolean     usernameAvailable               = false;
    /**
     * Main-thread handler that debounces the username availability request; cancelUsernameCheck()
     * clears every pending callback on it.
     */
    private final Handler usernameCheckHandler = new Handler( Looper.getMainLooper() );
    /**
     * In-flight availability request, kept so that a newer edit can dispose it before its answer
     * updates the rule indicators.
     */
    private io.reactivex.disposables.Disposable usernameCheckDisposable;
    private TextInputLayout nonMobilePhoneLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private PwdTextView                     userMinCharView;
    private PwdTextView                     userSpecialCharView;
    private PwdTextView                     userUniqueView;
    private String                          password;
    private String                          username;
    /**
     * This class only reads birthDateText and birthDate; the date picker listener classes receive
     * this layout instance. birthDate supplies the day, month and year parts of the sign-up, while
     * birthDateText is sent as it stands.
     */
    String                                  birthDateText = "";
    EditText                                birthDateEdit;
    private SingleDateAndTimePickerDialog.Builder   datePickerBuilder;
    Date                                            birthDate;
    /**
     * Overlay shown while network work runs; showLoading() fades it in and hideLoading() fades it
     * out.
     */
    View                                            progressView;

    /**
     * Last value picked in the gender and age range dialogs. Its identifier is sent next to the
     * displayed text, and it is null when the choices were built from plain strings.
     */
    private RegistrationModel.ExpectedValue selectedGender  = null;
    private RegistrationModel.ExpectedValue selectedAgeRange = null;
    /**
     * Set only after a successful study features response. Until then, validation skips the token
     * data and the consent status.
     */
    private boolean studyFeaturesLoaded = false;

    /**
     * All three constructors only store the context; the form itself is built later by
     * initialize().
     */
    public RegistrationStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public RegistrationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RegistrationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Pairs the view added for a field, which may be a wrapper around the input, with the
     * optionality string from the field definition.
     */
    private class FieldHolder {
        View view;
        String optionality;

        FieldHolder(View view, String optionalityIn) {
            this.view = view;
            this.optionality = optionalityIn;
        }
    }

    /**
     * Start action of the fade-in. It makes the overlay visible but fully transparent, so
     * showLoading() animates it up from alpha 0 instead of popping it in.
     */
    private void showProgressView(){
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0);
    }

    /**
     * End action of the fade-out. It removes the overlay from layout once it is transparent, so
     * the overlay no longer covers or blocks the form.
     */
    private void hideProgressView(){
        progressView.setVisibility(View.GONE);
    }

    /**
     * Handler for the submit bar's Next button; all checks and the request happen in
     * submitRegistration().
     */
    private void onNextClicked(View nextButton) {
        submitRegistration();
    }

    /**
     * Opens the country list for the contact phone; the choice is written into that field's
     * country code box and flag.
     */
    private void onCountryCodeClicked(View v) {
        showCountryCodePicker(Sydalio.getString(context.getResources(), R.string.countrycode_placeholder_text), countryCodeEdit, flagIcon);
    }

    /**
     * On the Enter key or the Done action, reformats the phone number for the selected country
     * with PhoneNumberUtils; with no country selected the text stays as typed. Returning false
     * leaves the event to the default handling, so the keyboard still reacts to Done.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                String formattedPhone = PhoneNumberUtils.formatNumber(phoneEdit.getText().toString(), countryCode);
                Sydalio.setText(phoneEdit, formattedPhone);
            }
        }
        return false;
    }

    /**
     * Listener held in a field so createFieldView() can attach the same instance to the phone
     * input.
     */
    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction( v, actionId, event );
    /**
     * Builds the gender choices and opens the picker. When the definition has no lookup values,
     * each plain expected value becomes a choice with a null identifier, so the genderIdentifier
     * sent later is null as well.
     */
    private void onGenderClicked(RegistrationModel.Data data, EditText valueInput, View v) {
        ArrayList<RegistrationModel.ExpectedValue> lookupValues = data.lookupExpectedValue;
        if (lookupValues == null || lookupValues.isEmpty()) {
            lookupValues = new ArrayList<>();
            String[] testArray = data.expectedValues;
            for (String genderValue : testArray) {
                RegistrationModel.ExpectedValue expectedValue = new RegistrationModel.ExpectedValue();
                expectedValue.value = genderValue;
                expectedValue.identifier = null;
                lookupValues.add(expectedValue);
            }
        }

        // With a confirmed language, known English labels are replaced by localized ones inside
        // each choice object. When the choices came from data.lookupExpectedValue, those objects
        // are shared. A later click then finds the values already localized, the English cases no
        // longer match, and the values stay as they are.
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            for (int count = 0; count < lookupValues.size(); count++) {
                RegistrationModel.ExpectedValue expectedValue = lookupValues.get( count );
                switch (expectedValue.value) {
                    case "Other gender identity":
                        expectedValue.value = Sydalio.getString("other", Sydalio.getString(getResources(), R.string.other));
                        break;
                    case "Man":
                        expectedValue.value = Sydalio.getString("Man", Sydalio.getString(getResources(), R.string.MAN));
                        break;
                    case "Woman":
                        expectedValue.value = Sydalio.getString("Woman", Sydalio.getString(getResources(), R.string.WOMAN));
                        break;
                    case "Female":
                        expectedValue.value = Sydalio.getString("female", Sydalio.getString(getResources(), R.string.female));
                        break;
                    case "Male":
                        expectedValue.value = Sydalio.getString("male", Sydalio.getString(getResources(), R.string.male));
                        break;
                    case "Genderqueer":
                        expectedValue.value = Sydalio.getString("Genderqueer", Sydalio.getString(getResources(), R.string.GENDERQUEER));
                        break;
                    case "Transgender Woman":
                        expectedValue.value = Sydalio.getString("Transgender Woman", Sydalio.getString(getResources(), R.string.TRANSGENDER_WOMAN));
                        break;
                    case "Transgender Man":
                        expectedValue.value = Sydalio.getString("Transgender Man", Sydalio.getString(getResources(), R.string.TRANSGENDER_MAN));
                        break;
                }
            }
        }
        String title = Sydalio.getString(getResources(), R.string.gender);
        showPickerDialog(lookupValues, title, valueInput);
    }

    /**
     * Fills the age range choices from the definition or, when it has none, from the age_values
     * array, and then opens the age range list.
     */
    private void onAgeRangeClicked(RegistrationModel.Data data, EditText valueInput, View v) {
        ArrayList<RegistrationModel.ExpectedValue> lookupValues = data.lookupExpectedValue;
        if (lookupValues == null || lookupValues.isEmpty()) {
            lookupValues = new ArrayList<>();
            String[] testArray = Sydalio.getStringArray(getResources(), R.array.age_values);
            for (String ageValue : testArray) {
                RegistrationModel.ExpectedValue expectedValue = new RegistrationModel.ExpectedValue();
                expectedValue.value = ageValue;
                expectedValue.identifier = null;
                lookupValues.add(expectedValue);
            }
        }

        // Localization here goes by position, not by text. Entries 0 to 4 get the age_range_0 to
        // age_range_4 strings whatever they held, and entries from index 5 on keep their value; a
        // six-entry list, for example, keeps its last label unchanged.
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            for (int count = 0; count < lookupValues.size(); count++) {
                RegistrationModel.ExpectedValue expectedValue = lookupValues.get( count );
                switch (count) {
                    case 0:
                        expectedValue.value = Sydalio.getString(getResources(), R.string.age_range_0);
                        break;
                    case 1:
                        expectedValue.value = Sydalio.getString(getResources(), R.string.age_range_1);
                        break;
                    case 2:
                        expectedValue.value = Sydalio.getString(getResources(), R.string.age_range_2);
                        break;
                    case 3:
                        expectedValue.value = Sydalio.getString(getResources(), R.string.age_range_3);
                        break;
                    case 4:
                        expectedValue.value = Sydalio.getString(getResources(), R.string.age_range_4);
                        break;
                }
            }
        }
        String title = Sydalio.getString(getContext(), R.string.select_age_range);
        showExpectedValuesDialog(lookupValues, title, valueInput);
    }

    /**
     * Offers eight fixed answers from string resources. With a confirmed language, each label is
     * looked up under its resource name, with the resource text as fallback; the chosen label text
     * itself is what gets sent.
     */
    private void onHearAboutClicked(EditText valueInput, View v) {
        String[] expectedValues = {
                Sydalio.getString(getResources(), R.string.hear_about_values_1),
                Sydalio.getString(getResources(), R.string.hear_about_values_2),
                Sydalio.getString(getResources(), R.string.hear_about_values_3),
                Sydalio.getString(getResources(), R.string.hear_about_values_4),
                Sydalio.getString(getResources(), R.string.hear_about_values_5),
                Sydalio.getString(getResources(), R.string.hear_about_values_6),
                Sydalio.getString(getResources(), R.string.hear_about_values_7),
                Sydalio.getString(getResources(), R.string.hear_about_values_8)
        };
        String title = Sydalio.getString(getContext().getResources(), R.string.how_did_hear_us);
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            expectedValues = new String[]
                    {Sydalio.getString("hear_about_values_1", Sydalio.getString(getResources(), R.string.hear_about_values_1)),
                            Sydalio.getString("hear_about_values_2", Sydalio.getString(getResources(), R.string.hear_about_values_2)),
                            Sydalio.getString("hear_about_values_3", Sydalio.getString(getResources(), R.string.hear_about_values_3)),
                            Sydalio.getString("hear_about_values_4", Sydalio.getString(getResources(), R.string.hear_about_values_4)),
                            Sydalio.getString("hear_about_values_5", Sydalio.getString(getResources(), R.string.hear_about_values_5)),
                            Sydalio.getString("hear_about_values_6", Sydalio.getString(getResources(), R.string.hear_about_values_6)),
                            Sydalio.getString("hear_about_values_7", Sydalio.getString(getResources(), R.string.hear_about_values_7)),
                            Sydalio.getString("hear_about_values_8", Sydalio.getString(getResources(), R.string.hear_about_values_8))};
        }
        showSingleChoiceDialog(expectedValues, title, valueInput);
    }

    /**
     * Shows a bottom-sheet wheel picker with the hour, minute and weekday columns off. The two
     * flags choose whether the month and day-of-month columns appear, and the year always shows.
     * The same Calendar instance goes to both listeners, so display and selection work on one
     * date.
     */
    private void showBirthDatePicker(boolean displayMonth, boolean displayDaysOfMonth, Calendar dateCalendar, RegistrationModel.Data data, View v) {
        datePickerBuilder = new SingleDateAndTimePickerDialog.Builder(getContext())
                .bottomSheet()
                .curved()
                .titleTextColor(Color.GRAY)
                .backgroundColor(Color.WHITE)
                .mainColor(Color.GRAY)
                .displayHours(false)
                .displayMinutes(false)
                .displayDays(false)
                .displayMonth(displayMonth)
                .displayYears(true)
                .displayDaysOfMonth(displayDaysOfMonth)
                .displayListener(new PickerDisplayListener(this, dateCalendar))
                .listener(new DateSelectedListener(this, dateCalendar, data));

        datePickerBuilder.display();
    }

    /**
     * Sends cohort and consent records after sign-up. It does so only when a temporary
     * registration session is cached and the study has multiple consents; otherwise it returns
     * without any request. The cohort post, consent events post and multi-consent upload are
     * separate subscriptions, so none waits for another, and a failure in one is only logged.
     */
    private void submitConsents() {

        SessionInfo sessionInfo = PreferenceCache.getOrDefault(PrefKeys.regTempSession, null);
        if (sessionInfo == null) {
            return;
        }

        if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents(getContext())) {
            String studyId = MainApp.storageComponents.getApiClient().getStudyId();
            String cohortId = MainApp.storageComponents.getApiClient().getCohort().cohortId;
            // The participant ID comes from the cached session's access token, or from the
            // invitation when the token has none; see getParticipantId().
            String participantID = getParticipantId(sessionInfo);

            DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                    .submitCohort(studyId, participantID, cohortId)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(
                            response -> onCohortInfoResponse( response ),
                            error -> onCohortInfoError( error ) ));

            // One consent event per consent associated with the cohort, each carrying the cohort
            // ID, consent ID and that consent's start and end values. With no associated consents,
            // an empty list is still posted.
            ParticipantOnBoardingConsentEventsModel participantOnBoardingConsentEventsModel = new ParticipantOnBoardingConsentEventsModel();
            participantOnBoardingConsentEventsModel.onBoardingConsentData = new ArrayList<>();

            for (AssociatedConsent consent : MainApp.storageComponents.getApiClient().getCohort().getAssociatedConsentList()) {
                OnBoardingConsentData onBoardingConsentData = new OnBoardingConsentData("", null, cohortId, consent.consentId, consent.startAt, consent.endAt);
                participantOnBoardingConsentEventsModel.onBoardingConsentData.add(onBoardingConsentData);
            }

            DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                    .postConsentEvents(participantID, studyId, participantOnBoardingConsentEventsModel)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(
                            response -> onConsentEventsResponse( response ),
                            error -> onConsentEventsError( error )  ));

            DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                    .uploadMultiConsent( participantID)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(
                            response -> onConsentUploadResponse( response ),
                            error -> onConsentUploadError( error )  ));


            // The token consent is submitted only when the feature is enabled and the
            // countryIsoCode2 preference is US, compared without regard to case.
            if (MainApp.appComponents.getResourceManager().isDataVantEnabled()) {
                String countryIsoCode2 = PreferenceCache.getPreferences( true ).getString( "countryIsoCode2", "" );
                if (!TextUtils.isEmpty( countryIsoCode2 ) && countryIsoCode2.equalsIgnoreCase( "US")) {
                    submitDataVantConsent( participantID );
                }
            }

        }
    }

    /**
     * Runs on each username change from the Rx text stream, including the initial emission. Empty
     * text clears the error, greys all three indicators and stops there. Otherwise, any pending or
     * running availability check is dropped first, so an answer for older text can never mark
     * newer text as available.
     */
    private void onUsernameTextChanged(String charSequence) {

        username = usernameEdit.getText().toString();

        if (charSequence.length() == 0) {
            usernameLayout.setError( "" );
            userMinCharView.setGrayCheck();
            userSpecialCharView.setGrayCheck();
            userUniqueView.setGrayCheck();
        }

        if (username == null || charSequence.length() == 0) return;

        usernameAvailable = false;
        cancelUsernameCheck();

        // Rules are checked in a fixed order and only the first failure is reported: the first
        // character check, a length of at least 8, the last character check, then special
        // characters or spaces in between. Only text that passes all four reaches the server. For
        // example, a 5-character name whose first character passes is reported as too short, with
        // the special-character indicator shown as passed.
        if (!Util.firstCharacter( username )) {
            userMinCharView.setDrawable(!( charSequence.length() < 8 ));
            userSpecialCharView.setDrawable(false);
            userUniqueView.setGrayCheck();
            usernameLayout.setError(ResourceUtils.getFormattedString( R.string.label_error_condition_username ));
        } else if (charSequence.length() < 8) {
            userMinCharView.setDrawable(false);
            userSpecialCharView.setDrawable(true);
            userUniqueView.setGrayCheck();
            usernameLayout.setError(ResourceUtils.getFormattedString( R.string.label_error_short_username ));
        } else if (!Util.lastCharacter( username )) {
            userMinCharView.setDrawable(true);
            userSpecialCharView.setDrawable(false);
            userUniqueView.setGrayCheck();
            usernameLayout.setError(ResourceUtils.getFormattedString( R.string.label_error_condition_username ));
        } else if (Util.checkSpecialCharactersBetweenString( username ) || username.contains( " " )){
            userMinCharView.setDrawable(true);
            userSpecialCharView.setDrawable(true);
            userUniqueView.setGrayCheck();
            usernameLayout.setError(ResourceUtils.getFormattedString( R.string.label_error_special_username ));
        } else {
            usernameLayout.setError( "" );
            userMinCharView.setDrawable(true);
            userSpecialCharView.setDrawable(true);
            String languageId = PreferenceCache.getPreferences( true ).getString( "languageId", "" );
            // The request is posted with a 1000 ms delay, and each new edit cancels it through
            // cancelUsernameCheck(). Typing quickly therefore sends one request, for the final
            // text only.
            usernameCheckHandler.postDelayed( () -> recheckUsername(languageId),1000);
        }
    }

    /**
     * Runs after the debounce delay. The name is trimmed and lower-cased before the request, so
     * the value checked matches what validateAndBuildSignUp() later sends; for example,
     * 'JaneDoe99' is checked as 'janedoe99'.
     */
    private void recheckUsername(String languageId) {
        if (username.length() >= 8) {
            username = username.trim().toLowerCase();
            checkUsername( username, languageId );
        } else {
            userMinCharView.setDrawable(false);
            usernameLayout.setError(ResourceUtils.getFormattedString( R.string.label_error_short_username ));
            usernameAvailable = false;
        }
    }

    /**
     * Removes every pending callback on the debounce handler and disposes a running request. The
     * overlay is hidden only when a running request was disposed, because a delayed post that has
     * not run yet never showed it.
     */
    private void cancelUsernameCheck() {
        usernameCheckHandler.removeCallbacksAndMessages(null);
        if (usernameCheckDisposable != null && !usernameCheckDisposable.isDisposed()) {
            usernameCheckDisposable.dispose();
            hideLoading();
        }
    }


    /**
     * Live feedback on the e-mail field using the platform EMAIL_ADDRESS pattern on the trimmed
     * text. It only toggles the error display; the check at submission uses TextUtils.isValidEmail
     * instead.
     */
    private final SimpleTextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            super.onTextChanged( charSequence, i, i1, i2 );
            if(Patterns.EMAIL_ADDRESS.matcher(charSequence.toString().trim()).matches()){
                emailLayout.setErrorEnabled( false );
            }else{
                emailLayout.setErrorEnabled( true );
                emailLayout.setError( Sydalio.getString(context, R.string.error_email ));
            }
        }
    };

    /**
     * Live check of the non-mobile phone field with Util.isValidNonMobilePhNumber, the same test
     * that submission applies to a required number.
     */
    private final SimpleTextWatcher phoneNumberWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            super.onTextChanged( charSequence, i, i1, i2 );
            if(Util.isValidNonMobilePhNumber(charSequence.toString())){
                nonMobilePhoneLayout.setErrorEnabled(false);
            }else{
                nonMobilePhoneLayout.setErrorEnabled(true);
                nonMobilePhoneLayout.setError(Sydalio.getString(context, R.string.error_phNo));
            }
        }
    };

    /**
     * Compares the confirmation with the current password text on each change of the confirmation.
     * Editing the password afterwards does not re-run this watcher; only submission compares the
     * two again.
     */
    private final SimpleTextWatcher confirmPasswordWatcher = new SimpleTextWatcher() {
       @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            super.onTextChanged( charSequence, i, i1, i2 );
            if(charSequence.toString().equals(passwordLayout.getEditText().getText().toString())){
                confirmPasswordLayout.setErrorEnabled( false );
            }else{
                confirmPasswordLayout.setErrorEnabled( true );
                confirmPasswordLayout.setError( Sydalio.getString(context, R.string.error_confirm_password ));
            }
        }
    };


    /**
     * Validates and auto-formats the contact phone. typedPhno holds the latest text and
     * formattedPhno the last formatted output; afterTextChanged() sets countryCodeApplied
     * according to whether the two are equal.
     */
    private final SimpleTextWatcher phoneCodeWatcher = new SimpleTextWatcher() {
        String typedPhno="";
        String formattedPhno="";

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged( editable );
            if(typedPhno.equals(formattedPhno)){
                countryCodeApplied = true;
            }else{
                countryCodeApplied = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            super.onTextChanged( charSequence, i, i1, i2 );
            typedPhno = charSequence.toString();
            // The digit check runs on the text with everything except digits and dots removed; for
            // example, '(555) 123-4567' becomes '5551234567'. The length check uses the raw text
            // with the selected country. An invalid number unchecks and locks the SMS opt-in box,
            // because opting in needs a valid number.
            if (!Util.isValidPhoneNumber( charSequence.toString().replaceAll("[^\\d.]", "") ) || !(PhoneNumberFormatter.INSTANCE.hasValidLength( typedPhno,countryCode ))) {
                phoneValid = false;
                phoneLayout.setErrorEnabled(true);
                phoneLayout.setError(Sydalio.getString(context, R.string.error_phNo));
                smsOptInCheckbox.setChecked( false );
                smsOptInCheckbox.setClickable( false );
            } else {
                phoneValid = true;
                phoneLayout.setErrorEnabled(false);
                smsOptInCheckbox.setClickable( true );
                phoneEdit.setImeOptions( EditorInfo.IME_ACTION_DONE );
            }
            // Formatting happens only when the text is not already the formatted result and a
            // country is selected. The flag is flipped before the formatted text is written, so a
            // watcher callback raised by that write does not format again. The cursor is then
            // moved to the end of the new text.
            if(!countryCodeApplied&&countryCode!=null&&!countryCode.equals( "" ) ) {
                countryCodeApplied = !countryCodeApplied;
                formattedPhno = PhoneNumberFormatter.INSTANCE.formatPhoneNumber(typedPhno.replaceAll("[^\\d.]", ""),countryCode.toString());
                Sydalio.setText(phoneEdit,formattedPhno );
                phoneEdit.setSelection(formattedPhno.length());
            }
        }
    };

    /**
     * Either copies the verification phone into the contact phone or resets the contact phone.
     * Copying needs the invitation's ISO code; without it, nothing changes. When copying, the
     * entry row is hidden, the country fields take the invitation's values, and the SMS opt-in
     * mirrors the verification opt-in.
     */
    private void applySamePhoneState(boolean same, AppCompatImageView flagIcon, EditText countryCodeEdit, EditText phoneEdit) {
        if (same) {
            if(MainApp.appComponents.getResourceManager().getInvitation().getMobileIso3()!=null) {
                phoneContainer.setVisibility(GONE);
                ProfileFragment.setFlagIcon(flagIcon, mobileCountryCode, MainApp.appComponents.getResourceManager().getInvitation().getMobileIso3());
                dialCode  =  mobileCountryCode;
                countryCode = MainApp.appComponents.getResourceManager().getInvitation().getMobileIso3();
                Sydalio.setText(countryCodeEdit, mobileCountryCode);
                Sydalio.setText(phoneEdit, mobileNumber);
                smsOptInCheckbox.setChecked(verificationSmsCheckbox.isChecked());
            }
        } else {
            // Unchecking brings back the editable row, reselects the default country through
            // initCountryCode(), and clears both the number and the opt-in.
            phoneContainer.setVisibility(VISIBLE);
            initCountryCode(flagIcon, countryCodeEdit);
            Sydalio.setText(phoneEdit, "");
            smsOptInCheckbox.setChecked( false );
        }
    }

    private void onSamePhoneChecked(CompoundButton button, boolean isChecked) {
        applySamePhoneState(isChecked, flagIcon, countryCodeEdit, phoneEdit);
    }

    /**
     * Re-applies the same-phone state, so the contact opt-in follows the verification opt-in while
     * the contact number mirrors the verification number. While the same-phone box is unchecked,
     * this path clears the contact number and opt-in again.
     */
    private void onVerificationSmsChecked(CompoundButton compoundButton, boolean b) {
        if (samePhoneCheckbox != null) {
            applySamePhoneState(samePhoneCheckbox.isChecked(), flagIcon, countryCodeEdit, phoneEdit);
        }
    }

    /**
     * Updates the four password rule indicators on each change; for example, 'abc12345' passes the
     * length, letter and number rules but not the symbol rule. Each indicator uses find() with a
     * lookahead, so a match anywhere in the text counts.
     */
    private void updatePasswordRules(
            PwdTextView minCharView,
            PwdTextView oneLetterCharView,
            PwdTextView oneNumberCharView,
            PwdTextView oneSymbolCharView,
            String      test
    ){
        minCharView.setDrawable(test.length() >= 8);
        oneLetterCharView.setDrawable(matchesPattern("(?=.*[a-zA-Z])", test));
        oneNumberCharView.setDrawable(matchesPattern("(?=.*\\d)", test));
        oneSymbolCharView.setDrawable(matchesPattern("(?=.*[-/:;()&@\".,?!'\\[\\]{}#%^*+=_\\\\|~<>$`])", test));
        // Empty text greys all indicators instead of showing them as failed, overriding the states
        // set just above.
        if(test.length()==0){
            minCharView.setGrayCheck();
            oneLetterCharView.setGrayCheck();
            oneNumberCharView.setGrayCheck();
            oneSymbolCharView.setGrayCheck();
        }
        // The field error follows Util.isValidPassword rather than the four indicators. It is
        // cleared for empty text, so an untouched field shows no error.
        if(test.length()!=0 && !Util.isValidPassword(test)){
            passwordLayout.setError( ResourceUtils.getFormattedString(R.string.error_password) );
        }else{
            passwordLayout.setError( "" );
        }
    }

    /**
     * Compiles the pattern on every call and reports whether it matches anywhere in the text.
     */
    private boolean matchesPattern(String pattern, String test) {
        return Pattern.compile(pattern).matcher(test).find();
    }

    /**
     * Shows the country list in a dialog built around a RecyclerView. Choosing an entry sets the
     * flag, the dial code text and both country fields, reformats the phone number when it is not
     * already formatted, and dismisses the dialog. The dialog is created before the adapter so
     * that the selection callback can dismiss it.
     */
    private void showCountryCodePicker(String title, final EditText editText, AppCompatImageView app_icon) {
        androidx.appcompat.app.AlertDialog.Builder countryCodeAlert = new androidx.appcompat.app.AlertDialog.Builder( context);
        Sydalio.setTitle( countryCodeAlert ,title);
        countryCodeAlert.setCancelable( true );
        LayoutInflater countryCodeInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = countryCodeInflater.inflate( R.layout.alert_country_code_layout, null );
        countryCodeAlert.setView(view);
        final androidx.appcompat.app.AlertDialog countryCodeDialog;
        countryCodeDialog=countryCodeAlert.create();
        RecyclerView countryCodeList=view.findViewById(R.id.country_code_list );
        CountryCodeAdapter countryAdapter = new CountryCodeAdapter( context,countryCodes, new CountryCodeAdapter.CountrySelectListener() {
            @Override
            public void onCountrySelected(int position) {
                app_icon.setImageDrawable(countryCodes.get( position ).imageFile);
                Sydalio.setText(editText, countryCodes.get( position ).dial_code);
                countryCode=countryCodes.get( position ).code;
                dialCode=countryCodes.get( position ).dial_code;
                if(!countryCodeApplied&&countryCode!=null&&!countryCode.equals( "" ) ) {
                    countryCodeApplied = !countryCodeApplied;
                    String formattedPhno = PhoneNumberFormatter.INSTANCE.formatPhoneNumber(phoneEdit.getText().toString().replaceAll("[^\\d.]", ""),countryCode.toString());
                    Sydalio.setText(phoneEdit,formattedPhno );
                    phoneEdit.setSelection(formattedPhno.length());
                }
                // A birth date already chosen is shown again in the new country's format: the code
                // is stored as the countryIsoCode2 preference, date localization is set up again,
                // and the date text is rewritten. Without a birth date, the preference stays
                // unchanged.
                if (birthDate != null) {
                    PreferenceCache.getPreferences( true ).edit().putString( "countryIsoCode2", countryCodes.get( position ).code ).apply();
                    Util.setLocalizationDateTime(context);
                    Sydalio.setText(birthDateEdit, Util.localizationDate(birthDate, "participant"));
                }
                countryCodeDialog.dismiss();
            }
        } );
        countryCodeList.setAdapter( countryAdapter );
        countryCodeList.setLayoutManager( new LinearLayoutManager( context, RecyclerView.VERTICAL, false ) );
        countryCodeDialog.show();

    }

    /**
     * Loads the country list, attaches a flag image from the assets to each entry whose asset
     * exists, and selects the entry matching the preferred country. The invitation's mobile ISO
     * code is used when phone verification is on and the code is set; otherwise the
     * countryIsoCode2 preference is used. With no match or an empty preference, the current
     * selection stays.
     */
    private void initCountryCode(AppCompatImageView icon, EditText editText) {
        countryCodes= MainApp.appComponents.getResourceManager().getCountryCodes((context));

        String countryName = null;

        if (MainApp.appComponents.getResourceManager().isPhoneVerification() && MainApp.appComponents.getResourceManager().getInvitation() != null && MainApp.appComponents.getResourceManager().getInvitation().mobileIso3!=null) {
            countryName= MainApp.appComponents.getResourceManager().getInvitation().mobileIso3;
        } else {
            countryName = PreferenceCache.getPreferences( true ).getString( "countryIsoCode2", "" );
        }

        if (countryCodes != null && !countryCodes.isEmpty()) {
            for (int count = 0; count < countryCodes.size(); count++) {
                String codeStr = countryCodes.get( count ).code;
                Drawable drawable=ResUtils.getDrawableFromAssets( context,codeStr.toLowerCase() );
                if(drawable!=null){
                    countryCodes.get( count ).imageFile= drawable;
                }
                if ((countryName != null && !countryName.isEmpty() && countryName.equals( codeStr )) ) {
                    icon.setImageDrawable( drawable );
                    Sydalio.setText(editText, countryCodes.get( count ).dial_code);
                    dialCode = countryCodes.get(count).dial_code;
                    countryCode = countryCodes.get(count).code;
                }
            }
        }

    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Order matters here. The prefill names, e-mail and mobile values are read first, the layout
     * is inflated next, and only then are the fields loaded and built, because createFieldView()
     * copies the prefill values and adds views to contentContainer. The study features request
     * comes last because it uses the progress overlay found after inflation.
     */
    @Override
    public void initialize(Step step, StepResult result) {

        // Initial setup
        inflater = LayoutInflater.from( getContext() );
        fieldHolders = new HashMap<>();
        studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(context);
        this.step = step;
        stepResult = result != null ? result : new StepResult<>(step);

        TaskResult taskResult = MainApp.appComponents.getResourceManager().getTaskResult();
        // Names come from the first available source: the ID_FORM step of the stored task result;
        // then the API client's step result when the token feature is enabled; then, for
        // multi-consent studies whose data was not refreshed, the results map of that step result.
        if (taskResult != null) {
            // setup the base from the TaskResult
            StepResult formStepResult = taskResult.getStepResult("ID_FORM");
            firstName = formStepResult.getResultForIdentifier("FirstName").toString();
            lastName = formStepResult.getResultForIdentifier("LastName").toString();

        } else if (MainApp.appComponents.getResourceManager().isDataVantEnabled()) {
            firstName = MainApp.storageComponents.getApiClient().getStepResult().getResultForIdentifier( "FirstName" ).toString();
            lastName = MainApp.storageComponents.getApiClient().getStepResult().getResultForIdentifier( "LastName" ).toString();
        } else if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents( getContext() )) {

            if(MainApp.storageComponents.getApiClient().isDataRefreshed()){
                AppLogger.debug("getMultipleConsentsassociateWithCohort","YES");
            }else {
             if( MainApp.storageComponents.getApiClient().getStepResult() != null &&  MainApp.storageComponents.getApiClient().getStepResult().getResults() != null)
                {
                    firstName =  MainApp.storageComponents.getApiClient().getStepResult().getResults().get( "FirstName" ).toString();
                    lastName =  MainApp.storageComponents.getApiClient().getStepResult().getResults().get( "LastName" ).toString();
                }
            }
        }


        // Only invitation-based onboarding prefills the e-mail, and it fills the mobile pair only
        // when phone verification is on; hasPhoneNumber() later depends on that pair.
        if ("ByInvitation".equalsIgnoreCase(studyModel.getOnBoardType())) {
            InvitationResponse currentInvitation = MainApp.appComponents.getResourceManager().getInvitation();

            if (currentInvitation != null) {
                this.email = currentInvitation.email;
                if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                    this.mobileCountryCode = currentInvitation.mobileCountryCode;
                    this.mobileNumber = currentInvitation.mobile;
                }
            }

        }

        // Base setup
        LayoutInflater.from(getContext()).inflate(R.layout.layout_registration_step, this, true);

        contentContainer = findViewById(R.id.registration_content_container);
        progressView = findViewById(R.id.progress);

        // Submit bar setup
        DocumentSubmitBar submitBar = findViewById( R.id.registrationSubmitBar );
        // The submit bar shows only an enabled Next button, without dividers, and that button
        // starts the whole submission.
        submitBar.hideDivider();
        submitBar.hideTopDivider();
        submitBar.setNextButtonVisible();
        submitBar.setNextActionViewEnabled( true );
        submitBar.setNextButtonTitle( Sydalio.getString(getResources(), R.string.next  ) );
        submitBar.getNextActionView().setOnClickListener( this::onNextClicked );

        // Field setup
        loadRegistrationFields();
        buildFieldViews();
        getDataVantStatus();
    }

    /**
     * Stamps each onboarding quiz entry with the signing time in epoch milliseconds, the local ISO
     * date and the time zone offset. It then sends the entries that are not e-consent ones, and
     * finally uploads the token consent. The participant ID is written into the entries only for
     * enrollment, not for invitation onboarding, and entries are stamped and sent only when a
     * consent ID is stored.
     */
    private void submitDataVantConsent(String participantID) {

        QuizAnalyticsModel quizAnalyticsModel = MainApp.storageComponents.getApiClient().getQuizAnalytics();

        if (quizAnalyticsModel != null) {

            if (MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId != null ) {

                for (int abc = 0; abc < quizAnalyticsModel.onBoardingData.size(); abc++) {
                    quizAnalyticsModel.onBoardingData.get(abc).setConsentSignDate(String.valueOf(new Date().getTime()));
                    quizAnalyticsModel.onBoardingData.get(abc).setConsentSignLocalDate( MainApp.appComponents.getResourceManager().getCurrentIsoDate() );
                    quizAnalyticsModel.onBoardingData.get(abc).setParticipantOffset( MainApp.appComponents.getResourceManager().getTimeZoneOffset() );

                    if (!"ByInvitation".equalsIgnoreCase(studyModel.getOnBoardType())) {
                        quizAnalyticsModel.onBoardingData.get(abc).setParticipantId( participantID );
                    }

                }

                if (!quizAnalyticsModel.onBoardingData.isEmpty()) {
                    // Removal goes through the iterator so the list can change while it is walked;
                    // removing through the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator quizListIterator = quizAnalyticsModel.onBoardingData.iterator();
                    while (quizListIterator.hasNext()) {
                        OnBoardingData onBoardingData = (OnBoardingData) quizListIterator.next();
                        if (onBoardingData.type.equalsIgnoreCase( "econsent")) {
                            quizListIterator.remove();
                        }
                    }

                    if (!quizAnalyticsModel.onBoardingData.isEmpty() ) {
                        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                                .fetchQuizDataResponse( MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId, quizAnalyticsModel )
                                .compose(ObservableUtils.applyDefault())
                                .subscribe(
                                        response -> onDataVantQuizResponse( response ),
                                        error -> onDataVantQuizError( error ) ));
                    } else {
                        AppLogger.debug(LogTags.DATAVANT,"Econsent data has been removed, so onboarding list is empty.");
                    }
                }
            }
        } else {
            AppLogger.debug(LogTags.DATAVANT,"No education screen for datavant is enabled.");
        }

        // The DataVant consent upload runs whether or not quiz data existed, when a consent is stored.
        io.reactivex.Observable<DataResponse> dataVantConsentUpload = MainApp.storageComponents.getApiClient()
                .uploadDataVantConsent( participantID );
        // A null observable means there is no upload to make, so nothing is subscribed.
        if (dataVantConsentUpload == null) {
            return;
        }
        DisposableHolder.addDisposable(dataVantConsentUpload
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                        response -> onDataVantConsentResponse( response ),
                        error -> onDataVantConsentError( error ) ));
    }

    /**
     * The static handlers from here to the EULA ones only log. A failed quiz, consent, cohort or
     * EULA request leaves the registration outcome unchanged and is not retried.
     */
    private static void onDataVantQuizResponse(DataResponse dataResponse) throws Exception {
        AppLogger.debugFormat( LogTags.DATAVANT, "DataVant Server response on sending Quiz response.",dataResponse.getMessage() );
    }

    private static void onDataVantQuizError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable( LogTags.DATAVANT,throwable,"DataVant Server Exception while sending Quiz response." );
    }

    /**
     * An unsuccessful response is not logged at all; only a success writes an info entry.
     */
    private static void onDataVantConsentResponse(DataResponse dataResponse) throws Exception {
        String msg = dataResponse.getMessage();
        if (dataResponse.isSuccess()) {
            AppLogger.infoFormat( LogTags.DATAVANT,"DataVant Consent uploaded is success.", msg );
        }
    }

    private static void onDataVantConsentError(Throwable throwable) throws Exception{
        AppLogger.errorThrowable( LogTags.DATAVANT,throwable,"DataVant Consent uploaded exception" );
    }

    private static void onCohortInfoResponse(DataResponse dataResponse) throws Exception {
        String msg = dataResponse.getMessage();
        if (dataResponse.isSuccess()) {
            AppLogger.infoFormat( LogTags.REGISTRATION,"PostCohortInfo is success.", msg );
        }
    }

    private static void onCohortInfoError(Throwable throwable) throws Exception{
        AppLogger.errorThrowable( LogTags.REGISTRATION,throwable,"Registration exception" );
    }

    private static void onConsentEventsResponse(DataResponse dataResponse) throws Exception {
        String msg = dataResponse.getMessage();
        if (dataResponse.isSuccess()) {
            AppLogger.infoFormat( LogTags.REGISTRATION,"PostParticipantConsentEvents is success.", msg );
        }
    }

    private static void onConsentEventsError(Throwable throwable) throws Exception{
        AppLogger.errorThrowable( LogTags.REGISTRATION,throwable,"Registration exception" );
    }

    private static void onConsentUploadResponse(DataResponse dataResponse) throws Exception {
        String msg = dataResponse.getMessage();
        if (dataResponse.isSuccess()) {
            AppLogger.infoFormat( LogTags.REGISTRATION,"Consent uploaded is success.", msg );
        }
    }

    private static void onConsentUploadError(Throwable throwable) throws Exception{
        AppLogger.errorThrowable( LogTags.REGISTRATION,throwable,"Consent uploaded exception" );
    }

    private static void onEulaResponse(DataResponse dataResponse) throws Exception {
        String msg = dataResponse.getMessage();
        if (dataResponse.isSuccess()) {
            AppLogger.infoFormat( LogTags.REGISTRATION,"EULA is success.", msg );
        }
    }

    private static void onEulaError(Throwable throwable) throws Exception{
        AppLogger.errorThrowable( LogTags.REGISTRATION,throwable,"EULA  exception" );
    }

    /**
     * Records EULA acceptance with the names from the submitted sign-up body and the study's ID
     * and name, with the acceptance flag always true. It needs the cached temporary registration
     * session and returns silently without one.
     */
    private void submitEula(SignUpBody signUpBody) {

        SessionInfo sessionInfo = PreferenceCache.getOrDefault(PrefKeys.regTempSession, null);
        if (sessionInfo == null) {
            return;
        }

        String studyId = MainApp.storageComponents.getApiClient().getStudyId();
        String studyName = MainApp.storageComponents.getApiClient().getStudyName();
        String participantId = getParticipantId(sessionInfo);

        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                .sendEula( sessionInfo, participantId,new EULABody(signUpBody.getParticipantMeta().firstName,signUpBody.getParticipantMeta().lastName ,
                        studyId, studyName, true ))
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                        response -> onEulaResponse( response ),
                        error -> onEulaError( error ) ));
    }

    /**
     * Shows a one-button dialog whose OK button only dismisses it; nothing is shown when there is
     * no context.
     */
    public void showAlert(String msg) {
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder alertDialog = Sydalio.setMessage(new AlertDialog.Builder(getContext()), msg);
        Sydalio.setPositiveButton( alertDialog, Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Saves the current result with the previous-step action, so entered data goes back to the
     * host, and returns false so the back event still reaches the host.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep( StepCallbacks.ACTION_PREV, step, stepResult );
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Rebuilds the sign-up body from every registered field and reports whether all checks passed.
     * Each field is checked and gets its own error, so one Next tap shows every problem at once;
     * HashMap iteration order is not the screen order. Invitation onboarding also copies the
     * invitation's PID, activation token and verification method.
     */
    private boolean validateAndBuildSignUp() {
        
        boolean allValidationsPassed = true;
        signUpBody = new SignUpBody( );

        ParticipantMeta meta = new ParticipantMeta();

        if ("ByInvitation".equalsIgnoreCase(studyModel.getOnBoardType())) {
            signUpBody.setRegistrationProcess( "INVITATION" );
            signUpBody.setPid( MainApp.appComponents.getResourceManager().getInvitation().pid );
            signUpBody.setActivationToken( MainApp.appComponents.getResourceManager().getInvitation().activationToken );
            signUpBody.setVerificationMethod( MainApp.appComponents.getResourceManager().getInvitation().verificationMethod );
        } else {
            signUpBody.setRegistrationProcess( "ENROLLMENT" );
        }

        for (String key : fieldHolders.keySet()) {
            EditText editText = fieldHolders.get(key).view.findViewById(R.id.et_input);
            TextInputLayout inputLayout = (TextInputLayout) fieldHolders.get(key).view.findViewById(R.id.input_layout);

            // optional is true when the field's optionality is anything other than 'optional',
            // that is, when the field is required. The helper methods below take the flag with
            // that meaning.
            boolean optional = !"optional".equalsIgnoreCase( fieldHolders.get(key).optionality );

            // Errors from the previous attempt are cleared first, so only failures from this pass
            // stay visible.
            inputLayout.setErrorEnabled(false);

            switch (key) {
                // The verification phone comes from the invitation and cannot be edited, so it is
                // copied without a check, together with the verification SMS opt-in.
                case "verificationPhone":
                    signUpBody.setMobileCountryCode( mobileCountryCode );
                    signUpBody.setMobile( mobileNumber );
                    Boolean verificationPhoneOptIn = verificationSmsCheckbox.isChecked();
                    signUpBody.setVerificationPhoneOptInSms( verificationPhoneOptIn );
                    break;
                case "phoneNumber":
                    // A required phone fails when its digits are invalid, with the 'required'
                    // message when the field is empty and the 'invalid' one otherwise. It also
                    // fails when it did not pass the watcher's length check. An optional phone
                    // fails only when something was typed and it is not valid. Otherwise the
                    // country, dial code, digits-only number and opt-in are stored, so an empty
                    // optional phone is sent with an empty number.
                    if (optional && !Util.isValidPhoneNumber( editText.getText().toString().replaceAll("[^\\d.]", "") ) ) {
                        allValidationsPassed = false;
                        if(TextUtils.isEmpty(editText.getText().toString())) {
                            inputLayout.setError( Sydalio.getString( context, R.string.phone_required ) );
                        } else{
                            inputLayout.setError( Sydalio.getString( context, R.string.error_phNo ) );
                        }
                        inputLayout.setErrorEnabled(true);
                    } else {
                        if (optional && !phoneValid) {
                            allValidationsPassed = false;
                            inputLayout.setError(Sydalio.getString(context, R.string.error_phNo));
                            inputLayout.setErrorEnabled(true);
                    } else {
                            if(!phoneValid && (!editText.getText().toString().equals( "" )||!editText.getText().toString().isEmpty())) {
                                allValidationsPassed = false;
                                inputLayout.setError(Sydalio.getString(context, R.string.error_phNo));
                                inputLayout.setErrorEnabled(true);
                            } else {
                                meta.smsCountryIsoName = countryCode;
                                meta.countryCode = dialCode;
                                meta.phoneNumber = editText.getText().toString().replaceAll("[^\\d.]", "");
                                Boolean optInSMS = smsOptInCheckbox.isChecked();
                                meta.optInSMS = optInSMS;
                            }
                        }
                    }
                    break;
                case "nonMobilePhoneNumber":
                    // Only a required non-mobile number is checked; an optional one is stored as
                    // typed, valid or not.
                    if (optional && !Util.isValidNonMobilePhNumber( editText.getText().toString() ) ) {
                        allValidationsPassed = false;
                        inputLayout.setError( Sydalio.getString( context, R.string.error_phNo ) );
                        inputLayout.setErrorEnabled( true );
                    }else {
                        meta.nonMobilePhoneNumber = editText.getText().toString();
                    }
                    break;
                case "email":
                    // The e-mail is checked whatever its optionality. The address is lower-cased
                    // unless the resource manager reports ready, and the stored value is also kept
                    // in the email field for the step result.
                    if(!TextUtils.isValidEmail(editText.getText().toString().trim())){
                        allValidationsPassed = false;
                        inputLayout.setError(Sydalio.getString(context,R.string.error_email ));
                        inputLayout.setErrorEnabled(true);
                    }else {
                        if (MainApp.appComponents.getResourceManager().isReady())
                            signUpBody.setEmail(editText.getText().toString().trim());
                        else
                            signUpBody.setEmail(editText.getText().toString().toLowerCase().trim());
                        meta.email = signUpBody.getEmail();
                        email = signUpBody.getEmail();
                    }
                    break;
                case "password":
                    // The password is checked with Util.isValidPassword whatever its optionality;
                    // a valid one is copied into the meta and kept for the step result.
                    if(!Util.isValidPassword( editText.getText().toString() )){
                        allValidationsPassed = false;
                        inputLayout.setError( Sydalio.getString(context, R.string.error_password ));
                        inputLayout.setErrorEnabled( true );
                    }else {
                        signUpBody.setPassword(editText.getText().toString());
                        meta.password = signUpBody.getPassword();
                        password = signUpBody.getPassword();
                    }
                    break;
                case "confirmPassword":
                    // Compared with the current password text; nothing is stored for the
                    // confirmation itself.
                    if(!editText.getText().toString().equals( passwordLayout.getEditText().getText().toString() )){
                        allValidationsPassed = false;
                        inputLayout.setError( Sydalio.getString(context, R.string.error_confirm_password ));
                        inputLayout.setErrorEnabled( true );
                    }
                    break;
                case "firstName":
                    // Name, address and similar text fields share checkRequiredField(). A required
                    // field fails when it is blank after trimming, while the stored value keeps
                    // the untrimmed text.
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.firstName = editText.getText().toString();
                    }
                    break;
                case "lastName":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.lastName = editText.getText().toString();
                    }
                    break;
                case "gender":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.gender = editText.getText().toString();
                        meta.genderIdentifier = selectedGender == null ? null : selectedGender.identifier;
                    }
                    break;
                case "birthDate":
                    // The entered text is stored before the check, so it is sent even when the
                    // field fails. Calendar months start at 0, hence the +1; 5 March 1990 gives
                    // dobDay '05', dobMonth '03' and dobYear '1990'. Locale.ENGLISH keeps the
                    // zero-padded digits in ASCII whatever the device language.
                    meta.birthDate = birthDateText;
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        if (birthDate != null) {
                            Calendar c = Calendar.getInstance();
                            c.setTime( birthDate );
                            meta.dobDay = String.format(Locale.ENGLISH,"%02d",c.get(Calendar.DAY_OF_MONTH));
                            meta.dobMonth = String.format(Locale.ENGLISH,"%02d",c.get(Calendar.MONTH)+1);
                            meta.dobYear = String.valueOf(c.get(Calendar.YEAR));
                        }
                    }
                    break;
                case "dobWithMonthYear":
                    // Same handling as birthDate, but only the month and year are derived from the
                    // chosen date.
                    meta.birthDateWithMonthAndYear = birthDateText;
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        if (birthDate != null) {
                            Calendar c = Calendar.getInstance();
                            c.setTime( birthDate );
                            meta.dobMonth = String.format(Locale.ENGLISH,"%02d",c.get(Calendar.MONTH) + 1);
                            meta.dobYear = String.valueOf(c.get(Calendar.YEAR));
                        }
                    }
                    break;
                case "dobWithYear":
                    // Only the year is derived for this variant; the text is again stored before
                    // the required check.
                    meta.birthDateWithYear = birthDateText;
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        if (birthDate != null) {
                            Calendar c = Calendar.getInstance();
                            c.setTime( birthDate );
                            meta.dobYear = String.valueOf(c.get(Calendar.YEAR));
                        }
                    }
                    break;
                case "language":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.language = editText.getText().toString();
                    }
                    break;
                case "address":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.address = editText.getText().toString();
                    }
                    break;
                case "zipCode":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.zipcode = editText.getText().toString();
                    }
                    break;
                case "city":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.city = editText.getText().toString();
                    }
                    break;
                case "stateProvince":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.state = editText.getText().toString();
                    }
                    break;
                case "country":
                    if (!checkRequiredField(optional, editText.getText(), inputLayout)) {
                        allValidationsPassed = false;
                    } else {
                        meta.country = editText.getText().toString();
                    }
                    break;
                case "parentOrCgFirstName":
                    if (!checkRequiredField( optional, editText.getText(), inputLayout )) {
                        allValidationsPassed = false;
                    } else {
                        meta.parentOrCgFirstName = editText.getText().toString();
                    }
                    break;
                case "parentOrCgLastName":
                    if (!checkRequiredField( optional, editText.getText(), inputLayout )) {
                        allValidationsPassed = false;
                    } else {
                        meta.parentOrCgLastName = editText.getText().toString();
                    }
                    break;
                // The displayed label is sent together with the picked entry's identifier, which
                // is null for choices built from the age_values array.
                case "ageRange":
                    if (!checkRequiredField( optional, editText.getText(), inputLayout )) {
                        allValidationsPassed = false;
                    } else {
                        meta.ageRange = editText.getText().toString();
                        meta.ageRangeIdentifier = selectedAgeRange == null ? null : selectedAgeRange.identifier;
                    }
                    break;
                case "howDidYouHear":
                    if (!checkRequiredField( optional, editText.getText(), inputLayout )) {
                        allValidationsPassed = false;
                    } else {
                        meta.howDidYouHear = editText.getText().toString();
                    }
                    break;
                case "regCustomField1":
                    // isOptionalEmpty() is true only for a required field left empty. That case
                    // fails with the field's own validation message, and any other text is stored
                    // without trimming.
                    if (!isOptionalEmpty( optional, editText )) {
                        meta.regCustomField1 = editText.getText().toString();
                    } else {
                        allValidationsPassed = false;
                        inputLayout.setError( getCustomFieldError("regCustomField1") );
                        inputLayout.setErrorEnabled( true );
                    }
                    break;
                case "regCustomField2":
                    if (!isOptionalEmpty( optional, editText )) {
                        meta.regCustomField2 = editText.getText().toString();
                    } else {
                        allValidationsPassed = false;
                        inputLayout.setError( getCustomFieldError("regCustomField2") );
                        inputLayout.setErrorEnabled( true );
                    }
                    break;
                case "regCustomField3":
                    if (!isOptionalEmpty( optional, editText )) {
                        meta.regCustomField3 = editText.getText().toString();
                    } else {
                        allValidationsPassed = false;
                        inputLayout.setError( getCustomFieldError("regCustomField3") );
                        inputLayout.setErrorEnabled( true );
                    }
                    break;
                case "userName":
                    // Checked only when isCognitoAuthEnable() is true, and then a required name
                    // must have been confirmed free by the server check. The name sent is trimmed
                    // and lower-cased, like the one that was checked.
                    if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                    if(optional && !usernameAvailable){
                        allValidationsPassed = false;
                        inputLayout.setError(Sydalio.getString(context, R.string.label_error_required_username));
                        inputLayout.setErrorEnabled(true);
                    }else {
                        signUpBody.setCognitoUsername( editText.getText().toString().trim().toLowerCase() );
                        username = signUpBody.getCognitoUsername();
                    }
                }
                    break;
            }
        }

        // Token data and the consent status are added only when every check passed, the study
        // features request succeeded and the stored country is US.
        if (allValidationsPassed && studyFeaturesLoaded) {
            String countryIsoCode2 = PreferenceCache.getPreferences( true ).getString( "countryIsoCode2", "" );
            if (!TextUtils.isEmpty( countryIsoCode2 ) && countryIsoCode2.equalsIgnoreCase( "US")) {
                signUpBody.setDataVantTokens( DataVantTokenUtil.dataVantTokensValidations( meta, context ) );
                String consent = MainApp.appComponents.getResourceManager().isDataVantAccepted() ? "Accepted" : "Declined";
                signUpBody.setDatavantConsentStatus( consent );
            }
        }

        // The meta is attached even when checks failed; callers use the body only when this method
        // returns true.
        signUpBody.setParticipantMeta(meta);

        return allValidationsPassed;
    }

    /**
     * Requests the study features on the IO scheduler and handles the answer on the main thread,
     * with the overlay shown meanwhile. studyFeaturesLoaded stays false after an error or an
     * unsuccessful response.
     */
    private void getDataVantStatus() {
        showLoading();
        DisposableHolder.addDisposable( MainApp.storageComponents.getApiClient().fetchStudyFeaturesLegacy()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onStudyFeaturesResponse( response ),
                        error -> {
                            onStudyFeaturesError( error );
                        } ) );
    }

    private void onStudyFeaturesResponse(DataResponse dataResponse) throws Exception {
        hideLoading();
        if (dataResponse.isSuccess()) {
            AppLogger.debugFormat( LogTags.DATAVANT,"Study Features : %s", dataResponse.getMessage());
            studyFeaturesLoaded = true;
        }
    }

    private void onStudyFeaturesError(Throwable error) throws Exception {
        hideLoading();
        studyFeaturesLoaded = false;
        AppLogger.errorThrowable( LogTags.DATAVANT, error, "Study Features exception" + error.getMessage() );
    }

    /**
     * Shows the no-internet alert and returns false when offline; the username check uses it
     * before sending a request.
     */
    private boolean isNetworkAvailable() {
        if (!Util.isNetworkAvailable( context )) {
            showAlert( Sydalio.getString( context.getResources(), R.string.no_internet) );
            return false;
        }
        return true;
    }

    /**
     * True only for a required field whose text is empty; the text is not trimmed here, so spaces
     * count as content.
     */
    private boolean isOptionalEmpty(boolean optional, EditText editText) {
        if (optional) {
            return TextUtils.isEmpty(editText.getText().toString());
        }
        return false;
    }

    /**
     * Builds the error text from the custom field's title and a shared validation message; for
     * example, the title 'Member code' gives 'Member code ' followed by that message. With a
     * confirmed language, a study-specific key of the form studyId_key_validation is tried first,
     * with that text as the fallback.
     */
    private String getCustomFieldError(String key) {
        String customFieldError = null;
        for ( RegistrationModel.Data data : sections.get("customfields")) {
            if (data.key.equals(key)) {
                customFieldError = data.fieldTitle;
                break;
            }
        }
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            return Sydalio.getString( MainApp.storageComponents.getApiClient().getStudyId() + "_" + key + "_validation",
                    customFieldError + " " + Sydalio.getString( context, R.string.custom_field_validation_message ));
        } else {
            return customFieldError + " " + Sydalio.getString( context, R.string.custom_field_validation_message );
        }
    }

    /**
     * With optional meaning required, this fails only for a required field that is blank after
     * trimming, and then sets the mandatory-field error. Any other input passes.
     */
    private boolean checkRequiredField(boolean optional, CharSequence enteredText, TextInputLayout inputLayout) {
        if (optional && TextUtils.isEmpty(enteredText.toString().trim())) {
            inputLayout.setError( Sydalio.getString( context, R.string.error_mandatory_field ));
            inputLayout.setErrorEnabled(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Ascending comparison of the positions assigned in applyFieldOrdering().
     */
    private static int compareByPosition(RegistrationModel.Data o1, RegistrationModel.Data o2) {
        return Integer.compare( o1.position, o2.position );
    }

    /**
     * Assigns fixed positions by key and sorts ascending: firstName 1, lastName 2, email 5,
     * password 7, birth date variants 8, gender 11, phoneNumber 17, howDidYouHear 19. Keys not
     * listed keep their position from the model. Collections.sort is stable, so fields with equal
     * positions keep their order. The userName field is hidden unless isCognitoAuthEnable() is
     * true, and only a visible one is moved.
     */
    private RegistrationModel applyFieldOrdering(RegistrationModel model) {
        // re-order based on the "position" property
        if(model != null) {
            RegistrationModel.Data confirmPassword = null;
            RegistrationModel.Data email = null;
            RegistrationModel.Data username = null;
            RegistrationModel.Data phone = null;
            RegistrationModel.Data password = null;
            for (RegistrationModel.Data regModel : model.totalFields) {
                switch (regModel.key) {
                    case "firstName":
                        regModel.position = 1;
                        break;
                    case "parentOrCgFirstName":
                        regModel.position = 3;
                        break;
                    case "lastName":
                        regModel.position = 2;
                        break;
                    case "parentOrCgLastName":
                        regModel.position = 4;
                        break;
                    case "email":
                        email = regModel;
                        regModel.position = 5;
                        break;
                    case "userName":
                        regModel.isVisible = MainApp.storageComponents.getApiClient().isCognitoAuthEnable();
                        regModel.position = 0;
                        if (regModel.isVisible) {
                            username = regModel;
                        }
                        break;
                    case "password":
                        password = regModel;
                        regModel.position = 7;
                        break;
                    case "confirmPassword":
                        confirmPassword = regModel;
                        break;
                    case "phoneNumber":
                        regModel.position = 17;
                        break;
                    case "verificationPhone":
                        phone = regModel;
                        break;
                    case "howDidYouHear":
                        regModel.position = 19;
                        break;
                    case "gender":
                        regModel.position = 11;
                        break;
                    case "birthDate":
                    case "dobWithMonthYear":
                    case "dobWithYear":
                        regModel.position = 8;
                        break;
                    case "ageRange":
                        regModel.position = 10;
                        break;
                    case "language":
                        regModel.position = 9;
                        break;
                    case "address":
                        regModel.position = 12;
                        break;
                    case "city":
                        regModel.position = 13;
                        break;
                    case "stateProvince":
                        regModel.position = 14;
                        break;
                    case "zipCode":
                        regModel.position = 15;
                        break;
                    case "country":
                        regModel.position = 16;
                        break;
                    case "nonMobilePhoneNumber":
                        regModel.position = 18;
                        break;
                }
            }

            Collections.sort( model.totalFields, (o1, o2) -> compareByPosition( o1, o2 ) );
            // With a username, the account fields are pinned to the top after sorting: username
            // first, then password, then the confirmation. Each is removed before being re-added,
            // so it appears once.
            if (username != null) {
                model.totalFields.remove( username );
                model.totalFields.add( 0, username );
                if (password != null) {
                    model.totalFields.remove( password );
                    model.totalFields.add( 1, password );
                }
                if (confirmPassword != null) {
                    model.totalFields.remove( confirmPassword );
                    model.totalFields.add( 2, confirmPassword );
                }
            }
            // With phone verification, the e-mail field is dropped and the verification phone is
            // moved. With a username it goes to index 2, pushing the confirmation down. Without a
            // username it goes to the top, and the password fields are dropped too. Without phone
            // verification, the verification phone is removed.
            if (username != null && phone != null && MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                if (email != null) {
                    model.totalFields.remove( email );
                }
                model.totalFields.remove( phone );
                model.totalFields.add( 2, phone );
            } else if (phone != null && MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                if (email != null) {
                    model.totalFields.remove( email );
                }
                if (password != null) {
                    model.totalFields.remove( password );
                }
                if (confirmPassword != null) {
                    model.totalFields.remove( confirmPassword );
                }
                model.totalFields.remove( phone );
                model.totalFields.add( 0, phone );
            } else if (phone != null) {
                model.totalFields.remove( phone );
            }
        }

        return model;
    }

    /**
     * Turns the registration resource into the three field sections. When both
     * isCognitoAuthEnable() and phone verification are on, fields titled password or username are
     * forced visible before ordering; the match is on the title, case-insensitively, not on the
     * key.
     */
    private void loadRegistrationFields() {

        RegistrationModel model = (RegistrationModel) MainApp.storageComponents.getResourceProvider().getRegistrationResource().create(context);

        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable() && MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                        for (int count = 0; count < model.totalFields.size(); count++) {
                            if (model.totalFields.get( count ).fieldTitle.equalsIgnoreCase( "password" )) {
                                model.totalFields.get( count ).isVisible = true;
                            }
                            if (model.totalFields.get( count ).fieldTitle.equalsIgnoreCase( "username" )) {
                                model.totalFields.get( count ).isVisible = true;
                            }
                        }
        }

        model = applyFieldOrdering( model );

        if (LanguageConfirmationActivity.isLanguageConfirmed()) {

            // count tracks the for-each position, so each title is set on the same element being
            // read.
            int count = 0;
            for (RegistrationModel.Data data : model.totalFields) {
                switch (data.key) {
                    case "parentOrCgLastName":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_caregiver_last_name", Sydalio.getString(getResources(), R.string.participant_caregiver_last_name ));
                        break;
                    case "language":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString(getResources(), R.string.participant_primary_lang);
                        break;
                    case "birthDate":
                    case "dobWithMonthYear":
                    case "dobWithYear":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_birth_date", Sydalio.getString(getResources(), R.string.participant_birth_date ));
                        break;
                    case "verificationPhone":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("verification_phone_number_mobile", Sydalio.getString(getResources(), R.string.verification_phone_number_mobile ));
                        break;
                    case "lastName":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_last_name", Sydalio.getString(getResources(), R.string.participant_last_name ));
                        break;
                    case "gender":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("gender", Sydalio.getString(getResources(), R.string.gender ));
                        break;
                    case "phoneNumber":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_phone", Sydalio.getString(getResources(), R.string.participant_phone ));
                        break;
                    case "address":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_address", Sydalio.getString(getResources(), R.string.participant_address ));
                        break;
                    case "howDidYouHear":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_how_to_hear_text", Sydalio.getString(getResources(), R.string.participant_how_to_hear_text ));
                        break;
                    case "zipCode":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_zip_postal", Sydalio.getString(getResources(), R.string.participant_zip_postal ));
                        break;
                    case "city":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_city_town", Sydalio.getString(getResources(), R.string.participant_city_town ));
                        break;
                    case "stateProvince":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_state_region", Sydalio.getString(getResources(), R.string.participant_state_region ));
                        break;
                    case "email":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("email", Sydalio.getString(getResources(), R.string.email ));
                        break;
                    case "firstName":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_first_name", Sydalio.getString(getResources(), R.string.participant_first_name ));
                        break;
                    case "nonMobilePhoneNumber":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_non_mob_phone", Sydalio.getString(getResources(), R.string.participant_non_mob_phone ));
                        break;
                    case "parentOrCgFirstName":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_caregiver_first_name", Sydalio.getString(getResources(), R.string.participant_caregiver_first_name ));
                        break;
                    case "regCustomField1":
                        // Custom field titles use a study-specific key of the form
                        // studyId_regCustomFieldN, keeping the resource title as the fallback.
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() +"_"+"regCustomField1", data.fieldTitle);
                        break;
                    case "regCustomField2":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() +"_"+"regCustomField2", data.fieldTitle);
                        break;
                    case "regCustomField3":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() +"_"+"regCustomField3", data.fieldTitle);
                        break;
                    case "country":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("country_title", Sydalio.getString(getResources(), R.string.country_title ));
                        break;
                    case "password":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("hint_password_registration", Sydalio.getString(getResources(), R.string.hint_password_registration ));
                        break;
                    case "ageRange":
                        model.totalFields.get( count ).fieldTitle = Sydalio.getString("participant_age_range", Sydalio.getString(getResources(), R.string.participant_age_range ));
                        break;
                }
                count++;
            }
        }

        // LinkedHashMap keeps insertion order, but buildFieldViews() reads each section by key, so
        // display order does not depend on it.
        sections = new LinkedHashMap<>();

        ArrayList<RegistrationModel.Data> personalSectionFields = new ArrayList<>();
        ArrayList<RegistrationModel.Data> contactSectionFields = new ArrayList<>();
        ArrayList<RegistrationModel.Data> customFields = new ArrayList<>();

        for (RegistrationModel.Data data : model.totalFields) {

            // Filter based on study settings
            if (!MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                if ("personalInfo".equalsIgnoreCase(data.type)){
                    if(data.key.equals("userName")) {
                        data.isVisible = false;
                    }
                }
            }

            if (data.isVisible) {
                if ("personalInfo".equalsIgnoreCase(data.type)) {
                    personalSectionFields.add( data );
                    // A confirmation field is added right after the password in the personal
                    // section. It carries only a key, because createFieldView() supplies its hint
                    // and settings.
                    if (data.key.equals("password")) {
                        addConfirmPasswordField(personalSectionFields);
                    }
                } else if ("contactInfo".equalsIgnoreCase(data.type)) {
                    contactSectionFields.add(data);
                } else if ("customfields".equalsIgnoreCase(data.type)) {
                    // Custom fields appear only when the stored countryId is one of the field's
                    // expected countries.
                    String countryIso = PreferenceCache.getPreferences(true).getString("countryId", "");
                    if (Arrays.asList(data.expectedCountries).contains(countryIso)) {
                        customFields.add( data );
                    }
                }
            }
        }

        sections.put("personalInfo", personalSectionFields);
        sections.put("customfields", customFields);
        sections.put("contactInfo", contactSectionFields);

    }

    private void addConfirmPasswordField(ArrayList<RegistrationModel.Data> personalSection) {
        RegistrationModel.Data confirmPassword = new RegistrationModel.Data();
        confirmPassword.key = "confirmPassword";
        personalSection.add(confirmPassword);
    }

    /**
     * Adds the personal fields, then the custom fields, then a bold contact heading followed by
     * the contact fields, all with the same horizontal margins. Keys that createFieldView() does
     * not handle return null and are skipped.
     */
    private void buildFieldViews() {
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) layoutParams).leftMargin =  getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        ((LinearLayout.LayoutParams) layoutParams).rightMargin =  getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        // keep only the first userName field
        Iterator<RegistrationModel.Data> cursor = sections.get("personalInfo").iterator();
        int instances = 0;
        while ( cursor.hasNext() ) {
            RegistrationModel.Data element = cursor.next();
            if ( element.key.equals("userName") ) {
                instances++;
                if ( instances > 1 ) {
                    cursor.remove();
                }
            }
        }

        // Add Personal Section views
        for (RegistrationModel.Data data : sections.get("personalInfo")) {
            // The profile heading is made visible and labelled on every pass of this loop and of
            // the contact loop, so it shows as soon as any personal or contact field exists.
            profileInfoView = (TextView) findViewById(R.id.tv_profile_info);
            profileInfoView.setVisibility(VISIBLE);
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                Sydalio.setText(profileInfoView, Sydalio.getString("profile_information", Sydalio.getString(getResources(), R.string.profile_information)));
            } else {
                Sydalio.setText( profileInfoView, Sydalio.getString(getResources(), R.string.profile_information));
            }

            View fieldView = createFieldView(data);

            if (fieldView != null) {
                fieldView.setLayoutParams(layoutParams);
                contentContainer.addView(fieldView);
            }
        }

        // Add CustomFields Section views
        for (RegistrationModel.Data data : sections.get("customfields")) {

            View fieldView = createFieldView(data);
            if (fieldView != null) {
                fieldView.setLayoutParams(layoutParams);
                contentContainer.addView(fieldView);
            }
        }

        // Add Contact Section views
        if (!sections.get("contactInfo").isEmpty()) {

            profileInfoView = (TextView) findViewById(R.id.tv_profile_info);
            profileInfoView.setVisibility(VISIBLE);
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                Sydalio.setText(profileInfoView, Sydalio.getString("profile_information", Sydalio.getString(getResources(), R.string.profile_information)));
            } else {
                Sydalio.setText( profileInfoView, Sydalio.getString(getResources(), R.string.profile_information));
            }
            // The contact heading is inflated without a parent and added only when the contact
            // section has at least one field.
            TextView sectionHeaderView = (TextView) inflater.inflate(R.layout.rsb_item_text_view_title_compact, null);
            sectionHeaderView.setGravity( Gravity.CENTER);
            Sydalio.setText(sectionHeaderView, Sydalio.getString(getResources(), R.string.label_contact_details));
            sectionHeaderView.setTypeface(null, Typeface.BOLD);
            contentContainer.addView(sectionHeaderView);
        }

        for (RegistrationModel.Data data : sections.get("contactInfo")) {
            profileInfoView = (TextView) findViewById(R.id.tv_profile_info);
            profileInfoView.setVisibility(VISIBLE);
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                Sydalio.setText(profileInfoView, Sydalio.getString("profile_information", Sydalio.getString(getResources(), R.string.profile_information)));
            } else {
                Sydalio.setText( profileInfoView, Sydalio.getString(getResources(), R.string.profile_information));
            }
            View fieldView = createFieldView(data);

            if (fieldView != null) {
                fieldView.setLayoutParams(layoutParams);
                contentContainer.addView(fieldView);
            }
        }

        // When the form has a contact phone, the invitation supplied a mobile pair and phone
        // verification is on, the same-phone option starts checked. The contact phone therefore
        // starts as a copy of the verification phone.
        if (samePhoneCheckbox != null && hasPhoneNumber() && MainApp.appComponents.getResourceManager().isPhoneVerification()) {
            samePhoneCheckbox.setVisibility(View.VISIBLE);
            phoneTitleView.setVisibility(VISIBLE);
            phoneDescView.setVisibility(VISIBLE);
            samePhoneCheckbox.setChecked(true);
            applySamePhoneState(true, flagIcon, countryCodeEdit, phoneEdit);
        }

    }

    /**
     * Inflates the standard text input and configures it by key, registering it in fieldHolders
     * with its optionality. Phone, username and password fields are wrapped in vertical containers
     * with extra views. The wrapper is what gets registered and returned, so id lookups during
     * validation search inside it.
     */
    private View createFieldView(RegistrationModel.Data data) {

        View fieldView = inflater.inflate(R.layout.layout_text_input, null);

        TextInputLayout inputLayout = fieldView.findViewById(R.id.input_layout);
        Configuration config = getResources().getConfiguration();

        EditText editText;

        switch (data.key) {
            case "firstName":
            case "parentOrCgFirstName":
            case "lastName":
            case "parentOrCgLastName":
            case "address":
            case "zipCode":
            case "country":
            case "city":
            case "stateProvince":
                editText = fieldView.findViewById(R.id.et_input);
                editText.setInputType( InputType.TYPE_CLASS_TEXT  );
                inputLayout.setHint(data.fieldTitle);
                if (data.key.equalsIgnoreCase("firstName")) {
                    Sydalio.setText(editText, firstName);
                } else if (data.key.equalsIgnoreCase("lastName")) {
                    Sydalio.setText(editText, lastName);
                }
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "email":
                emailLayout = inputLayout;
                inputLayout.setHint(data.fieldTitle);
                editText = fieldView.findViewById(R.id.et_input);
                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
                editText.addTextChangedListener(emailWatcher);
                // An e-mail from the invitation is filled in and the input is disabled.
                if (!TextUtils.isEmpty(email)) {
                    Sydalio.setText(editText, email);
                    editText.setEnabled(false);
                }
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "regCustomField1":
            case "regCustomField2":
            case "regCustomField3":
                editText = fieldView.findViewById(R.id.et_input);
                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE );
                // Custom fields accept at most 60 characters and may span several lines.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                inputLayout.setHint(data.fieldTitle);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "phoneNumber":
                LinearLayout phoneContainer = new LinearLayout(getContext());
                phoneContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                phoneContainer.setOrientation(LinearLayout.VERTICAL);

                View contactNumberView = inflater.inflate(R.layout.contact_number_layout, null);
                smsOptInCheckbox = contactNumberView.findViewById(R.id.sms_enable_checkbox_view);
                samePhoneCheckbox = contactNumberView.findViewById(R.id.same_as_verification_phone_number);
                this.phoneContainer = contactNumberView.findViewById(R.id.phone_number_parent);
                // The SMS opt-in starts locked until the phone watcher sees a valid number.
                smsOptInCheckbox.setClickable(false);

                phoneTitleView = contactNumberView.findViewById(R.id.tv_title);
                phoneDescView = contactNumberView.findViewById(R.id.tv_desc);
                Sydalio.setText(phoneTitleView, R.string.label_phone);
                Sydalio.setText(phoneDescView, R.string.label_registration_phone_desc);

                phoneEdit = contactNumberView.findViewById(R.id.et_input);
                phoneEdit.setInputType( InputType.TYPE_CLASS_PHONE  );

                phoneLayout = contactNumberView.findViewById(R.id.input_layout);

                TextView tvPhone = (TextView) contactNumberView.findViewById(R.id.tv_hint_phone);
                Sydalio.setText(tvPhone, data.fieldTitle);

                phoneEdit.addTextChangedListener(phoneCodeWatcher);
                phoneEdit.setOnEditorActionListener(editorActionListener);


                phoneContainer.addView(contactNumberView);

                countryCodeEdit = contactNumberView.findViewById(R.id.et_country_code_input);
                flagIcon = contactNumberView.findViewById(R.id.flag_icon);
                // Focus is disabled so that a tap opens the country list instead of the keyboard.
                countryCodeEdit.setFocusable( false );
                countryCodeEdit.setOnClickListener((View v) -> onCountryCodeClicked(v));
                samePhoneCheckbox.setOnCheckedChangeListener(this::onSamePhoneChecked);

                fieldHolders.put(data.key, new FieldHolder(phoneContainer, data.isOptional));
                // Selects the default country and flag for this field once its views are bound.
                initCountryCode(flagIcon, countryCodeEdit);

                fieldView = phoneContainer;
                break;
            case "nonMobilePhoneNumber":
                editText = fieldView.findViewById(R.id.et_input);
                editText.setInputType( InputType.TYPE_CLASS_PHONE  );
                nonMobilePhoneLayout = fieldView.findViewById(R.id.input_layout);
                nonMobilePhoneLayout.setHint( data.fieldTitle );
                editText.addTextChangedListener(phoneNumberWatcher);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "verificationPhone":
                LinearLayout verificationPhoneContainer = new LinearLayout(getContext());
                verificationPhoneContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                verificationPhoneContainer.setOrientation(LinearLayout.VERTICAL);

                View verificationPhoneView = inflater.inflate(R.layout.contact_number_layout, null);
                verificationSmsCheckbox = verificationPhoneView.findViewById(R.id.sms_enable_checkbox_view);
                verificationSmsCheckbox.setClickable(true);
                verificationSmsCheckbox.setOnCheckedChangeListener(this::onVerificationSmsChecked);
                verificationTitleView = verificationPhoneView.findViewById(R.id.tv_title);
                verificationDescView = verificationPhoneView.findViewById(R.id.tv_desc);
                verificationTitleView.setVisibility(VISIBLE);
                verificationDescView.setVisibility(VISIBLE);
                Sydalio.setText(verificationTitleView, R.string.label_verification_phone);
                if(MainApp.storageComponents.getApiClient().isCognitoAuthEnable()){
                    Sydalio.setText(verificationDescView, R.string.label_registration_verification_phone_cognito_desc);
                }
                else
                    Sydalio.setText(verificationDescView, R.string.label_registration_verification_phone_desc);

                EditText verificationPhoneEdit = verificationPhoneView.findViewById(R.id.et_input);
                verificationPhoneEdit.setInputType( InputType.TYPE_CLASS_PHONE  );
                TextView tvVphone = (TextView) verificationPhoneView.findViewById(R.id.tv_hint_phone);
                Sydalio.setText(tvVphone, data.fieldTitle);
                verificationPhoneContainer.addView(verificationPhoneView);

                EditText countryCodeInput = verificationPhoneView.findViewById(R.id.et_country_code_input);
                AppCompatImageView verificationFlagIcon = verificationPhoneView.findViewById(R.id.flag_icon);

                // The invitation's number is formatted for its ISO code when that code is known,
                // and shown as given otherwise. The inputs are then locked, because the
                // verification phone cannot be edited here.
                if (MainApp.appComponents.getResourceManager().getInvitation().mobileIso3!= null ) {
                    String formattedNumber = PhoneNumberUtils.formatNumber(mobileNumber, MainApp.appComponents.getResourceManager().getInvitation().mobileIso3);
                    Sydalio.setText( verificationPhoneEdit, formattedNumber );
                } else {
                    Sydalio.setText( verificationPhoneEdit, mobileNumber );
                }
                Sydalio.setText( countryCodeInput, mobileCountryCode );
                verificationPhoneEdit.setEnabled( false );
                countryCodeInput.setFocusable( false );

                fieldHolders.put(data.key, new FieldHolder(verificationPhoneContainer, data.isOptional));
                ProfileFragment.setFlagIcon(verificationFlagIcon,mobileCountryCode, MainApp.appComponents.getResourceManager().getInvitation().getMobileIso3());

                fieldView = verificationPhoneContainer;
                break;

            case "birthDate":
            case "dobWithMonthYear":
            case "dobWithYear":

                // birthDate shows day, month and year; dobWithMonthYear hides the day column;
                // dobWithYear shows only the year.
                boolean displayMonth = true;
                boolean displayDaysOfMonth = true;
                if (data.key.equalsIgnoreCase("dobWithMonthYear")) {
                    displayMonth = true;
                    displayDaysOfMonth = false;
                } else if (data.key.equalsIgnoreCase("dobWithYear")) {
                    displayMonth = false;
                    displayDaysOfMonth = false;
                }
                // The calendar language follows the languageCulture preference, defaulting to
                // 'en'.
                Util.setCalenderLanguageStyle(PreferenceCache.getPreferences( true ).getString( "languageCulture", "en" ), context);
                birthDateEdit = fieldView.findViewById(R.id.et_input);
                birthDateEdit.setFocusable( false );
                // One Calendar is created per field and captured by the click listener, so every
                // reopening of the picker works on the same instance.
                Calendar c = Calendar.getInstance();
                boolean finalDisplayMonth = displayMonth;
                boolean finalDisplayDaysOfMonth = displayDaysOfMonth;
                birthDateEdit.setOnClickListener((View v) -> showBirthDatePicker(finalDisplayMonth, finalDisplayDaysOfMonth, c, data, v));

                inputLayout.setHint(data.fieldTitle);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "userName":
                // Built only when isCognitoAuthEnable() is true. usernameEdit must be assigned
                // before bindUsernameViews(), because that method subscribes to its text changes.
                if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                    usernameLayout = inputLayout;
                    inputLayout.setHint(ResourceUtils.getFormattedString( R.string.label_username ));
                    usernameEdit = fieldView.findViewById(R.id.et_input);
                    usernameEdit.setInputType( InputType.TYPE_CLASS_TEXT  );

                    // username field followed by its rules
                    LinearLayout usernameContainer = new LinearLayout(getContext());
                    usernameContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    usernameContainer.setOrientation(LinearLayout.VERTICAL);
                    usernameContainer.addView(fieldView);
                    View usernameRulesView = inflater.inflate(R.layout.layout_username, null);
                    bindUsernameViews(usernameRulesView);
                    usernameContainer.addView(usernameRulesView);


                    fieldHolders.put(data.key, new FieldHolder(usernameContainer, data.isOptional));
                    fieldView = usernameContainer;

                }
                break;
            case "password":
                passwordLayout = inputLayout;
                inputLayout.setHint(Sydalio.getString(getContext() , R.string.hint_password_registration ));
                editText = fieldView.findViewById(R.id.et_input);
                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );

                // Password text is aligned to the end in right-to-left layouts and to the start
                // otherwise; the confirmation field below does the same.
                if ( config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
                    editText.setGravity( Gravity.END);
                }else{
                    editText.setGravity(Gravity.START);
                }

                // password field followed by its rules
                LinearLayout passwordRulesContainer = new LinearLayout(getContext());
                passwordRulesContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                passwordRulesContainer.setOrientation(LinearLayout.VERTICAL);
                passwordRulesContainer.addView(fieldView);
                View passwordRulesView = inflater.inflate(R.layout.layout_password, null);
                // passwordLayout is set above, before the rules are bound. The text stream's first
                // emission already calls updatePasswordRules(), which writes to passwordLayout.
                bindPasswordRules(passwordRulesView, editText);
                passwordRulesContainer.addView(passwordRulesView);

                fieldHolders.put(data.key, new FieldHolder(passwordRulesContainer, data.isOptional));
                fieldView = passwordRulesContainer;
                break;
            case "confirmPassword":
                confirmPasswordLayout = inputLayout;
                inputLayout.setHint(Sydalio.getString(getContext() , R.string.CONFIRM_PASSWORD_TITLE ));
                editText = fieldView.findViewById(R.id.et_input);

                if ( config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
                    editText.setGravity( Gravity.END);
                }else{
                    editText.setGravity(Gravity.START);
                }

                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );

                editText.addTextChangedListener(confirmPasswordWatcher);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "gender":
                EditText genderInput = fieldView.findViewById(R.id.et_input);
                // The gender input cannot take focus, so a tap opens the picker and the text is
                // set only from a chosen value.
                genderInput.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS  );
                genderInput.setFocusable(false);
                genderInput.setOnClickListener((View v) -> onGenderClicked(data, genderInput, v));
                inputLayout.setHint(data.fieldTitle);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "language":
                editText = fieldView.findViewById(R.id.et_input);
                editText.setInputType(  InputType.TYPE_CLASS_TEXT );
                inputLayout.setHint(data.fieldTitle);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "ageRange":
                EditText ageRangeInput = fieldView.findViewById(R.id.et_input);
                ageRangeInput.setFocusable(false);
                ageRangeInput.setOnClickListener((View v) -> onAgeRangeClicked(data, ageRangeInput, v));
                inputLayout.setHint(data.fieldTitle);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            case "howDidYouHear":
                EditText hearAboutInput = fieldView.findViewById(R.id.et_input);
                hearAboutInput.setFocusable(false);
                hearAboutInput.setOnClickListener((View v) -> onHearAboutClicked(hearAboutInput, v));
                inputLayout.setHint(data.fieldTitle);
                fieldHolders.put(data.key, new FieldHolder(fieldView, data.isOptional));
                break;
            default:
                return null;
        }

        return fieldView;
    }

    /**
     * Lists the values' display text. The tapped index maps back into the same list, so the chosen
     * object keeps its identifier.
     */
    private void showExpectedValuesDialog(ArrayList<RegistrationModel.ExpectedValue> expectedValues, String title, EditText editText) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        Sydalio.setTitle( builder, title);

        // Create an array from the expected value list
        String[] valueArray = new String[expectedValues.size()];
        for (int i = 0; i < expectedValues.size(); i++) {
            valueArray[i] = expectedValues.get( i).value;
        }

        builder.setItems( valueArray, (dialog, index) -> onAgeRangeSelected(expectedValues, editText, dialog, index));
        builder.create().show();
    }

    private void onAgeRangeSelected(ArrayList<RegistrationModel.ExpectedValue> expectedValues, EditText editText, DialogInterface dialog, int index) {
        selectedAgeRange = expectedValues.get( index );

        Sydalio.setText(editText, selectedAgeRange.value);
        editText.setError(null);
    }

    /**
     * Same listing as for the age range, except that the last value is remembered as the 'other'
     * choice, so the list needs at least one value.
     */
    private void showPickerDialog(ArrayList<RegistrationModel.ExpectedValue> expectedValues, String title, EditText editText) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        Sydalio.setTitle( builder, title);
        String otherString = expectedValues.get( expectedValues.size() - 1).value;

        // Create an array from the expected value list
        String[] valueArray = new String[expectedValues.size()];
        for (int i = 0; i < expectedValues.size(); i++) {
            valueArray[i] = expectedValues.get( i).value;
        }

        builder.setItems( valueArray, (dialog, index) -> onGenderSelected(expectedValues, otherString, editText, dialog, index));
        builder.create().show();
    }

    private void onGenderSelected(ArrayList<RegistrationModel.ExpectedValue> expectedValues, String otherString, EditText editText, DialogInterface dialog, int index) {
        selectedGender = expectedValues.get( index );

        // Choosing 'Other gender identity' or the last listed value opens GenderPreferenceDialog
        // for this input instead of writing the value directly.
        if (selectedGender.value.equalsIgnoreCase( "Other gender identity" )
                || selectedGender.value.equalsIgnoreCase( otherString )) {
            GenderPreferenceDialog genderPreferenceDialog = new GenderPreferenceDialog( context, editText );
            genderPreferenceDialog.show();
        } else {
            Sydalio.setText(editText, selectedGender.value);
        }
        editText.setError(null);
    }

    /**
     * Plain string list; the tapped string is written into the input and the input's error is
     * cleared.
     */
    private void showSingleChoiceDialog(String[] expectedValue, String title, EditText editText) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( context);
        Sydalio.setTitle( builder, title);

        builder.setItems( expectedValue, (dialog, which) -> {
            Sydalio.setText(editText, expectedValue[which]);
            editText.setError(null);
        });
        builder.create().show();
    }

    /**
     * Stops with a snackbar when offline, then validates. When phone verification is on and the
     * verification SMS opt-in is unchecked, the participant is asked to confirm first; otherwise
     * the sign-up is sent at once.
     */
    protected void submitRegistration() {
        if (!Util.isNetworkAvailable( getContext())) {
            showSnackbar( R.string.no_internet );
            return;
        }
        if(validateAndBuildSignUp() ) {
            if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                if (!verificationSmsCheckbox.isChecked()) {
                    showOptInDialog(signUpBody);
                } else {
                    submitSignUp(signUpBody);
                }
            } else {
                submitSignUp(signUpBody);
            }
        }
    }

    public void showSnackbar(int message) {
        Snackbar.make(this, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showLoading() {
        progressView.animate().alpha(1f).withStartAction(this::showProgressView);
    }

    @Override
    public void hideLoading() {
        progressView.animate().alpha(0f).withEndAction(this::hideProgressView);
    }

    /**
     * True only when both parts of the invitation mobile pair are non-empty; initialize() sets
     * them only for invitation onboarding with phone verification.
     */
    private boolean hasPhoneNumber() {
        return !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(mobileCountryCode);
    }

    /**
     * Yes sends the sign-up without the opt-in. Cancel closes the dialog and calls
     * requestChildFocus on the verification description's parent, pointing it at the opt-in area.
     */
    private void showOptInDialog(SignUpBody signUpBody) {

        if (context == null)
            return;

        AlertDialog.Builder alertDialog = Sydalio.setMessage( new AlertDialog.Builder(context), R.string.label_registration_verification_phone_opt_in_error );
        Sydalio.setNegativeButton( Sydalio.setPositiveButton( alertDialog, Sydalio.getString(getResources(), R.string.yes),
                (dialog, which) -> {
                    submitSignUp(signUpBody);
                }),
                Sydalio.getString(getResources(), R.string.label_cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                    ViewParent parent = verificationDescView.getParent();
                    parent.requestChildFocus(verificationDescView, verificationDescView);
                } ).create().show();
    }

    /**
     * Stores the entered names in the resource manager, shows a blocking progress dialog, and
     * sends the built body with the languageId and countryId preferences. The success handler and
     * the error handler both close the progress dialog.
     */
    private void submitSignUp(SignUpBody signUpBody) {
        String languageId = PreferenceCache.getPreferences( true ).getString( "languageId", "" );
        String countryId = PreferenceCache.getPreferences( true ).getString( "countryId", "" );
         String str = signUpBody.getParticipantMeta().firstName;
         String lastName= signUpBody.getParticipantMeta().lastName;
         MainApp.appComponents.getResourceManager().setFirstName(str);
        MainApp.appComponents.getResourceManager().setLastName(lastName);

        Util.showProgressDialog( getContext(), Sydalio.getString(getResources(), R.string.progress_message), false );

        MainApp.storageComponents.getApiClient()
                .signUp(getContext() , signUpBody.build(), languageId, countryId)
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                        response -> onSignUpResponse( signUpBody, response ),
                        error -> onSignUpError( error ) );
    }

    private void onSignUpResponse(SignUpBody signUpBody, DataResponse signUpResponse) throws Exception {
        Util.hideProgressDialog();
        if (signUpResponse.isSuccess())
        {

            // The step result is saved with the next action before the EULA, socket disconnect and
            // consent calls. Those follow-ups depend on the cached temporary session and do not
            // change the saved result.
            logRegistrationEvent(Events.Event.REGISTRATION_SUCCESS.name());
            stepResult.setResultForIdentifier( "ID_EMAIL", email );
            stepResult.setResultForIdentifier( "ID_PASSWORD", password );
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                stepResult.setResultForIdentifier( "ID_USERNAME", username );
            }
            if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                stepResult.setResultForIdentifier( "ID_COUNTRY_CODE", mobileCountryCode );
                stepResult.setResultForIdentifier( "ID_PHONE_NUMBER", mobileNumber );
            }
            callbacks.onSaveStep( StepCallbacks.ACTION_NEXT, step, stepResult );

            /* Register EULA */
            submitEula(signUpBody);

            WebSocketManager.INSTANCE.disconnectSocket("signUp");

            // Consents are submitted only when the API client holds a cohort.
            if (MainApp.storageComponents.getApiClient().getCohort() != null) {
                submitConsents();
            }

        } else {
            /* Log register failed event */
            logRegistrationEvent(Events.Event.REGISTRATION_FAIL.name());
            // With a confirmed language, the server message serves as its own lookup key and
            // fallback; otherwise it is looked up in LanguageSelectionActivity.languageMap.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                showAlert(Sydalio.getString(signUpResponse.getMessage(),signUpResponse.getMessage()));
            } else {
                showAlert( LanguageSelectionActivity.languageMap.get(signUpResponse.getMessage()));
            }
        }
    }


    private void onSignUpError(Throwable throwable) throws Exception {
        showServerErrorMessage(throwable.getMessage());
    }

    /**
     * Closes the progress dialog, then shows an alert only when checkCohortConsentDocSign()
     * returns TRUE. The error text is parsed as a JSON MessageResponse. Gson returns null for null
     * text, and the exception that follows, like any parse failure, falls back to the generic
     * server error.
     */
    private void showServerErrorMessage(String errorMsg) {
        Util.hideProgressDialog();
        Boolean status = ConsentFormUtils.checkCohortConsentDocSign( getContext() );
        // Comparing through equals on a Boolean handles a null status, which then counts as not
        // TRUE.
        Boolean b = true;

        if (b.equals( status )) {
            String msg;
            try {
                Gson gson = new Gson();
                MessageResponse messageResponse = gson.fromJson( errorMsg, MessageResponse.class );
                msg = messageResponse.getMessage();

            } catch (Exception e) {
                msg = ResourceUtils.getFormattedString( R.string.error_server );
            }
                    showAlert( msg );
        }
    }

    /**
     * Sends the availability request when online and keeps the disposable, so
     * cancelUsernameCheck() can stop it. Offline, it shows the no-internet alert and the name
     * stays unavailable.
     */
    @SuppressLint("CheckResult")
    public void checkUsername(String username, String str) {
        if(isNetworkAvailable()) {
            showLoading();
            usernameCheckDisposable = MainApp.storageComponents.getApiClient().createUserName(username, str)
                    .compose( ObservableUtils.applyDefault() )
                    .subscribe(
                            response -> onUsernameCheckResponse( response ),
                            error -> onUsernameCheckError( error ) );
        }
    }

    /**
     * Only a 200 status is interpreted; any other status just hides the overlay. The local rules
     * are evaluated again on the current field text, since typing may have continued while the
     * request ran.
     */
    private void onUsernameCheckResponse(DataResponse dataResponse) throws Exception {
        if (dataResponse.getStatusCode() == 200) {

            if (dataResponse.getErrorMessage() != null) {

                // USERNAME_EXISTS marks the uniqueness indicator as failed and keeps the name
                // unavailable; any other error message is shown in an alert.
                if (dataResponse.getErrorMessage().equalsIgnoreCase( "USERNAME_EXISTS" )) {
                    if (!Util.firstCharacter( usernameEdit.getText().toString() )) {
                        userMinCharView.setDrawable(usernameEdit.getText().toString().length() < 8 ? false : true);
                        userSpecialCharView.setDrawable(false);
                    } else if (usernameEdit.getText().toString().length() < 8) {
                        userMinCharView.setDrawable(false);
                        userSpecialCharView.setDrawable(true);
                    } else if (!Util.lastCharacter( usernameEdit.getText().toString())) {
                        userMinCharView.setDrawable(true);
                        userSpecialCharView.setDrawable(false);
                    } else if (Util.checkSpecialCharactersBetweenString( usernameEdit.getText().toString() ) || usernameEdit.getText().toString().contains( " " )) {
                        userMinCharView.setDrawable(true);
                        userSpecialCharView.setDrawable(true);
                    } else {
                        userMinCharView.setDrawable(true);
                        userSpecialCharView.setDrawable(true);
                    }
                    userUniqueView.setDrawable(false);
                    usernameLayout.setError(Sydalio.getString( getResources(), R.string.label_username_already_use ));
                    usernameAvailable = false;
                    hideLoading();
                } else {
                            hideLoading();
                            showAlert( dataResponse.getMessage() );
                }
            } else {

                if (!Util.firstCharacter( usernameEdit.getText().toString() )) {
                    userMinCharView.setDrawable(usernameEdit.getText().toString().length() < 8 ? false : true);
                    userSpecialCharView.setDrawable(false);
                    hideLoading();
                } else if (usernameEdit.getText().toString().length() < 8) {
                    userMinCharView.setDrawable(false);
                    userSpecialCharView.setDrawable(true);
                    hideLoading();
                } else if (!Util.lastCharacter( usernameEdit.getText().toString())) {
                    userMinCharView.setDrawable(true);
                    userSpecialCharView.setDrawable(false);
                    hideLoading();
                } else if (Util.checkSpecialCharactersBetweenString( usernameEdit.getText().toString() ) || usernameEdit.getText().toString().contains( " " )) {
                    userMinCharView.setDrawable(true);
                    userSpecialCharView.setDrawable(true);
                    hideLoading();
                } else {
                    // Only text that passes every local rule becomes available; the overlay then
                    // stays for another 3000 ms before fading.
                    usernameLayout.setError( "" );
                    userMinCharView.setDrawable(true);
                    userSpecialCharView.setDrawable(true);
                    userUniqueView.setDrawable(true);
                    usernameAvailable = true;
                    new Handler( Looper.getMainLooper() ).postDelayed( () -> hideLoading(),3000);
                }
            }

            AppLogger.info( LogTags.USERNAME, dataResponse.getMessage() );
        } else {
            hideLoading();
        }
    }


    /**
     * A failed check only hides the overlay; usernameAvailable stays false from the edit that
     * started it.
     */
    private void onUsernameCheckError(Throwable throwable) throws Exception {
        hideLoading();
        AppLogger.errorClassThrowable(getClass(),throwable);
    }

    EditText                                usernameEdit;
    /**
     * RxTextView.textChanges emits the current text on subscription, so onUsernameTextChanged()
     * runs once at once with the empty field and greys the indicators.
     */
    private void bindUsernameViews(View view) {

        userMinCharView = view.findViewById(R.id.userMinChar);
        userSpecialCharView = view.findViewById(R.id.userSpecialCharacter);
        userUniqueView = view.findViewById(R.id.userNameUnique);

        com.jakewharton.rxbinding.widget.RxTextView.textChanges(usernameEdit).map(CharSequence::toString).subscribe(s -> onUsernameTextChanged(s));

    }

    /**
     * The four rule indicators are looked up once and captured by the subscription, which updates
     * them on every password change, starting with the initial empty emission.
     */
    private void bindPasswordRules( View view, EditText editText ) {

        PwdTextView minCharView = view.findViewById(R.id.min_char);
        PwdTextView oneLetterView = view.findViewById(R.id.min_oneletter);
        PwdTextView oneNumberView = view.findViewById(R.id.min_onenumber);
        PwdTextView oneSymbolView = view.findViewById(R.id.min_onesymbol);

        com.jakewharton.rxbinding.widget.RxTextView.textChanges(editText).map(CharSequence::toString).subscribe(s -> updatePasswordRules(minCharView, oneLetterView, oneNumberView, oneSymbolView, s));
    }

    /**
     * Records a Pinpoint analytics event whose attributes name the onboarding category and the
     * registration subcategory.
     */
    private void logRegistrationEvent(String eventName) {
        AnalyticsEvent event = MainApp.appComponents.analyticsManager(getContext()).getPinpointManager()
                .getAnalyticsClient()
                .createEvent(eventName)
                .withAttribute( "CATEGORY", Events.Category.ON_BOARDING.name() )
                .withAttribute( "SUB_CATEGORY", Events.SubCategory.REGISTRATION.name() );
        MainApp.appComponents.analyticsManager(getContext()).recordEvent(event);
    }

    /**
     * Takes the participant ID from the decoded access token, parsed as JSON into AccessToken.
     * When the token is empty or carries no ID, the invitation's PID is used; without an
     * invitation the result is null.
     */
    public String getParticipantId(final SessionInfo sessionInfo) {
        String accessToken = sessionInfo.getAccessToken();
        String participantId = null;

        if (!TextUtils.isEmpty(accessToken)) {
            Gson gson = new Gson();
            AccessToken accessTokenObj = gson.fromJson( Util.decoded(accessToken), AccessToken.class );
            participantId = accessTokenObj.getPId();
        }

        if (TextUtils.isEmpty(participantId) && (MainApp.appComponents.getResourceManager().getInvitation() != null)) {
            participantId = MainApp.appComponents.getResourceManager().getInvitation().pid;
        }

        return participantId;
    }

}
