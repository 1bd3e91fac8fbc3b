/*
 * Presents and edits a participant profile driven by the stored registration field list.
 * populateProfile reads the profile from the AccountPresenter, fills the fields, shows or hides
 * each one per registration entry and records mandatory flags in requiredFields. Edits come back
 * through validateRequiredFields into participantMetaDraft and reach the presenter through
 * saveProfileChanges or saveCustomField. Phone numbers and SMS opt-ins go straight to the API
 * client as Rx streams; every phone and opt-in handler hides the progress dialog, and the opt-in
 * success handlers unlock the switch the request locked. Sign-out and account toggles first send
 * pending data, and the wipe and compliance steps run on an io thread before routing to onboarding
 * or country selection. onViewCreated must create the presenter before any of these paths run,
 * since they read the profile through it.
 */
package com.thread.TURBO.ui.fragment.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.CountryCodeAdapter;
import app.ui.adapter.SimpleTextWatcher;

import applogger.AppLogger;
import applogger.LogTags;

import base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import app.cache.CacheManager;

import com.sydalio.android.Sydalio;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.login.PhoneNumberFormatter;
import com.thread.TURBO.model.CohortResponse;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.RegistrationModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.VerificationOptInSMSModel;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.task.ValidicTask;
import com.thread.TURBO.ui.ChangePasswordActivity;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.DisplaySelectedLanguageActivity;
import com.thread.TURBO.ui.DocumentsActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SmsToggleChangeActivity;
import com.thread.TURBO.ui.ValidicTaskActivity;
import com.thread.TURBO.ui.cognito.NewEmailChangeActivity;
import com.thread.TURBO.ui.dialog.GenderPreferenceDialog;
import com.thread.TURBO.ui.fragment.profile.accounts.AccountListFragment;
import com.thread.TURBO.ui.layout.PassCodeCreationStep;
import com.thread.TURBO.ui.layout.SignUpPinCodeCreationStepLayout;
import com.thread.TURBO.utils.ConsentFormUtils;
import com.thread.TURBO.utils.DataVantTokenUtil;
import com.thread.TURBO.utils.RTLSupport;
import com.thread.TURBO.utils.Util;
import com.thread.threadexternallibraries.SingleDateAndTimePicker;

import app.study3.DisposableHolder;

import events.AccountSwitchEvent;
import events.AccountToggleEvent;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import keyboard.KeyboardVisibility;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.dialog.SingleDateAndTimePickerDialog;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import app.presenter.AccountPresenter;
import app.presenter.AccountView;
import app.presenter.VantTokenManager;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import account.AccountSwitcher;
import content.ContentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Profile screen: shows and edits participant details, the phone number and its SMS opt-ins,
 * passcode and biometric settings. It also starts sign-out, withdrawal, account deletion, account
 * switching and the local wipe. Presenter callbacks arrive through AccountView, and EventBus
 * delivers account events between onCreateView and onDestroyView().
 */
@SuppressLint("NonConstantResourceId")
public class ProfileFragment extends BaseFragment implements AccountView {
    /**
     * Identifier of the single passcode step. openPasscodeChange builds the step under this key,
     * and onActivityResult reads both the old and the new pin back with it, so the two uses must
     * stay equal.
     */
    private static final String PASSCODE_KEY = "passcode";
    /**
     * Request code for the passcode task started in openPasscodeChange. onActivityResult acts only
     * on this code combined with RESULT_OK and passes every other result to the superclass.
     */
    private static final int REQUEST_CODE_PASSCODE_CHANGE = 1244;

    /**
     * Static, so the value is shared by every instance of this fragment. When true,
     * populateProfile fills and shows birth date, address and zip code, and saveProfileChanges
     * validates every registration field and compares six values. When false it checks only first
     * and last name and compares three values.
     */
    public static boolean dataVantEnabled;
    /**
     * Static copy of the study's activity flag, refreshed from the about resource on each
     * onViewCreated.
     */
    public static boolean activityAllowed;
    /**
     * Static; holds the email text as it stood when the email change screen was opened from
     * onClick.
     */
    public static String changedEmail;
    /**
     * Cached profile. Many methods reload it from profileController.getProfile() before reading,
     * so it tracks the presenter's latest copy rather than what populateProfile last saw.
     */
    private Profile profile;
    /**
     * Field key to mandatory flag, rebuilt on each populateProfile call; only firstName, lastName
     * and the three custom fields are put in it. Until populateProfile has run it is null, so
     * validateFirstName and validateLastName pass and saveCustomField writes no custom value.
     */
    Map<String, Boolean> requiredFields;
    /**
     * Built on the first failed network check and reused afterwards, so repeated offline taps show
     * the same dialog rather than creating a new one each time.
     */
    private AlertDialog noInternetDialog;
    @BindView(R.id.change_passcode)
    TextView changePasscode;
    @BindView(R.id.change_password)
    TextView changePassword;
    @BindView(R.id.change_password_divider)
    View changePasswordDivider;
    @BindView(R.id.et_country_code_input)
    EditText countryCodeView;
    @BindView(R.id.documents)
    TextView documentsText;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_dob)
    EditText etDob;
    @BindView(R.id.et_ph_number)
    EditText etPhNumber;
    @BindView(R.id.et_zipcode)
    EditText etZipcode;
    @BindView(R.id.flag_icon)
    AppCompatImageView flagIconView;
    @BindView(R.id.ivAccountInfo)
    ImageView ivAccountInfo;
    @BindView(R.id.iv_info)
    ImageView ivInfo;
    @BindView(R.id.ll_messageToggle)
    LinearLayout llMessageToggle;
    @BindView(R.id.ll_phone_number)
    LinearLayout llPhoneNumber;
    @BindView(R.id.ll_pii_view_container)
    LinearLayout llPiiViewContainer;
    @BindView(R.id.layoutVerificationPhone)
    LinearLayout llVerificationPhoneNumber;
    @BindView(R.id.et_country)
    EditText mEtCountry;
    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.et_first_name)
    EditText mEtFirstName;
    @BindView(R.id.et_gender)
    EditText mEtGender;
    @BindView(R.id.et_last_name)
    EditText mEtLastName;
    @BindView(R.id.et_username)
    EditText mEtUserName;
    @BindView(R.id.et_input_country_code_input)
    EditText mEtVerificationCountryCodeInput;
    @BindView(R.id.et_input_ph_number)
    EditText mEtVerificationPhoneInput;
    @BindView(R.id.my_connected_devices)
    View mMyConnectedDevices;
    @BindView(R.id.tv_participate_id)
    LinearLayout mParticipateIdLayout;
    @BindView(R.id.touch_id)
    SwitchCompat mSwTouchId;
    @BindView(R.id.til_email)
    TextInputLayout mTiEmail;
    @BindView(R.id.til_first_name)
    TextInputLayout mTiFirstName;
    @BindView(R.id.til_gender)
    TextInputLayout mTiGender;
    @BindView(R.id.til_last_name)
    TextInputLayout mTiLastName;
    @BindView(R.id.til_country)
    TextInputLayout mTiSelectedCountry;
    @BindView(R.id.til_username)
    TextInputLayout mTiUserName;
    @BindView(R.id.tl_ph_number)
    TextInputLayout mTlPhNumber;
    @BindView(R.id.copyright)
    TextView mTvCopyRight;
    @BindView(R.id.selected_language)
    TextView mTvLanguage;
    @BindView(R.id.tv_accounts)
    TextView mTvParticipantId;
    @BindView(R.id.tv_participate)
    TextView mTvParticipate;
    @BindView(R.id.tv_participate_id_txt)
    TextView mTvParticipateIdTxt;
    @BindView(R.id.review_consent)
    TextView mTvReviewConsent;
    @BindView(R.id.tv_study_id)
    TextView mTvStudyId;
    @BindView(R.id.license)
    TextView mlicense;
    @BindView(R.id.notifications)
    TextView notifications;
    /**
     * Token list handed to the presenter. It is recomputed only when dataVantEnabled is true and
     * the stored countryIsoCode2 is US; otherwise the previous list, or null, is sent again.
     */
    private ArrayList<DataVantTokensMeta> dataVantTokens;
    /**
     * Set only when the picker returns a date before now; validateRequiredFields splits it into
     * day, month and year strings for the draft.
     */
    Date birthDate;
    @BindView(R.id.scrollViewProfile)
    ScrollView scrollViewProfile;
    @BindView(R.id.sms_notifications)
    TextView smsNotifications;
    @BindView(R.id.switchMessageToggleButton)
    SwitchCompat switchMessageToggleButton;
    @BindView(R.id.switchVPMessageToggleButton)
    SwitchCompat switchVPMessageToggleButton;
    /**
     * Country list loaded by bindCountryCode, with flag drawables attached to each entry. The
     * country code picker's adapter reads it, so it is null until a phoneNumber registration field
     * has been processed.
     */
    List<CountryCode> countryCodes;
    @BindView(R.id.til_address)
    TextInputLayout textInputLayoutAddress;
    @BindView(R.id.til_dob)
    TextInputLayout textInputLayoutDob;
    @BindView(R.id.til_zipcode)
    TextInputLayout textInputLayoutZipcode;
    @BindView(R.id.tv_account_deletion)
    TextView tvAccountDeletion;
    @BindView(R.id.tvCustomOption)
    TextView tvCustomOption;
    @BindView(R.id.tv_update_devices)
    TextView tvUpdateDevices;
    /**
     * Set by onGenderSelected and consumed by the gender text watcher, which clears it and saves
     * once. A text change without a preceding pick does not save.
     */
    private boolean genderChanged;
    /**
     * Options shown by the gender picker, in the same order as its labels, so a picker index
     * selects the matching option. Set in populateProfile from the gender registration field.
     */
    private ArrayList<RegistrationModel.ExpectedValue> genderOptions;
    @BindView(R.id.countryCodeImageViewVP)
    AppCompatImageView verificationPgoneFlagIconView;
    @BindView(R.id.view_language_divider)
    View viewLanguageDivider;
    /**
     * Overlay created in onCreateView and stacked over the profile layout. showLoading fades it
     * in, hideLoading fades it out, and the passcode flow toggles its visibility directly.
     */
    private View progressView;
    /**
     * Presenter created in onViewCreated. Many methods read the profile through it, so no handler
     * may run before onViewCreated.
     */
    private VantTokenManager profileController;
    /**
     * ISO country code sent with phone updates. The country picker sets it, and updateContactInfo
     * sets it from smsCountryIsoName when that is present.
     */
    private String countryIsoCode;
    /**
     * Reused for every save: validateRequiredFields and saveProfileChanges overwrite its fields in
     * place, so values from an earlier save stay until they are replaced.
     */
    private final ParticipantMeta participantMetaDraft = new ParticipantMeta();
    /**
     * Birth date in the format picked by the field key. For example, the picked date 5 March 1990
     * becomes "1990-03" for dobWithMonthYear, "1990" for dobWithYear and "1990-03-05" otherwise.
     * It stays empty until a date is picked or a stored yyyy-MM-dd value parses.
     */
    private String birthDateText = "";
    /**
     * Shared with phoneWatcher. It is true after an afterTextChanged in which the raw and
     * formatted strings were the same object, and that lets the next onTextChanged reformat the
     * number.
     */
    private boolean phoneTextUnchanged = false;
    /**
     * Cohort from the API. Viewing the consent needs it non-empty; otherwise the review consent
     * row is hidden.
     */
    private String cohortId = "";
    /**
     * Gender option whose identifier is saved. populateProfile seeds it from the stored gender and
     * identifier, so a save without a new pick keeps the stored identifier.
     */
    private RegistrationModel.ExpectedValue selectedGender = null;
    /**
     * Result of the last check in phoneWatcher. onPhoneEditorAction submits only when it is true,
     * and onPhoneUpdated shows the server message only when it is true.
     */
    private boolean phoneValid = false;

    /**
     * One listener shared by every custom field row added in addCustomField; the EditText's tag
     * tells saveCustomField which field changed.
     */
    private final TextView.OnEditorActionListener customFieldEditorListener =
            (view, actionId, event) -> onCustomFieldEditorAction(view, actionId, event);

    /**
     * Validates and formats the SMS phone number as it changes. Validation strips everything
     * except digits and dots, so "(555) 123-4567" is checked as "5551234567". With a stored SMS
     * country ISO code, the unstripped text must also have a valid length for that country.
     */
    private final SimpleTextWatcher phoneWatcher = new SimpleTextWatcher() {
        String rawText = "";
        String formattedText = "";

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            // Reference comparison: both point to the same string until a formatted copy replaces it
            if (rawText == formattedText) {
                phoneTextUnchanged = true;
            } else {
                phoneTextUnchanged = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence inputText, int start, int before, int count) {
            super.onTextChanged(inputText, start, before, count);

            // Both names get the same String object here. afterTextChanged compares them by
            // reference, and only the formatting branch below replaces formattedText with a new
            // object.
            formattedText = rawText = inputText.toString();

            if (profile.getParticipantMeta().smsCountryIsoName == null || profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                // Without a stored SMS country ISO code only the digit check applies. A valid
                // number checks the SMS switch and makes it clickable again.
                if (Util.isValidPhoneNumber(inputText.toString().replaceAll("[^\\d.]", ""))) {
                    phoneValid = true;
                    mTlPhNumber.setErrorEnabled(false);
                    switchMessageToggleButton.setChecked(true);
                    switchMessageToggleButton.setClickable(true);
                } else if (etPhNumber.requestFocus()) {
                    phoneValid = false;
                    mTlPhNumber.setErrorEnabled(true);
                    mTlPhNumber.setError(Sydalio.getString(getContext(), R.string.error_phNo));
                    switchMessageToggleButton.setChecked(false);
                    switchMessageToggleButton.setClickable(false);
                }
            } else if (Util.isValidPhoneNumber(inputText.toString().replaceAll("[^\\d.]", "")) && PhoneNumberFormatter.INSTANCE.hasValidLength(rawText, profile.getParticipantMeta().smsCountryIsoName)) {
                phoneValid = true;
                mTlPhNumber.setErrorEnabled(false);
                switchMessageToggleButton.setChecked(true);
                switchMessageToggleButton.setClickable(true);
            } else if (etPhNumber.requestFocus()) {
                phoneValid = false;
                mTlPhNumber.setErrorEnabled(true);
                mTlPhNumber.setError(Sydalio.getString(getContext(), R.string.error_phNo));
                switchMessageToggleButton.setChecked(false);
                switchMessageToggleButton.setClickable(false);
            }

            // Formats only on an edit that follows an afterTextChanged which saw unchanged text,
            // and only with a stored ISO code. The flag is cleared first and formattedText becomes
            // a new String, so the following afterTextChanged sees the two as different.
            if (phoneTextUnchanged && profile.getParticipantMeta().smsCountryIsoName != null && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                phoneTextUnchanged = !phoneTextUnchanged;

                formattedText = PhoneNumberFormatter.INSTANCE.formatPhoneNumber(rawText.replaceAll("[^\\d.]", ""), profile.getParticipantMeta().smsCountryIsoName);
                Sydalio.setText(etPhNumber, formattedText);
                // Puts the cursor after the last character of the formatted text.
                etPhNumber.setSelection(formattedText.length());
            }
        }
    };

    private final TextView.OnEditorActionListener phoneEditorListener =
            (view, actionId, event) -> onPhoneEditorAction(view, actionId, event);

    /**
     * Error handler for startCompliance. The exception is logged, and no screen change follows.
     */
    private static void setStudyVersionError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.STUDY, throwable, "Set compile time study version");
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Success handler of updateSmsConsent. It unlocks the SMS switch that call locked and shows
     * the server's message in an OK dialog.
     */
    private void onMessagingUpdated(Context context, DataResponse dataResponse) throws Exception {
        Util.hideProgressDialog();
        switchMessageToggleButton.setClickable(true);
        AlertDialog.Builder dialog = Sydalio.setMessage(new AlertDialog.Builder(context), dataResponse.getMessage());
        Sydalio.setPositiveButton(dialog, Sydalio.getString(getResources(), R.string.label_ok), (dialogInterface, i) -> dismissDialog(dialogInterface, i)).create().show();
        AppLogger.info(LogTags.MESSAGING, "Messaging service updated...");
    }

    /**
     * Error handler of updateSmsConsent. It hides the progress dialog, shows the server problem
     * snackbar and logs the message.
     */
    private void onMessagingUpdateError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    private static void dismissVerificationDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Success handler of updateVerificationSms. It unlocks the verification switch that call
     * locked and shows the server's message.
     */
    private void onVerificationMessagingUpdated(Context context, VerificationOptInSMSModel message) throws Exception {
        Util.hideProgressDialog();
        switchVPMessageToggleButton.setClickable(true);
        switchVPMessageToggleButton.setClickable(true);
        AlertDialog.Builder dialog = Sydalio.setMessage(new AlertDialog.Builder(context), message.getMessage());
        Sydalio.setPositiveButton(dialog, Sydalio.getString(getResources(), R.string.label_ok), (dialogInterface, i) -> dismissVerificationDialog(dialogInterface, i)).create().show();
        AppLogger.info(LogTags.MESSAGING, "Messaging service updated for verification phone...");
    }

    /**
     * Error handler of updateVerificationSms, with the same progress, snackbar and log steps as
     * the SMS error handler.
     */
    private void onVerificationMessagingError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    /**
     * pickerTexts and genderOptions share one order, so which selects both the label and the
     * option. The last label, or the English label "Other gender identity", opens
     * GenderPreferenceDialog on the gender field instead of writing the label. Example: with
     * labels Man, Woman, Other, index 2 opens the dialog and index 0 writes Man.
     */
    private void onGenderSelected(String[] pickerTexts, DialogInterface dialog, int which) {
        // Set before the field text changes, so the gender watcher added in populateProfile saves
        // once the new text arrives.
        genderChanged = true;

        selectedGender = genderOptions.get(which);

        String otherGender = pickerTexts[pickerTexts.length - 1];

        if (pickerTexts[which].equalsIgnoreCase("Other gender identity") || pickerTexts[which].equalsIgnoreCase(otherGender)) {
            GenderPreferenceDialog dialogFragment = new GenderPreferenceDialog(getActivity(), mEtGender);
            dialogFragment.show();
        } else {
            Sydalio.setText(mEtGender, pickerTexts[which]);
        }
    }

    private void onNotificationSettingsConfirmed(DialogInterface dialogInterface, int i) {
        openNotificationSettings();
    }

    private static void dismissAlert(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Caps the picker at the current moment. The default date is set only when the calendar lies
     * in the past; after a pick the calendar holds that date, so reopening the picker starts
     * there.
     */
    private static void configureDatePicker(Calendar calendar, SingleDateAndTimePicker picker) {
        Date nowDate = Calendar.getInstance().getTime();
        picker.setMaxDate(nowDate);
        if (calendar.getTime().before(nowDate)) {
            picker.setDefaultDate(calendar.getTime());
        }
    }

    /**
     * Receives the picker's date. A date not before now clears the field and leaves birthDate and
     * birthDateText unchanged. A past date updates both and is saved only when
     * validateRequiredFields passes for every registration field.
     */
    private void onBirthDateSelected(Calendar calendar, RegistrationModel.Data data, Date selectedDate) {
        Date nowDate = Calendar.getInstance().getTime();
        calendar.setTime(selectedDate);
        if (!data.key.equalsIgnoreCase("dobWithMonthYear")) {
            data.key.equalsIgnoreCase("dobWithYear");
        }
        String formatter;

        // The format follows the registration key: dobWithMonthYear keeps year and month,
        // dobWithYear keeps the year, and any other key keeps the full date. Locale.US keeps the
        // digits ASCII.
        if (data.key.equalsIgnoreCase("dobWithMonthYear")) {
            formatter = "yyyy-MM";
        } else if (data.key.equalsIgnoreCase("dobWithYear")) {
            formatter = "yyyy";
        } else {
            formatter = "yyyy-MM-dd";
        }

        if (selectedDate.before(nowDate)) {
            birthDate = selectedDate;
            Sydalio.setText(etDob, Util.localizationDate(selectedDate, "birthdate"));
            birthDateText = new SimpleDateFormat(formatter, Locale.US).format(calendar.getTime());

            if (validateRequiredFields()) {
                saveProfileChanges();
            }
        } else {
            Sydalio.setText(etDob, "");
        }
    }

    /**
     * Builds a bottom sheet picker with hours, minutes and weekdays off and years on. The month
     * and day columns follow flags set in populateProfile, so dobWithYear shows years only and
     * dobWithMonthYear shows month and year.
     */
    private void showBirthDatePicker(boolean displayMonth, boolean displayDaysOfMonth, Calendar calendar, RegistrationModel.Data data, View view) {
        SingleDateAndTimePickerDialog.Builder builder = new SingleDateAndTimePickerDialog.Builder(getContext())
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
                .displayDaysOfMonth(displayDaysOfMonth);
        // The display listener runs when the picker appears and applies the maximum and default
        // dates.
        builder.displayListener(picker -> configureDatePicker(calendar, picker));
        builder.listener(date -> onBirthDateSelected(calendar, data, date));
        builder.display();
    }

    /**
     * Visible but fully transparent, so the alpha animation in showLoading fades in from zero.
     */
    private void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0.0f);
    }

    /**
     * Handles account toggle type 1. Offline it only shows the no internet dialog. Online it
     * blocks the screen, sends pending data, and goes on to startWipe only when the sync succeeds.
     */
    private void syncAccountData() {
        if (checkNetworkAvailable(requireActivity())) {
            showLoading();
            syncData((success, message) -> onWipeSyncResult(success, message));
        }
    }

    /**
     * Confirming account deletion hands off to the presenter's clearVantTokens with the host
     * activity; the presenter's callbacks decide what follows.
     */
    private void onDeleteAccountConfirmed(DialogInterface dialogInterface, int i) {
        profileController.clearVantTokens(getActivity());
    }

    /**
     * Records the mandatory flag for every custom field, visible or not; any isOptional value
     * other than optional counts as mandatory. The input row is added only when the field is
     * visible and the stored countryId is among its expected countries.
     */
    private void addCustomFieldIfVisible(RegistrationModel.Data data, String countryId, String fieldKey) {
        boolean isMandatory = !"optional".equalsIgnoreCase(data.isOptional);
        requiredFields.put(fieldKey, isMandatory);
        if (data.isVisible && Arrays.asList(data.expectedCountries).contains(countryId)) {
            addCustomField(data.fieldTitle, data.key);
        }
    }

    /**
     * Confirming sign-out hands off to the presenter's initVantTokens.
     */
    private void onSignOutConfirmed(DialogInterface dialogInterface, int i) {
        profileController.initVantTokens(getContext());
    }

    /**
     * Tints the info icon with colorSecondary. A zero resource id is skipped, and the layout's
     * icon stays. DrawableCompat.wrap lets the tint apply on older API levels.
     */
    private void tintInfoIcon() {
        int color = ContextCompat.getColor(getContext(), R.color.colorSecondary);
        int resId = ResUtils.getDrawableResourceId(getContext(), "ic_info_button");
        if (resId != 0) {
            Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), resId);
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, color);
            ivInfo.setImageDrawable(wrappedDrawable);
        }
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Needs an existing pin; without one a snackbar says no passcode was set. The task holds one
     * passcode step in change mode and returns to onActivityResult under
     * REQUEST_CODE_PASSCODE_CHANGE.
     */
    private void openPasscodeChange() {
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(getActivity())) {
            PassCodeCreationStep changePasscodeStep = new PassCodeCreationStep(PASSCODE_KEY, R.string.rsb_passcode_change_title);
            changePasscodeStep.setChangeMode(true);
            changePasscodeStep.setStateOrdinal(SignUpPinCodeCreationStepLayout.State.CHANGE.ordinal());
            OrderedTask orderedTask = new OrderedTask("task_settings_passcode", changePasscodeStep);
            Intent intent = ViewTaskActivity.newIntent(getContext(), orderedTask);
            startActivityForResult(intent, REQUEST_CODE_PASSCODE_CHANGE);
        } else {
            showSnackbarResource(R.string.passcode_was_not_set);
        }
    }

    private void onWithdrawConfirmed(DialogInterface dialogInterface, int i) {
        profileController.refreshVantTokens(getActivity());
    }

    /**
     * Returns true when online. Offline it shows the shared no internet dialog and returns false,
     * so callers skip their network work. The check uses the given context, while the dialog is
     * built on requireContext().
     */
    private boolean checkNetworkAvailable(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            if (noInternetDialog == null) {
                noInternetDialog = Sydalio.setPositiveButton(
                        Sydalio.setMessage(new AlertDialog.Builder(requireContext()), Sydalio.getString(getResources(), R.string.no_internet)),
                        Sydalio.getString(getResources(), R.string.label_ok),
                        (dialogInterface, i) -> ProfileFragment.dismissNoInternet(dialogInterface, i)).create();
            }
            noInternetDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Sync callback of signOut. The overlay is hidden first; a successful sync then asks for
     * sign-out confirmation, and a failed one shows the sync message.
     */
    private void onSignOutResult(boolean success, String message) {
        hideLoading();
        if (success) {
            showSignOutDialog();
        } else {
            showMessage(message);
        }
    }

    /**
     * Reloads the registration model and walks every field, copying valid answers into
     * participantMetaDraft. Here only an isOptional of required makes a field mandatory. A failing
     * field sets the result to false, but the loop continues, so every field's error state is
     * refreshed in one pass. Keys outside the switch are ignored.
     */
    private boolean validateRequiredFields() {
        boolean isValid = true;
        RegistrationModel registrationModel = (RegistrationModel) MainApp.storageComponents.getResourceProvider().getRegistrationResource().create(getContext());
        for (RegistrationModel.Data fieldData : registrationModel.totalFields) {
            boolean isMandatory = "required".equalsIgnoreCase(fieldData.isOptional);
            switch (fieldData.key) {
                case "firstName":
                    if (Util.isAnswerValid(getContext(), isMandatory, mEtFirstName.getText(), mTiFirstName)) {
                        participantMetaDraft.firstName = mEtFirstName.getText().toString();
                    } else {
                        isValid = false;
                    }
                    break;

                case "lastName":
                    if (Util.isAnswerValid(getContext(), isMandatory, mEtLastName.getText(), mTiLastName)) {
                        participantMetaDraft.lastName = mEtLastName.getText().toString();
                    } else {
                        isValid = false;
                    }
                    break;

                case "gender":
                    if (Util.isAnswerValid(getContext(), isMandatory, mEtGender.getText(), mTiGender)) {
                        participantMetaDraft.gender = mEtGender.getText().toString();
                        participantMetaDraft.genderIdentifier = selectedGender == null ? null : selectedGender.identifier;
                    } else {
                        isValid = false;
                    }
                    break;

                case "address":
                    if (Util.isAnswerValid(getContext(), isMandatory, etAddress.getText(), textInputLayoutAddress)) {
                        participantMetaDraft.address = etAddress.getText().toString();
                    } else {
                        isValid = false;
                    }
                    break;

                case "zipCode":
                    if (Util.isAnswerValid(getContext(), isMandatory, etZipcode.getText(), textInputLayoutZipcode)) {
                        participantMetaDraft.zipcode = etZipcode.getText().toString();
                    } else {
                        isValid = false;
                    }
                    break;

                case "birthDate":
                    // The draft keeps birthDateText even when the check below fails.
                    participantMetaDraft.birthDate = birthDateText;
                    if (Util.isAnswerValid(getContext(), isMandatory, etDob.getText().toString(), textInputLayoutDob)) {
                        if (birthDate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(birthDate);
                            // Example: a birthDate of 5 March 1990 gives dobDay "05", dobMonth
                            // "03" because Calendar months start at 0, and dobYear "1990".
                            // Locale.ENGLISH keeps the padded digits ASCII.
                            participantMetaDraft.dobDay = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                            participantMetaDraft.dobMonth = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH) + 1);
                            participantMetaDraft.dobYear = String.valueOf(calendar.get(Calendar.YEAR));
                        }
                    } else {
                        isValid = false;
                    }
                    break;

                // Only the year part is refreshed for dobWithYear; day and month keep whatever the
                // draft held before.
                case "dobWithYear":
                    participantMetaDraft.birthDateWithYear = birthDateText;
                    if (Util.isAnswerValid(getContext(), isMandatory, etDob.getText().toString(), textInputLayoutDob)) {
                        if (birthDate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(birthDate);
                            participantMetaDraft.dobYear = String.valueOf(calendar.get(Calendar.YEAR));
                        }
                    } else {
                        isValid = false;
                    }
                    break;

                // Month and year are refreshed for dobWithMonthYear; dobDay keeps whatever the
                // draft held before.
                case "dobWithMonthYear":
                    participantMetaDraft.birthDateWithMonthAndYear = birthDateText;
                    if (Util.isAnswerValid(getContext(), isMandatory, etDob.getText().toString(), textInputLayoutDob)) {
                        if (birthDate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(birthDate);
                            participantMetaDraft.dobMonth = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH) + 1);
                            participantMetaDraft.dobYear = String.valueOf(calendar.get(Calendar.YEAR));
                        }
                    } else {
                        isValid = false;
                    }
                    break;

                default:
                    break;
            }
        }
        return isValid;
    }

    /**
     * Success handler of verifyPhoneNumber. With phone verification, the profile and the contact
     * block are reloaded first. The number is then reformatted for the stored SMS ISO code, and
     * the profile fields are saved as well.
     */
    private void onPhoneUpdated(DataResponse dataResponse) throws Exception {
        Util.hideProgressDialog();

        if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
            profile = profileController.getProfile();
            updateContactInfo(profile);
        }
        etPhNumber.clearFocus();
        String formattedPhNumber = PhoneNumberFormatter.INSTANCE.formatPhoneNumber(etPhNumber.getText().toString().replaceAll("[^\\d.]", ""), profile.getParticipantMeta().smsCountryIsoName);
        Sydalio.setText(etPhNumber, formattedPhNumber);
        etPhNumber.setSelection(formattedPhNumber.length());
        // The server message is shown only when the last check in phoneWatcher passed.
        if (phoneValid) {
            showSnackbar(dataResponse.getMessage());
            etPhNumber.clearFocus();
        }
        AppLogger.info(LogTags.MESSAGING, "participant phone number update successfully.");
        saveProfileChanges();
    }

    /**
     * A field missing from requiredFields, or a null map, passes. A mandatory field fails on empty
     * text and shows the mandatory field error; an optional field always passes, because
     * isFieldEmpty reports it as non-empty.
     */
    private boolean validateFirstName() {
        boolean valid = true;
        if (requiredFields != null && requiredFields.containsKey("firstName")) {
            boolean isFirstNameMandatory = requiredFields.get("firstName");
            if (isFieldEmpty(isFirstNameMandatory, mEtFirstName.getText().toString())) {
                mTiFirstName.setErrorEnabled(true);
                mTiFirstName.setError(Sydalio.getString(getContext(), R.string.error_mandatory_field));
                valid = false;
            } else {
                mTiFirstName.setErrorEnabled(false);
            }
        }
        return valid;
    }

    private void onPhoneUpdateError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    /**
     * Same rules as validateFirstName, applied to the last name field and its layout.
     */
    private boolean validateLastName() {
        boolean valid = true;
        if (requiredFields != null && requiredFields.containsKey("lastName")) {
            boolean isLastNameMandatory = requiredFields.get("lastName");
            if (isFieldEmpty(isLastNameMandatory, mEtLastName.getText().toString())) {
                mTiLastName.setErrorEnabled(true);
                mTiLastName.setError(Sydalio.getString(getContext(), R.string.error_mandatory_field));
                valid = false;
            } else {
                mTiLastName.setErrorEnabled(false);
            }
        }
        return valid;
    }

    /**
     * Runs on an io thread from startWipe. The cache is cleared, alerts are cancelled by
     * broadcast, and then all app data is cleared. Any exception goes to logWipeError and stops
     * the flow before compliance.
     */
    private static Boolean deleteLocalData(Context context) throws Exception {
        CacheManager.clear();

        context.sendBroadcast(new Intent("com.thread.notification.ALERT_CANCEL_ALL"));

        MainApp.appComponents.clearAllData();

        return Boolean.TRUE;
    }

    /**
     * Clears focus repeatedly, because clearing one view's focus can pass it to another focusable
     * view. The loop ends when nothing holds focus or after 2000 ms, so a view that keeps
     * regaining focus cannot hold the main thread indefinitely.
     */
    private void clearFocusedViews() {
        final long timeoutInMillis = 2000;
        final long currentTime = System.currentTimeMillis();
        for (View focusedView = findFocusedView();
             focusedView != null && ((System.currentTimeMillis() - currentTime) < timeoutInMillis);
             focusedView = findFocusedView()) {
            focusedView.clearFocus();
        }
    }

    /**
     * Starts the compliance step only when the wipe returned true.
     */
    private void onWipeResult(Context context, Boolean ok) throws Exception {
        if (ok) {
            startCompliance(context);
        }
    }

    /**
     * The first lookup that yields a view wins. The activity fallback is used only when getView()
     * returns null.
     */
    private View findFocusedView() {
        View focusedView = null;
        if (getView() != null) {
            focusedView = getView().findFocus();
            if (focusedView == null && getView() instanceof ViewGroup) {
                focusedView = ((ViewGroup) getView()).getFocusedChild();
            }
        } else if (getActivity() != null) {
            focusedView = getActivity().getCurrentFocus();
        }
        return focusedView;
    }

    private static void logWipeError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.STUDY, throwable, "Wipe database exception");
    }

    /**
     * The subscription is kept in DisposableHolder. A non-empty cohortId shows the agreement
     * status on the review consent row; a blank one hides the row.
     */
    private void loadCohortId() {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchCohortResponse(MainApp.storageComponents.getApiClient().getParticipantId())
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onCohortLoaded, ProfileFragment::logCohortError));
    }

    /**
     * Builds a single-line input capped at 60 characters for one custom field, prefilled from the
     * stored custom value, with Done as its keyboard action. The row and its EditText both carry
     * the key as tag: the editor listener reads it from the EditText, and setFieldError finds the
     * row by it.
     */
    private void addCustomField(final String fieldTitle, String participantMetaKey) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View piiTextInputField = inflater.inflate(R.layout.layout_text_input, null);
        piiTextInputField.setTag(participantMetaKey);

        TextInputLayout textInputLayout = piiTextInputField.findViewById(R.id.input_layout);
        final EditText editText = piiTextInputField.findViewById(R.id.et_input);

        editText.setSingleLine();
        editText.setTag(participantMetaKey);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        String customFieldValue = "";
        if (profile.getParticipantMeta() != null) {
            switch (participantMetaKey) {
                case "regCustomField1":
                    customFieldValue = profile.getParticipantMeta().regCustomField1;
                    break;
                case "regCustomField2":
                    customFieldValue = profile.getParticipantMeta().regCustomField2;
                    break;
                case "regCustomField3":
                    customFieldValue = profile.getParticipantMeta().regCustomField3;
                    break;
            }
        }

        editText.setOnEditorActionListener(customFieldEditorListener);
        Sydalio.setText(editText, customFieldValue);
        // When isSydalioEnable() is true, the hint is looked up under the study id, an underscore
        // and the field key; for example study S1 and regCustomField2 give S1_regCustomField2,
        // with the field title passed alongside.
        if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
            textInputLayout.setHint(Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() + "_" + participantMetaKey, fieldTitle));
        } else {
            textInputLayout.setHint(fieldTitle);
        }
        // A row is appended only when the container already has children and none carries the same
        // tag, so a repeated populateProfile does not duplicate rows. With an empty container
        // nothing is added.
        if (llPiiViewContainer.getChildCount() > 0) {
            boolean isAvailable = false;
            for (int i = 0; i < llPiiViewContainer.getChildCount(); i++) {
                if (llPiiViewContainer.getChildAt(i).getTag() != null && llPiiViewContainer.getChildAt(i).getTag().equals(participantMetaKey)) {
                    isAvailable = true;
                }
            }
            if (!isAvailable) {
                llPiiViewContainer.addView(piiTextInputField);
            }
        }
    }

    private void openNotificationSettings() {
        Intent intent;
        // From API 26 on, the app's own notification settings page is opened directly by package
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        } else {
            // Before API 26, notifications are managed from the application settings
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        }
        startActivity(intent);
    }

    /**
     * Loads the country list into countryCodes and attaches each entry's flag drawable from
     * assets, named by the lowercase code. With a null dialCode no flag or code is shown. With an
     * ISO code, only the entry matching both ISO and dial code is shown. Without one, or with an
     * empty one, the first entry with the matching dial code is shown and its code then fills
     * isoCode, so later entries sharing that dial code are skipped.
     */
    private void bindCountryCode(AppCompatImageView flagView, EditText codeView, String dialCode, String isoCode) {
        this.countryCodes = MainApp.appComponents.getResourceManager().getCountryCodes(getContext());
        PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
        List<CountryCode> countryCodes = this.countryCodes;
        if (countryCodes != null && !countryCodes.isEmpty()) {
            for (int i = 0; i < this.countryCodes.size(); i++) {
                String code = this.countryCodes.get(i).code;
                String dialcode = this.countryCodes.get(i).dial_code;
                Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), code.toLowerCase());
                if (drawable != null) {
                    this.countryCodes.get(i).imageFile = drawable;
                }
                if (dialCode != null) {
                    if (isoCode != null && code.equalsIgnoreCase(isoCode) && dialCode.equals(dialcode)) {
                        flagView.setImageDrawable(drawable);
                        Sydalio.setText(codeView, this.countryCodes.get(i).dial_code);
                        dialCode = this.countryCodes.get(i).dial_code;
                        isoCode = this.countryCodes.get(i).code;
                    } else if (isoCode != null && !isoCode.isEmpty() || !dialCode.equals(dialcode)) {
                        if (code.equalsIgnoreCase(isoCode) && dialCode.equals(dialcode)) {
                            flagView.setImageDrawable(drawable);
                            Sydalio.setText(codeView, this.countryCodes.get(i).dial_code);
                            countryIsoCode = this.countryCodes.get(i).code;
                        }
                    } else {
                        flagView.setImageDrawable(drawable);
                        Sydalio.setText(codeView, this.countryCodes.get(i).dial_code);
                        dialCode = this.countryCodes.get(i).dial_code;
                        isoCode = this.countryCodes.get(i).code;
                    }
                }
            }
        }
    }

    /**
     * Builds the error text for a custom field. With a confirmed language the text comes from the
     * key studyId_key_validation and the field title is not used. Otherwise it is the field title
     * plus the generic validation message, so a title of Employer gives "Employer " followed by
     * that message. With no matching field the prefix is the text null.
     */
    private String getValidationMessage(String key) {
        RegistrationModel model = (RegistrationModel) MainApp.storageComponents.getResourceProvider().getRegistrationResource().create(getContext());
        String text = null;
        for (RegistrationModel.Data dat : model.totalFields) {
            if (dat.key.equals(key)) {
                text = dat.fieldTitle;
                break;
            }
        }
        if (LanguageConfirmationActivity.isLanguageConfirmed())
            text = Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() + "_" + key + "_validation", key);
        else
            text = text + " " + Sydalio.getString(getActivity(), R.string.custom_field_validation_message);

        return text;
    }

    /**
     * Reloads the profile and sends changes only when at least one compared value differs,
     * ignoring case, from the stored one. With dataVantEnabled all registration fields must
     * validate and six values are compared; otherwise first and last name must validate and three
     * values are compared.
     */
    private void saveProfileChanges() {
        profile = profileController.getProfile();
        if (dataVantEnabled) {
            Date resp = null;
            try {
                // The stored birth date is parsed as yyyy-MM-dd only so it can be compared in the
                // same localized form the date field shows; a parse failure leaves it null.
                if (profile.getParticipantMeta().birthDate != null) {
                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                    resp = date.parse(profile.getParticipantMeta().birthDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (validateRequiredFields()) {
                if (!(mEtFirstName.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().firstName)
                        && mEtLastName.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().lastName)
                        && mEtGender.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().gender)
                        && etDob.getText().toString().equalsIgnoreCase(Util.localizationDate(resp, "birthdate"))
                        && etAddress.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().address)
                        && etZipcode.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().zipcode))) {
                    participantMetaDraft.email = mEtEmail.getText().toString();
                    participantMetaDraft.firstName = mEtFirstName.getText().toString();
                    participantMetaDraft.lastName = mEtLastName.getText().toString();
                    participantMetaDraft.gender = mEtGender.getText().toString();
                    participantMetaDraft.genderIdentifier = selectedGender == null ? null : selectedGender.identifier;
                    // All three birth date fields receive the same text, whose format depends on
                    // the field key used when the date was picked.
                    participantMetaDraft.birthDate = birthDateText;
                    participantMetaDraft.birthDateWithYear = birthDateText;
                    participantMetaDraft.birthDateWithMonthAndYear = birthDateText;
                    // Day, month and year come from the stored profile here, replacing the parts
                    // validateRequiredFields has just derived from birthDate.
                    participantMetaDraft.dobDay = profile.getParticipantMeta().dobDay;
                    participantMetaDraft.dobMonth = profile.getParticipantMeta().dobMonth;
                    participantMetaDraft.dobYear = profile.getParticipantMeta().dobYear;
                    participantMetaDraft.address = etAddress.getText().toString();
                    participantMetaDraft.zipcode = etZipcode.getText().toString();
                    String countryIso2 = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
                    if (dataVantEnabled) {
                        // Tokens are recalculated only for a stored US country code; otherwise the
                        // earlier list goes out unchanged.
                        if (!TextUtils.isEmpty(countryIso2) && countryIso2.equalsIgnoreCase("US")) {
                            dataVantTokens = DataVantTokenUtil.dataVantTokensValidations(participantMetaDraft, getContext());
                        }
                    }
                    profileController.uploadVantTokenDetails(getContext(), mEtFirstName.getText().toString(), mEtLastName.getText().toString(), mEtGender.getText().toString(), selectedGender != null ? selectedGender.identifier : null, dataVantTokens, birthDateText, etAddress.getText().toString(), etZipcode.getText().toString(), birthDate);
                }
            }
        } else {
            // The check short-circuits: when the first name fails, the last name is not checked
            // and its error state stays as it was.
            if (validateFirstName() && validateLastName()) {
                if (!(mEtFirstName.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().firstName)
                        && mEtLastName.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().lastName)
                        && mEtGender.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().gender)))
                    profileController.updateVantTokenStatus(getContext(), mEtFirstName.getText().toString(), mEtLastName.getText().toString(), mEtGender.getText().toString(), selectedGender != null ? selectedGender.identifier : null);
            }
        }
    }

    private boolean isFieldEmpty(boolean mandatory, String value) {
        if (mandatory) {
            return TextUtils.isEmpty(value);
        }
        // Optional fields are never reported as empty
        return false;
    }

    /**
     * Validates one custom field against requiredFields and, when it passes, writes the value
     * straight into the presenter's profile. An error appears under the field through
     * setFieldError. After the switch the profile is passed to saveVantTokens in every case, even
     * when the key is unknown, the field failed or the profile is null.
     */
    private void saveCustomField(String customFieldValue, String fieldKey) {
        Profile profile = profileController.getProfile();

        if (profile != null && profile.getParticipantMeta() != null) {
            switch (fieldKey) {
                case "regCustomField1":
                    if (requiredFields != null && requiredFields.containsKey("regCustomField1")) {
                        boolean isMandatory = requiredFields.get("regCustomField1");
                        if (isFieldEmpty(isMandatory, customFieldValue)) {
                            setFieldError("regCustomField1", true);
                        } else {
                            profile.getParticipantMeta().regCustomField1 = customFieldValue;
                            setFieldError("regCustomField1", false);
                        }
                    }
                    break;

                case "regCustomField2":
                    if (requiredFields != null && requiredFields.containsKey("regCustomField2")) {
                        boolean isMandatory = requiredFields.get("regCustomField2");
                        if (isFieldEmpty(isMandatory, customFieldValue)) {
                            setFieldError("regCustomField2", true);
                        } else {
                            profile.getParticipantMeta().regCustomField2 = customFieldValue;
                            setFieldError("regCustomField2", false);
                        }
                    }
                    break;

                case "regCustomField3":
                    if (requiredFields != null && requiredFields.containsKey("regCustomField3")) {
                        boolean isMandatory = requiredFields.get("regCustomField3");
                        if (isFieldEmpty(isMandatory, customFieldValue)) {
                            setFieldError("regCustomField3", true);
                        } else {
                            profile.getParticipantMeta().regCustomField3 = customFieldValue;
                            setFieldError("regCustomField3", false);
                        }
                    }
                    break;
            }
        }

        String countryIso2 = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
        if (profile != null) {
            if (dataVantEnabled) {
                if (!TextUtils.isEmpty(countryIso2) && countryIso2.equalsIgnoreCase("US")) {
                    dataVantTokens = DataVantTokenUtil.dataVantTokensValidations(profile.getParticipantMeta(), getContext());
                }
            }
        }
        profileController.saveVantTokens(getContext(), profile, dataVantTokens);
    }

    /**
     * Sync callback of syncAccountData. A failed sync stops before the wipe and shows the message.
     */
    private void onWipeSyncResult(boolean success, String message) {
        hideLoading();
        if (success) {
            startWipe(getActivity());
        } else {
            showMessage(message);
        }
    }

    private static void dismissNoInternet(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * The order of labels matters: onConsentOption treats position 0 as view and 1 as email, both
     * for the two translated strings and for the consent_view array.
     */
    private void showConsentOptions() {
        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());

        final String[] consentArray = Sydalio.getStringArray(getResources(), R.array.consent_view);
        final String[] pickerTexts;
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            pickerTexts = new String[]{
                    Sydalio.getString(getResources(), R.string.view_consent),
                    Sydalio.getString(getResources(), R.string.email_consent)};
        } else {
            pickerTexts = consentArray;
        }
        alert.setItems(pickerTexts,
                (dialog, which) -> onConsentOption(dialog, which));

        Sydalio.setNegativeButton(alert,
                Sydalio.getString(getResources(), R.string.label_cancel), null);
        alert.create().show();
    }

    /**
     * A non-empty cohortId is stored for later consent viewing and drives the agreement status on
     * the review row; otherwise the row is hidden.
     */
    private void onCohortLoaded(CohortResponse cohortResponse) throws Exception {
        if (!TextUtils.isEmpty(cohortResponse.cohortId)) {
            cohortId = cohortResponse.cohortId;
            ConsentFormUtils.showAgreementStatus(getContext(), mTvReviewConsent, cohortResponse.cohortId);
        } else {
            mTvReviewConsent.setVisibility(View.GONE);
        }
    }

    private static void logCohortError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.CONSENT, "Exception in cohortID %s", throwable);
    }

    /**
     * Success handler of getSmsOptInStatus. It unlocks the SMS switch and sets it to the server's
     * opt-in state before hiding the progress dialog.
     */
    private void onSmsPreferenceLoaded(OptInSMSModel message) throws Exception {
        switchMessageToggleButton.setClickable(true);
        switchMessageToggleButton.setChecked(message.optInSMS);
        AppLogger.info(LogTags.MESSAGING, "Getting messaging preference.");
        Util.hideProgressDialog();
    }

    private void onSmsPreferenceError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    /**
     * Static helper that needs no instance and uses the application context. Every entry is
     * checked, so the last one matching both ISO and dial code sets the flag, and no match leaves
     * the view as it was. A drawable is read from assets for every entry, matched or not.
     */
    public static void setFlagIcon(AppCompatImageView flagIconView, String dialCode, String isoCode) {
        List<CountryCode> countryCodes = MainApp.appComponents.getResourceManager().getCountryCodes(MainApp.appContext);
        if (countryCodes != null && !countryCodes.isEmpty()) {
            for (int i = 0; i < countryCodes.size(); i++) {
                String code = countryCodes.get(i).code;
                String dialcode = countryCodes.get(i).dial_code;
                Drawable drawable = ResUtils.getDrawableFromAssets(MainApp.appContext, code.toLowerCase());
                if (isoCode != null && code.equalsIgnoreCase(isoCode) && dialCode.equals(dialcode)) {
                    flagIconView.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Success handler of the verification opt-in fetch in updateContactInfo. It unlocks the
     * verification switch and sets its state from the server.
     */
    private void onVerificationPreferenceLoaded(VerificationOptInSMSModel verificationOptInSMSModel) throws Exception {
        switchVPMessageToggleButton.setClickable(true);
        switchVPMessageToggleButton.setChecked(verificationOptInSMSModel.verificationOptInSMS);
        AppLogger.info(LogTags.MESSAGING, "Getting messaging preference.");
        Util.hideProgressDialog();
    }

    /**
     * With phone login the list is keyed by mobile, otherwise by email; null when there is no
     * profile. It is shown only when getFragmentManager() is non-null.
     */
    private void openAccountList() {
        profile = profileController.getProfile();

        AccountListFragment newFragment;
        if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
            newFragment = AccountListFragment.newInstance(
                    profile != null ? profile.mobile : null
            );
        } else {
            newFragment = AccountListFragment.newInstance(
                    profile != null ? profile.getEmail() : null
            );
        }
        if (getFragmentManager() != null) {
            newFragment.show(getFragmentManager(), newFragment.getTag());
        }
    }

    private void onVerificationPreferenceError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    /**
     * Picking a country updates the flag, the dial code and countryIsoCode, then submits the
     * current number with the new code through verifyPhoneNumber at once. The dial code is read
     * back from the fragment's own countryCodeView, which is the view onClick passes in.
     */
    private void showCountryCodePicker(String pickerTitle, EditText countryCodeView, AppCompatImageView flagIconView) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        Sydalio.setTitle(alert, pickerTitle);
        alert.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_country_code_layout, null);

        alert.setView(view);
        AlertDialog dialog = alert.create();
        RecyclerView countryList = view.findViewById(R.id.country_code_list);
        countryList.setAdapter(new CountryCodeAdapter(getContext(), countryCodes, new CountryCodeAdapter.CountrySelectListener() {
            @Override
            public void onCountrySelected(int position) {
                flagIconView.setImageDrawable(countryCodes.get(position).imageFile);
                Sydalio.setText(countryCodeView, countryCodes.get(position).dial_code);
                countryIsoCode = countryCodes.get(position).code;
                verifyPhoneNumber(getContext(), countryIsoCode, ProfileFragment.this.countryCodeView.getText().toString(), etPhNumber.getText().toString().replaceAll("[^\\d.]", ""));
                dialog.dismiss();
            }
        }));
        countryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dialog.show();
    }

    private void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Lists genderOptions in order. It returns without showing anything when getActivity() is null.
     */
    private void showGenderPicker() {
        if (getActivity() == null) {
            return;
        }
        final String[] pickerTexts = new String[genderOptions.size()];
        for (int index = 0; index < genderOptions.size(); index++) {
            pickerTexts[index] = genderOptions.get(index).value;
        }

        AlertDialog.Builder alert = Sydalio.setTitle(new AlertDialog.Builder(getActivity()), Sydalio.getString(getResources(), R.string.select_gender));

        alert.setItems(pickerTexts, (dialog, which) ->
                onGenderSelected(pickerTexts, dialog, which));

        Sydalio.setNegativeButton(alert,
                Sydalio.getString(getResources(), R.string.label_cancel),
                null)
                .create()
                .show();
    }

    /**
     * Saves on an Enter key event or the Done action. Returning false leaves the event unconsumed,
     * so the keyboard's default Done handling still runs.
     */
    private boolean onCustomFieldEditorAction(TextView view, int actionId, KeyEvent event) {
        if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
            String customFieldValue = String.valueOf(view.getText());
            String fieldKey = String.valueOf(view.getTag());
            saveCustomField(customFieldValue, fieldKey);
        }
        return false;
    }

    /**
     * Submits only when the number passes the digit check now and phoneValid from the watcher is
     * also true. The raw text is passed on, and verifyPhoneNumber strips it to digits.
     */
    private boolean onPhoneEditorAction(TextView view, int actionId, KeyEvent event) {
        if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
            if (Util.isValidPhoneNumber(etPhNumber.getText().toString().replaceAll("[^\\d.]", ""))) {
                if (phoneValid) {
                    verifyPhoneNumber(getContext(), countryIsoCode, countryCodeView.getText().toString(), etPhNumber.getText().toString());
                }
            }
        }
        return false;
    }

    /**
     * Explains where notifications are managed. The edit button leads to openNotificationSettings,
     * and cancel just closes the dialog.
     */
    private void showNotificationNotice() {
        AlertDialog.Builder alert = Sydalio.setPositiveButton(
                Sydalio.setMessage(Sydalio.setTitle(new AlertDialog.Builder(getContext()),
                        Sydalio.getString(getResources(), R.string.notification_notice_title)),
                        Sydalio.getString(getResources(), R.string.notification_notice_body)),
                Sydalio.getString(getResources(), R.string.notification_edit),
                this::onNotificationSettingsConfirmed
        );
        Sydalio.setNegativeButton(alert, Sydalio.getString(getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Requires the host to be MainActivity; the cast fails for any other host.
     */
    private void returnToMain() {
        hideLoading();
        MainActivity activityRestart = (MainActivity) requireActivity();
        activityRestart.restartActivity();
    }

    /**
     * Uses a custom title view instead of a plain message. Yes leads to onDeleteAccountConfirmed,
     * and cancel just closes the dialog.
     */
    private void showAccountDeletionDialog() {
        if (getActivity() == null)
            return;

        TextView textView = new TextView(getActivity());
        Sydalio.setText(textView, Sydalio.getString(getResources(), R.string.label_message_account_deletion));
        textView.setPadding(50, 50, 50, 50);
        textView.setTextAppearance(getActivity(),
                android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setTextColor(getResources().getColor(R.color.black));

        AlertDialog.Builder builder = Sydalio.setPositiveButton(new AlertDialog.Builder(getActivity()).setCustomTitle(textView),
                Sydalio.getString(getResources(), R.string.yes),
                (dialogInterface, i) -> onDeleteAccountConfirmed(dialogInterface, i));

        Sydalio.setNegativeButton(builder,
                Sydalio.getString(getResources(), R.string.label_cancel),
                null).create().show();
    }

    /**
     * Runs on the UI thread. On success the overlay stays and the main activity restarts after 10
     * seconds; on failure the overlay is hidden and the event message is shown.
     */
    private void onAccountSwitchDelayed(AccountSwitchEvent accountSwitchEvent) {
        if (accountSwitchEvent.isSuccess()) {
            new Handler().postDelayed(
                    this::returnToMain,
                    10000L);
        } else {
            hideLoading();
            showMessage(accountSwitchEvent.getMessage());
        }
    }

    /**
     * The new pin is cached only after the pin manager change succeeded. The alert needs isAdded() to
     * be true; the overlay is hidden either way.
     */
    private void onPasscodeChanged(String newPin, Boolean success) throws Exception {
        PreferenceCache.put(PrefKeys.passCode, newPin);

        if (isAdded()) {
            Util.showAlertDialog(getContext(), Sydalio.getString(getContext().getResources(), R.string.passcode_updated));
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Shown instead of the account list while a video call is flagged as running.
     */
    private void showCallToggleNotice() {
        if (getActivity() == null) return;

        AlertDialog.Builder alert = Sydalio.setMessage(new AlertDialog.Builder(getActivity()), R.string.toggle_account_on_call_title);

        Sydalio.setPositiveButton(alert, R.string.label_ok, (dialogInterface, i) -> ProfileFragment.cancelDialog(dialogInterface, i)).create().show();
    }

    private void onPasscodeChangeError(Throwable throwable) throws Exception {
        if (isAdded()) {
            Util.showAlertDialog(getContext(), Sydalio.getString(getContext().getResources(), R.string.error_passcode_failed));
        }
        progressView.setVisibility(View.GONE);
    }

    private void showWithdrawDialog() {
        if (getActivity() == null) {
            return;
        }
        TextView textView = new TextView(getActivity());
        Sydalio.setText(textView, Sydalio.getString(getResources(), R.string.study_withdrawn_request));
        textView.setPadding(50, 50, 50, 50);
        textView.setTextAppearance(getActivity(),
                android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setTextColor(getResources().getColor(R.color.black));

        AlertDialog.Builder builder = Sydalio.setPositiveButton(new AlertDialog.Builder(getActivity()).setCustomTitle(textView),
                Sydalio.getString(getResources(), R.string.yes),
                (dialogInterface, i) -> onWithdrawConfirmed(dialogInterface, i));

        Sydalio.setNegativeButton(builder,
                Sydalio.getString(getResources(), R.string.label_cancel),
                null).create().show();
    }

    /**
     * Runs inside the Observable from onActivityResult. An exception from changePinCode reaches
     * onPasscodeChangeError; otherwise TRUE reaches onPasscodeChanged.
     */
    private Boolean changePasscode(String oldPin, String newPin) throws Exception {
        MainApp.storageComponents.getStorageAccess().changePinCode(getActivity(), oldPin, newPin);
        return Boolean.TRUE;
    }

    /**
     * Looks up the row tagged in addCustomField and toggles the error on its input layout, with
     * the message from getValidationMessage. It needs the fragment view to exist and a row with
     * that key to be present.
     */
    private void setFieldError(String key, boolean shouldShow) {
        TextInputLayout textInputLayout = getView().findViewWithTag(key).findViewById(R.id.input_layout);
        if (shouldShow) {
            textInputLayout.setError(getValidationMessage(key));
            textInputLayout.setErrorEnabled(true);
        } else {
            textInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Focuses the phone field and scrolls to it after the SMS switch was turned on without a
     * number.
     */
    private void onPhoneMissingConfirmed(DialogInterface dialogInterface, int i) {
        etPhNumber.requestFocus();
        scrollViewProfile.smoothScrollTo(etPhNumber.getLeft(), etPhNumber.getTop());
        dialogInterface.dismiss();
    }

    /**
     * Sends pending data before the sign-out dialog appears; onSignOutResult decides what follows.
     */
    private void signOut() {
        showLoading();
        syncData((success, message) -> this.onSignOutResult(success, message));
    }

    /**
     * Same focus and scroll as onPhoneMissingConfirmed, used from the SMS notifications row.
     */
    private void onEnterPhoneAgain(DialogInterface dialogInterface, int i) {
        etPhNumber.requestFocus();
        scrollViewProfile.smoothScrollTo(etPhNumber.getLeft(), etPhNumber.getTop());
        dialogInterface.dismiss();
    }

    /**
     * Reloads the profile and, when online, sends the ISO code, the dial code and a digits-only
     * number. Offline nothing is sent. Online, the progress dialog stays until onPhoneUpdated or
     * onPhoneUpdateError hides it.
     */
    @SuppressLint("CheckResult")
    private void verifyPhoneNumber(Context context, String countryIsoCode2, String countryCode, String phNumber) {
        profile = profileController.getProfile();
        if (checkNetworkAvailable(context)) {
            Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
            MainApp.storageComponents.getApiClient().updatePhone(profile, countryIsoCode2, countryCode, phNumber.replaceAll("[^\\d.]", ""))
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onPhoneUpdated,
                            this::onPhoneUpdateError);
        }
    }

    /**
     * Callback of the keyboard observer registered in onViewCreated. Each time the keyboard hides,
     * pending edits go through saveProfileChanges, and exceptions are logged rather than thrown.
     */
    private void onConsentPreference(boolean visible) {
        if (!visible) {
            try {
                saveProfileChanges();
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error(LogTags.PROFILE, e.toString());
            }
        }
    }

    /**
     * Viewing needs a cohortId; without one, the review consent row is hidden instead.
     */
    private void onConsentOption(DialogInterface dialog, int position) {
        switch (position) {
            case 0:
                if (!TextUtils.isEmpty(cohortId)) {
                    ConsentFormUtils.viewConsentForm(getContext(), cohortId);
                } else {
                    mTvReviewConsent.setVisibility(View.GONE);
                }
                break;
            case 1:
                ConsentFormUtils.emailConsent(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Runs on an io thread from startCompliance. The current study version is stored before the
     * compiled version is set, and the client reference is cleared before initComponents, so
     * services are initialized on whatever client getApiClient returns afterwards. commit writes
     * the restore flag synchronously before the result is emitted.
     */
    private static Boolean completeStudyCompliance(Context context) throws Exception {
        MainApp.lifecycleReady = true;

        PreferenceCache.put(PrefKeys.participantStudyVersionBeforeToggle, MainApp.storageComponents.getApiClient().getStudyVersion());

        MainApp.storageComponents.getApiClient().setCompliedTimeStudyVersion(context);

        MainApp.storageComponents.apiClient = null;

        MainApp app = (MainApp) context.getApplicationContext();
        app.initComponents();

        MainApp.storageComponents.getApiClient().initializeServices();

        PreferenceCache.getPreferences(true).edit().putBoolean("restoreCompileStudyVersion", true).commit();
        return Boolean.TRUE;
    }

    /**
     * Stores the current account count. It then opens country selection when the country
     * preference is true, and onboarding otherwise.
     */
    private void onComplianceDone(Boolean success) throws Exception {
        if (success) {
            PreferenceCache.put(PrefKeys.totalAccountsInApp, MainApp.appComponents.getAccountStore().getAccountList().size());

            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                openCountrySelection();
            } else {
                openOnboarding();
            }
        }
    }

    /**
     * Long snackbar on the activity's content view; it needs an attached activity.
     */
    public void showSnackbarResource(int textId) {
        View contentView = requireActivity().findViewById(android.R.id.content);
        Snackbar.make(contentView, textId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only without phone verification: if the stored email differs from the field, for example
     * after the email change screen, the field is refreshed and an updated message is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!MainApp.appComponents.getResourceManager().isPhoneVerification()) {
            if (!mEtEmail.getText().toString().equals(getCurrentUserEmail())) {
                showMessage(Sydalio.getString(getResources(), R.string.label_profile_updated));
                Sydalio.setText(mEtEmail, getCurrentUserEmail());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        this.profileController = new AccountPresenter();
        this.profileController.setView(this);
        this.profileController.hasVantTokens();
        StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(getContext());
        String copyright = "\u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + studyModel.getClientName();
        activityAllowed = studyModel.isActivityAllowed();
        Sydalio.setText(mTvCopyRight, copyright);
        etPhNumber.addTextChangedListener(phoneWatcher);
        etPhNumber.setOnEditorActionListener(phoneEditorListener);
        viewLanguageDivider.setVisibility(View.VISIBLE);
        mTvLanguage.setVisibility(View.VISIBLE);
        if (studyModel.isConsentEnabled()) {
            loadCohortId();
        } else {
            mTvReviewConsent.setVisibility(View.GONE);
        }
        ValidicLocalAppsList localAppsList = (ValidicLocalAppsList) MainApp.storageComponents.getResourceProvider().getValidicAppsResource().create(getContext());
        // The connected devices row is hidden when no apps are configured.
        if (localAppsList.size() == 0) {
            mMyConnectedDevices.setVisibility(View.GONE);
        }
        profile = profileController.getProfile();
        // With isCognitoAuthEnable() and a non-empty username, the email field becomes a
        // non-focusable white row with a forward arrow, so it cannot be edited in place.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable() && profile.getCognitoUsername() != null && !TextUtils.isEmpty(profile.getCognitoUsername())) {
            mEtEmail.setEnabled(true);
            mEtEmail.setClickable(true);
            mEtEmail.setBackgroundColor(Color.parseColor("#ffffff"));
            mEtEmail.setCursorVisible(false);
            mEtEmail.setFocusable(false);
            mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_forward_arrow, 0);
        }

        Sydalio.setText(mTvParticipantId, MainApp.storageComponents.getApiClient().getParticipantId());
        Sydalio.setText(mTvStudyId, MainApp.storageComponents.getApiClient().getStudyId());
        mSwTouchId.setChecked(PreferenceCache.get(PrefKeys.useBiometric).booleanValue());
        // The license path is read as a URI. An existing file shows the license row and a missing
        // one hides it; a malformed URI only prints the trace and leaves visibility as laid out.
        String validPath = MainApp.storageComponents.getResourceProvider().getLicenseResource().getAbsolutePath(getContext());
        try {
            File fileDir = new File(new URI(validPath));
            if (fileDir.exists()) {
                mlicense.setVisibility(View.VISIBLE);
            } else {
                mlicense.setVisibility(View.GONE);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        tintInfoIcon();
        populateProfile();
        updateParticipationStatus();

        // The presenter reset runs only when online; offline, the no internet dialog appears
        // instead.
        if (checkNetworkAvailable(requireContext())) {
            profileController.resetVantTokenState();
        }

        // Each row gets the backward arrow as its right drawable when the language is
        // right-to-left.
        RTLSupport.setUIChangesForRTLLanguages(getContext(), tvCustomOption, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), documentsText, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), tvUpdateDevices, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), notifications, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), changePassword, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), mTvLanguage, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), changePasscode, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);

        FragmentActivity activity = requireActivity();
        // Fails fast if requireActivity() returns null, before a keyboard observer is registered.
        Objects.requireNonNull(activity);
        KeyboardVisibility.observe(activity, this::onConsentPreference);
    }

    public void clearFocus() {
        clearFocusedViews();
    }

    /**
     * The presenter calls this after a profile update: the fields are filled again from the
     * stored profile.
     */
    @Override
    public void showProgress() {
        populateProfile();
    }

    /**
     * The presenter calls this after the withdraw request: focus leaves the edited field.
     */
    @Override
    public void hideProgress() {
        clearFocus();
    }

    /**
     * Fills the fields from the presenter's profile and applies the registration model, where each
     * known key sets hints, visibility, mandatory flags or pickers. A null profile changes
     * nothing, and without participant meta only the participant id and email are filled.
     */
    public void populateProfile() {
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", "");
        profile = profileController.getProfile();
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getUserDefinedParticipantId())) {
                mParticipateIdLayout.setVisibility(View.VISIBLE);
                Sydalio.setText(mTvParticipateIdTxt, profile.getUserDefinedParticipantId());
            } else {
                mParticipateIdLayout.setVisibility(View.GONE);
            }
            Sydalio.setText(mEtEmail, profile.getEmail());
            if (profile.getParticipantMeta() != null) {
                Sydalio.setText(mEtFirstName, profile.getParticipantMeta().firstName);
                Sydalio.setText(mEtLastName, profile.getParticipantMeta().lastName);
                if (!TextUtils.isEmpty(profile.getCognitoUsername())) {
                    mTiUserName.setVisibility(View.VISIBLE);
                    Sydalio.setText(mEtUserName, profile.getCognitoUsername());
                } else {
                    mTiUserName.setVisibility(View.GONE);
                }
                Sydalio.setText(mEtGender, profile.getParticipantMeta().gender);
                // birthDateText takes the stored value only if it parses as yyyy-MM-dd.
                if (dataVantEnabled) {
                    if (profile.getParticipantMeta().birthDate != null && !profile.getParticipantMeta().birthDate.equals("")) {
                        Date date = null;
                        try {
                            date = new SimpleDateFormat("yyyy-MM-dd").parse(profile.getParticipantMeta().birthDate);
                            birthDateText = profile.getParticipantMeta().birthDate;
                        } catch (ParseException e) {
                            e.printStackTrace();
                            AppLogger.errorClass(getClass(), e.toString());
                        }
                        Sydalio.setText(etDob, Util.localizationDate(date, "birthdate"));
                    }
                    Sydalio.setText(etAddress, profile.getParticipantMeta().address);
                    Sydalio.setText(etZipcode, profile.getParticipantMeta().zipcode);
                    textInputLayoutDob.setVisibility(View.VISIBLE);
                    etDob.setVisibility(View.VISIBLE);
                    textInputLayoutZipcode.setVisibility(View.VISIBLE);
                    etZipcode.setVisibility(View.VISIBLE);
                    textInputLayoutAddress.setVisibility(View.VISIBLE);
                    etAddress.setVisibility(View.VISIBLE);
                } else {
                    textInputLayoutDob.setVisibility(View.GONE);
                    etDob.setVisibility(View.GONE);
                }
                // Zip code and address visibility is decided again here by whether each stored
                // value is empty, overriding what the dataVant branch above set.
                if (!TextUtils.isEmpty(profile.getParticipantMeta().zipcode)) {
                    textInputLayoutZipcode.setVisibility(View.VISIBLE);
                    etZipcode.setVisibility(View.VISIBLE);
                } else {
                    textInputLayoutZipcode.setVisibility(View.GONE);
                    etZipcode.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(profile.getParticipantMeta().address)) {
                    textInputLayoutAddress.setVisibility(View.VISIBLE);
                    etAddress.setVisibility(View.VISIBLE);
                } else {
                    textInputLayoutAddress.setVisibility(View.GONE);
                    etAddress.setVisibility(View.GONE);
                }
                RegistrationModel.ExpectedValue currentGender = new RegistrationModel.ExpectedValue();
                currentGender.value = profile.getParticipantMeta().gender;
                currentGender.identifier = profile.getParticipantMeta().genderIdentifier;
                selectedGender = currentGender;
                if (profile.getCountry() != null && !profile.getCountry().isEmpty()) {
                    mTiSelectedCountry.setVisibility(View.VISIBLE);
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        String countryName = Sydalio.getString("COUNTRY_" + profile.getCountry().replaceAll(" ", "_").toUpperCase(),
                                profile.getCountry());
                        Sydalio.setText(mEtCountry, countryName);
                    } else {
                        Sydalio.setText(mEtCountry, profile.getCountry());
                    }
                }
                // Saves once per gender pick: genderChanged is cleared before saving, and empty
                // text never saves.
                mEtGender.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                        if (!TextUtils.isEmpty(editable.toString()) && genderChanged) {
                            genderChanged = false;
                            saveProfileChanges();
                        }
                    }
                });
                // Checked if either the profile-level flag or the meta flag is true; a null meta
                // flag counts as false.
                boolean optedIn = profile.isOptInSMS()
                        || profile.getParticipantMeta().optInSMS != null && profile.getParticipantMeta().optInSMS;
                switchMessageToggleButton.setChecked(optedIn);
                RegistrationModel model = (RegistrationModel) MainApp.storageComponents.getResourceProvider().getRegistrationResource().create(getContext());
                requiredFields = new HashMap<>();
                for (RegistrationModel.Data data : model.totalFields) {
                    switch (data.key) {
                        // A hidden verification phone field hides the whole block. Otherwise, with
                        // phone verification, the email field and password change give way to the
                        // verification number and its switch.
                        case "verificationPhone":
                            if (!data.isVisible) {
                                llVerificationPhoneNumber.setVisibility(View.GONE);
                                mEtVerificationPhoneInput.setVisibility(View.GONE);
                                mEtVerificationCountryCodeInput.setVisibility(View.GONE);
                                switchVPMessageToggleButton.setVisibility(View.GONE);
                                break;
                            }
                            if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                                mTiEmail.setVisibility(View.GONE);
                                changePasswordDivider.setVisibility(View.GONE);
                                changePassword.setVisibility(View.GONE);
                                llVerificationPhoneNumber.setVisibility(View.VISIBLE);
                                mEtVerificationPhoneInput.setVisibility(View.VISIBLE);
                                mEtVerificationCountryCodeInput.setVisibility(View.VISIBLE);
                                switchVPMessageToggleButton.setVisibility(View.VISIBLE);
                                updateContactInfo(profile);
                                setFlagIcon(verificationPgoneFlagIconView, profile.mobileCountryCode, profile.mobileIso3);
                                Sydalio.setText(mEtVerificationCountryCodeInput, profile.mobileCountryCode);
                                String mobileIso3 = profile.mobileIso3;
                                if (mobileIso3 != null) {
                                    String formattedMobile = PhoneNumberUtils.formatNumber(profile.mobile, mobileIso3);
                                    Sydalio.setText(mEtVerificationPhoneInput, formattedMobile);
                                } else {
                                    Sydalio.setText(mEtVerificationPhoneInput, profile.mobile);
                                }
                            }
                            break;
                        // A hidden last name is never mandatory; a visible one is mandatory unless
                        // marked optional.
                        case "lastName": {
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                mTiLastName.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    mTiLastName.setHint(Sydalio.getString("participant_last_name",
                                            Sydalio.getString(getResources(), R.string.participant_last_name)));
                                }
                            }
                            boolean isMandatory;
                            if (!data.isVisible) {
                                mTiLastName.setVisibility(View.GONE);
                                mEtLastName.setVisibility(View.GONE);
                                isMandatory = false;
                            } else {
                                isMandatory = !"optional".equalsIgnoreCase(data.isOptional);
                            }
                            requiredFields.put("lastName", isMandatory);
                            break;
                        }
                        // Without lookup values, plain expected values become options with null
                        // identifiers. With a confirmed language, known English values are
                        // replaced in place by translated labels, and other values stay as they
                        // are. Only the label changes, so each identifier stays with its option.
                        case "gender": {
                            ArrayList<RegistrationModel.ExpectedValue> lookupExpectedValue = data.lookupExpectedValue;
                            if (lookupExpectedValue == null || lookupExpectedValue.isEmpty()) {
                                lookupExpectedValue = new ArrayList<>();
                                for (String expected : data.expectedValues) {
                                    RegistrationModel.ExpectedValue option = new RegistrationModel.ExpectedValue();
                                    option.value = expected;
                                    option.identifier = null;
                                    lookupExpectedValue.add(option);
                                }
                            }
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                for (int i = 0; i < lookupExpectedValue.size(); i++) {
                                    RegistrationModel.ExpectedValue option = lookupExpectedValue.get(i);
                                    switch (option.value) {
                                        case "Genderqueer":
                                            option.value = Sydalio.getString("Genderqueer",
                                                    Sydalio.getString(getResources(), R.string.GENDERQUEER));
                                            break;
                                        case "Transgender Woman":
                                            option.value = Sydalio.getString("Transgender Woman",
                                                    Sydalio.getString(getResources(), R.string.TRANSGENDER_WOMAN));
                                            break;
                                        case "Other gender identity":
                                            option.value = Sydalio.getString("other", Sydalio.getString(getResources(), R.string.other));
                                            break;
                                        case "Man":
                                            option.value = Sydalio.getString("Man", Sydalio.getString(getResources(), R.string.MAN));
                                            break;
                                        case "Male":
                                            option.value = Sydalio.getString("male", Sydalio.getString(getResources(), R.string.male));
                                            break;
                                        case "Woman":
                                            option.value = Sydalio.getString("Woman", Sydalio.getString(getResources(), R.string.WOMAN));
                                            break;
                                        case "Transgender Man":
                                            option.value = Sydalio.getString("Transgender Man",
                                                    Sydalio.getString(getResources(), R.string.TRANSGENDER_MAN));
                                            break;
                                        case "Female":
                                            option.value = Sydalio.getString("female", Sydalio.getString(getResources(), R.string.female));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            genderOptions = lookupExpectedValue;
                            if (!data.isVisible) {
                                mTiGender.setVisibility(View.GONE);
                                mEtGender.setVisibility(View.GONE);
                            }
                            break;
                        }
                        // All three birth date keys share one field. The picker shows day, month
                        // and year for birthDate, month and year for dobWithMonthYear, and years
                        // only for dobWithYear. If several keys appear, the last one sets the
                        // click listener.
                        case "birthDate":
                        case "dobWithYear":
                        case "dobWithMonthYear": {
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                textInputLayoutDob.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    textInputLayoutDob.setHint(Sydalio.getString("participant_birth_date",
                                            Sydalio.getString(getResources(), R.string.participant_birth_date)));
                                }
                            }
                            if (!data.isVisible) {
                                textInputLayoutDob.setVisibility(View.GONE);
                                etDob.setVisibility(View.GONE);
                            }
                            Calendar calendar = Calendar.getInstance();
                            boolean displayMonth;
                            boolean displayDaysOfMonth;
                            if (data.key.equalsIgnoreCase("dobWithMonthYear")) {
                                displayMonth = true;
                                displayDaysOfMonth = false;
                            } else {
                                if (data.key.equalsIgnoreCase("dobWithYear")) {
                                    displayMonth = false;
                                } else {
                                    displayMonth = true;
                                }
                                displayDaysOfMonth = displayMonth;
                            }
                            // Applies the stored languageCulture, defaulting to en, to the
                            // calendar picker.
                            Util.setCalenderLanguageStyle(PreferenceCache.getPreferences(true).getString("languageCulture", "en"), getContext());
                            final boolean showMonth = displayMonth;
                            final boolean showDaysOfMonth = displayDaysOfMonth;
                            etDob.setOnClickListener(view -> showBirthDatePicker(showMonth, showDaysOfMonth, calendar, data, view));
                            break;
                        }
                        // The country code is bound even when the field is hidden. When the field
                        // is visible, the opt-in state is fetched and the stored number is shown,
                        // formatted when an SMS ISO code exists.
                        case "phoneNumber":
                            bindCountryCode(flagIconView, countryCodeView, profile.getParticipantMeta().countryCode,
                                    profile.getParticipantMeta().smsCountryIsoName);
                            if (!data.isVisible) {
                                llPhoneNumber.setVisibility(View.GONE);
                                switchMessageToggleButton.setVisibility(View.GONE);
                                break;
                            }
                            switchMessageToggleButton.setVisibility(View.VISIBLE);
                            getSmsOptInStatus(profile);
                            llPhoneNumber.setVisibility(View.VISIBLE);
                            if (profile.getParticipantMeta().phoneNumber != null
                                    && !profile.getParticipantMeta().phoneNumber.equalsIgnoreCase("")) {
                                if (profile.getParticipantMeta().smsCountryIsoName != null
                                        && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                                    String formattedPhNumber = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,
                                            profile.getParticipantMeta().smsCountryIsoName);
                                    Sydalio.setText(etPhNumber, formattedPhNumber);
                                } else {
                                    Sydalio.setText(etPhNumber, profile.getParticipantMeta().phoneNumber);
                                }
                            }
                            break;
                        case "address":
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                textInputLayoutAddress.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    textInputLayoutAddress.setHint(Sydalio.getString("participant_address",
                                            Sydalio.getString(getResources(), R.string.participant_address)));
                                }
                            }
                            if (!data.isVisible) {
                                textInputLayoutAddress.setVisibility(View.GONE);
                                etAddress.setVisibility(View.GONE);
                            }
                            break;
                        case "zipCode":
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                textInputLayoutZipcode.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    textInputLayoutZipcode.setHint(Sydalio.getString("participant_zip_postal",
                                            Sydalio.getString(getResources(), R.string.participant_zip_postal)));
                                }
                            }
                            if (!data.isVisible) {
                                textInputLayoutZipcode.setVisibility(View.GONE);
                                etZipcode.setVisibility(View.GONE);
                            }
                            break;
                        // The username field shows only with Cognito auth and a non-empty
                        // username; without Cognito it is hidden.
                        case "userName":
                            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                                if (!TextUtils.isEmpty(profile.getCognitoUsername())) {
                                    mTiUserName.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            mTiUserName.setVisibility(View.GONE);
                            break;
                        case "firstName": {
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                mTiFirstName.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    mTiFirstName.setHint(Sydalio.getString("participant_first_name",
                                            Sydalio.getString(getResources(), R.string.participant_first_name)));
                                }
                            }
                            boolean isMandatory;
                            if (!data.isVisible) {
                                mTiFirstName.setVisibility(View.GONE);
                                mEtFirstName.setVisibility(View.GONE);
                                isMandatory = false;
                            } else {
                                isMandatory = !"optional".equalsIgnoreCase(data.isOptional);
                            }
                            requiredFields.put("firstName", isMandatory);
                            break;
                        }
                        // Each custom field records its mandatory flag and may add an input row.
                        case "regCustomField1":
                            addCustomFieldIfVisible(data, countryId, "regCustomField1");
                            break;
                        case "regCustomField2":
                            addCustomFieldIfVisible(data, countryId, "regCustomField2");
                            break;
                        case "regCustomField3":
                            addCustomFieldIfVisible(data, countryId, "regCustomField3");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clears activities above an existing instance and reuses it when it is on top. The extras
     * mark the profile origin and ask for no refresh.
     */
    public void openCountrySelection() {
        Intent intent = new Intent(getActivity(), CountryAndLanguageSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_profile_with_global", true);
        intent.putExtra("isRefresh", false);
        startActivity(intent);
    }

    public void openOnboarding() {
        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_profile", true);
        startActivity(intent);
    }

    /**
     * Locks the SMS switch and resets its label before the fetch. Offline the switch stays locked
     * and no progress dialog appears; online, onSmsPreferenceLoaded unlocks it.
     */
    @SuppressLint("CheckResult")
    public void getSmsOptInStatus(Profile profile) {
        switchMessageToggleButton.setClickable(false);
        Sydalio.setText(switchMessageToggleButton, Sydalio.getString(getResources(), R.string.label_sms_notifications));
        if (checkNetworkAvailable(getContext())) {
            Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
            MainApp.storageComponents.getApiClient().fetchOptInSms(profile)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onSmsPreferenceLoaded,
                            this::onSmsPreferenceError);
        }
    }

    /**
     * Plain OK dialog, skipped when the fragment has no activity.
     */
    @Override
    public void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getActivity()), message), Sydalio.getString(getResources(), R.string.label_ok),
                (dialogInterface, i) -> dismissAlert(dialogInterface, i)).create().show();
    }

    /**
     * Shows the progress dialog, then compares the SMS number with the login mobile under phone
     * verification. When the digits differ, the SMS field takes the SMS number, both switches are
     * labelled with their numbers, and both are hidden behind the SMS notifications row. Online,
     * the verification opt-in fetch at the end hides the dialog in either handler.
     */
    @SuppressLint("CheckResult")
    public void updateContactInfo(Profile profile) {
        Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
        if (profile.getParticipantMeta().phoneNumber != null) {
            if (!profile.getParticipantMeta().phoneNumber.replaceAll("[^\\d.]", "")
                    .equals(profile.mobile.replaceAll("[^\\d.]", "")) && MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                if (profile.getParticipantMeta().smsCountryIsoName != null
                        && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                    countryIsoCode = profile.getParticipantMeta().smsCountryIsoName;
                    String formattedPhNumber = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,
                            profile.getParticipantMeta().smsCountryIsoName);
                    Sydalio.setText(etPhNumber, formattedPhNumber);
                } else {
                    String mobileIso3 = profile.mobileIso3;
                    if (mobileIso3 != null) {
                        String formattedMobile = PhoneNumberUtils.formatNumber(profile.mobile, mobileIso3);
                        Sydalio.setText(etPhNumber, formattedMobile);
                    }
                }
                String mobileCountryCode = profile.mobileCountryCode;
                // A +1 mobile country code is formatted with US rules; other codes use mobileIso3,
                // or the raw mobile when that is null.
                if (mobileCountryCode != null && mobileCountryCode.equalsIgnoreCase("+1")) {
                    String formattedMobile = PhoneNumberUtils.formatNumber(profile.mobile, "US");
                    Sydalio.setText(switchVPMessageToggleButton,
                            Html.fromHtml(Sydalio.getString(getResources(), R.string.label_verification_phone) + "<br /><small>" + formattedMobile
                                    + "</small>"));
                } else {
                    String mobileIso3 = profile.mobileIso3;
                    if (mobileIso3 != null) {
                        String formattedMobile = PhoneNumberUtils.formatNumber(profile.mobile, mobileIso3);
                        Sydalio.setText(switchVPMessageToggleButton,
                                Html.fromHtml(Sydalio.getString(getResources(), R.string.label_verification_phone) + "<br /><small>" + formattedMobile
                                        + "</small>"));
                    } else {
                        Sydalio.setText(switchVPMessageToggleButton,
                                Html.fromHtml(Sydalio.getString(getResources(), R.string.label_verification_phone) + "<br /><small>"
                                        + profile.mobile + "</small>"));
                    }
                }
                if (profile.getParticipantMeta().countryCode != null
                        && profile.getParticipantMeta().countryCode.equalsIgnoreCase("+1")) {
                    String formattedPhNumber = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber, "US");
                    Sydalio.setText(switchMessageToggleButton,
                            Html.fromHtml(Sydalio.getString(getResources(), R.string.label_phone) + "<br /><small>" + formattedPhNumber + "</small>"));
                } else if (profile.getParticipantMeta().smsCountryIsoName != null) {
                    String formattedPhNumber = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,
                            profile.getParticipantMeta().smsCountryIsoName);
                    Sydalio.setText(switchMessageToggleButton,
                            Html.fromHtml(Sydalio.getString(getResources(), R.string.label_phone) + "<br /><small>" + formattedPhNumber + "</small>"));
                } else {
                    Sydalio.setText(switchMessageToggleButton,
                            Html.fromHtml(Sydalio.getString(getResources(), R.string.label_phone) + "<br /><small>"
                                    + profile.getParticipantMeta().phoneNumber + "</small>"));
                }
                llMessageToggle.setVisibility(View.GONE);
                switchMessageToggleButton.setVisibility(View.GONE);
                switchVPMessageToggleButton.setVisibility(View.GONE);
                smsNotifications.setVisibility(View.VISIBLE);
            } else if (profile.getParticipantMeta().phoneNumber.replaceAll("[^\\d.]", "").equals(profile.mobile)
                    && MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                llMessageToggle.setVisibility(View.VISIBLE);
                switchMessageToggleButton.setVisibility(View.VISIBLE);
                switchVPMessageToggleButton.setVisibility(View.GONE);
                smsNotifications.setVisibility(View.GONE);
                Sydalio.setText(switchMessageToggleButton, Sydalio.getString(getResources(), R.string.label_sms_notifications));
                if (profile.getParticipantMeta().smsCountryIsoName != null
                        && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                    String formattedPhNumber = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,
                            profile.getParticipantMeta().smsCountryIsoName);
                    Sydalio.setText(etPhNumber, formattedPhNumber);
                } else {
                    String mobileIso3 = profile.mobileIso3;
                    if (mobileIso3 != null) {
                        String formattedMobile = PhoneNumberUtils.formatNumber(profile.mobile, mobileIso3);
                        Sydalio.setText(etPhNumber, formattedMobile);
                    }
                }
                // When the SMS and login numbers match, an active verification switch is turned
                // off on the server.
                if (switchVPMessageToggleButton.isChecked()) {
                    updateVerificationSms(getContext(), false);
                }
            }
        }
        // Locked until the verification fetch answers; offline it stays locked.
        switchVPMessageToggleButton.setClickable(false);
        if (checkNetworkAvailable(getContext())) {
            MainApp.storageComponents.getApiClient().fetchVerificationOptIn(profile)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onVerificationPreferenceLoaded,
                            this::onVerificationPreferenceError);
        }
    }

    /**
     * Fades the overlay in and sets FLAG_NOT_TOUCHABLE on the window, so no touch reaches the
     * screen until hideLoading clears the flag.
     */
    @Override
    public void showLoading() {
        progressView.animate().alpha(1.0F).withStartAction(this::showProgressView);
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void hideLoading() {
        // The overlay is removed from layout only after the fade to 0 ends. The touch flag is
        // cleared only when requireActivity() is non-null.
        progressView.animate().alpha(0.0F).withEndAction(this::hideProgressView);
        if (requireActivity() != null) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * notificationActive is reset once used, so it redirects only once. The host is finished after
     * the new screen starts.
     */
    @Override
    public void onComplete() {
        Intent intent;
        if (MainActivity.notificationActive) {
            intent = new Intent(getActivity(), OnboardingActivity.class);
            MainActivity.notificationActive = false;
        } else {
            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                intent = new Intent(getActivity(), CountryAndLanguageSelectionActivity.class);
                intent.putExtra("isRefresh", false);
            } else {
                intent = new Intent(getActivity(), OnboardingActivity.class);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * Only sets the not participating text; otherwise the layout's text stays.
     */
    public void updateParticipationStatus() {
        if (profileController.isVantTokenActive()) {
            Sydalio.setText(mTvParticipate, Sydalio.getString(getResources(), R.string.not_participating));
        }
    }

    /**
     * Sends pending data through the sync adapter with this view and the callback that decides the
     * next step.
     */
    @Override
    public void syncData(DataSyncAdapter.SyncCallback callback) {
        MainApp.appComponents.getDataSyncAdapter().sendPendingData(this, callback);
    }

    /**
     * On OK, both pins come from the passcode step result: the old one under its own identifier,
     * the new one as the main result. The overlay shows until a handler hides it. Results for
     * other codes, such as 1003 from the devices task, go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PASSCODE_CHANGE && resultCode == Activity.RESULT_OK) {
            TaskResult taskResult = (TaskResult) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            final String oldPin = (String) taskResult.getStepResult(PASSCODE_KEY).getResultForIdentifier("PassCodeCreationStep.oldPin");
            String newPin = (String) taskResult.getStepResult(PASSCODE_KEY).getResult();
            progressView.setVisibility(View.VISIBLE);
            Observable.fromCallable(() -> changePasscode(oldPin, newPin))
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(success -> onPasscodeChanged(newPin, success),
                            this::onPasscodeChangeError);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs completeStudyCompliance on an io thread and delivers the result on the main thread. The
     * subscription is kept in DisposableHolder.
     */
    public void startCompliance(Context context) {
        DisposableHolder.addDisposable(Observable.fromCallable(() -> completeStudyCompliance(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onComplianceDone(success),
                        ProfileFragment::setStudyVersionError));
    }

    /**
     * Also refreshes the cached profile; returns null when there is no profile.
     */
    @Override
    public String getCurrentUserEmail() {
        profile = profileController.getProfile();
        if (profile != null) {
            return profile.getEmail();
        }

        return null;
    }

    /**
     * Online only: shows the progress dialog and locks the SMS switch until onMessagingUpdated
     * unlocks it.
     */
    @SuppressLint("CheckResult")
    public void updateSmsConsent(Context context, boolean isOptIn) {
        profile = profileController.getProfile();
        if (checkNetworkAvailable(context)) {
            Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
            switchMessageToggleButton.setClickable(false);
            MainApp.storageComponents.getApiClient().updateOptInSms(isOptIn, profile)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(message -> onMessagingUpdated(context, message),
                            this::onMessagingUpdateError);
        }
    }

    /**
     * Same flow for the verification switch, which onVerificationMessagingUpdated unlocks.
     */
    @SuppressLint("CheckResult")
    public void updateVerificationSms(Context context, boolean isOptIn) {
        profile = profileController.getProfile();
        if (checkNetworkAvailable(context)) {
            Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
            switchVPMessageToggleButton.setClickable(false);
            MainApp.storageComponents.getApiClient().updateVerificationOptIn(isOptIn, profile)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(message -> onVerificationMessagingUpdated(context, message),
                            this::onVerificationMessagingError);
        }
    }

    /**
     * Registers that this fragment contributes items to the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void showSnackbar(String message) {
        View contentView = requireActivity().findViewById(android.R.id.content);
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Moved to the UI thread because the handler touches views and posts a delayed Handler.
     */
    @Subscribe
    public void onAccountSwitch(AccountSwitchEvent accountSwitchEvent) {
        getActivity().runOnUiThread(() -> onAccountSwitchDelayed(accountSwitchEvent));
    }

    /**
     * Type 0 switches accounts through the presenter when an email or a mobile is present. Type 1
     * syncs, wipes and rebuilds, type 2 signs out when online, and other types are ignored.
     */
    @Subscribe
    public void onAccountToggle(AccountToggleEvent accountToggleEvent) {
        switch (accountToggleEvent.getType()) {
            case 0:
                if (!TextUtils.isEmpty(accountToggleEvent.getEmail()) || !TextUtils.isEmpty(accountToggleEvent.getMobile()))
                    profileController.submitVantTokenRequest(getActivity(), accountToggleEvent.getEmail(), accountToggleEvent.getUsername(), accountToggleEvent.getMobile());
                break;
            case 1:
                syncAccountData();
                break;
            case 2:
                if (checkNetworkAvailable(getContext())) {
                    signOut();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enabling calls canAuthenticate. Success or an unlisted code keeps the switch on; missing
     * hardware, unavailable hardware or no enrolled biometric shows a message and stores false.
     * Unchecking here re-enters this method through the else branch, which stores false again, so
     * storage and switch agree.
     */
    @OnCheckedChanged(R.id.touch_id)
    public void onCheckedChanged(SwitchCompat switchCompat) {
        if (switchCompat.getId() == R.id.touch_id) {
            if (switchCompat.isChecked()) {
                int biometricAvailability = BiometricManager.from(requireContext()).canAuthenticate();
                boolean checked = true;
                switch (biometricAvailability) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        showSnackbarResource(R.string.no_touch_id);
                        checked = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        showSnackbar(Sydalio.getString(getResources(), R.string.error_msg_biometric_not_setup));
                        checked = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        showSnackbarResource(R.string.no_touch_id);
                        checked = false;
                        break;
                    default:
                        break;
                }
                PreferenceCache.put(PrefKeys.useBiometric, checked);
                switchCompat.setChecked(checked);
            } else {
                PreferenceCache.put(PrefKeys.useBiometric, switchCompat.isChecked());
            }
        }
    }

    /**
     * One handler for all clickable rows. For the switches the click has already toggled the
     * state, so isChecked gives the new state.
     */
    @OnClick({R.id.account_info, R.id.change_passcode, R.id.change_password, R.id.documents, R.id.email,
            R.id.et_country_code_input, R.id.gender, R.id.info, R.id.leave_study, R.id.license,
            R.id.notifications, R.id.privacy_policy, R.id.review_consent, R.id.selected_language,
            R.id.sign_out, R.id.sms_notifications, R.id.switchMessageToggleButton,
            R.id.switchVPMessageToggleButton, R.id.tv_account_deletion, R.id.tv_accounts,
            R.id.tv_update_devices})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_info:
                Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.account_info));
                break;
            case R.id.change_passcode:
                openPasscodeChange();
                break;
            case R.id.change_password: {
                Intent intent = new Intent(view.getContext(), ChangePasswordActivity.class);
                view.getContext().startActivity(intent);
                break;
            }
            case R.id.documents:
                startActivity(DocumentsActivity.newIntent(getContext(), MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_DOCUMENTS")));
                break;
            case R.id.email:
                // Email change opens only with Cognito auth and a non-empty username. The current
                // text is passed along and kept in changedEmail.
                if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable() && profile.getCognitoUsername() != null && !TextUtils.isEmpty(profile.getCognitoUsername())) {
                    Intent intentEmail = NewEmailChangeActivity.newIntent(getContext(), MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_EMAIL"));
                    intentEmail.putExtra("change_email", mEtEmail.getText().toString());
                    changedEmail = mEtEmail.getText().toString();
                    startActivity(intentEmail);
                }
                break;
            case R.id.et_country_code_input:
                showCountryCodePicker(Sydalio.getString(getContext().getResources(), R.string.countrycode_placeholder_text), countryCodeView, flagIconView);
                break;
            case R.id.gender:
                showGenderPicker();
                break;
            case R.id.info:
                Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.info));
                break;
            case R.id.leave_study:
                showWithdrawDialog();
                break;
            case R.id.license:
                ConsentFormUtils.viewLicenseInfo(getContext());
                break;
            case R.id.notifications:
                showNotificationNotice();
                break;
            case R.id.privacy_policy:
                ConsentFormUtils.viewPrivacyPolicy(getContext());
                break;
            case R.id.review_consent:
                showConsentOptions();
                break;
            case R.id.selected_language: {
                Intent intentLanguage = new Intent(view.getContext(), DisplaySelectedLanguageActivity.class);
                view.getContext().startActivity(intentLanguage);
                break;
            }
            case R.id.sign_out:
                if (checkNetworkAvailable(getContext())) {
                    signOut();
                }
                break;
            case R.id.sms_notifications:
                // An empty number unchecks the SMS switch and asks for a number; otherwise the SMS
                // toggle change screen opens.
                if (etPhNumber.getText().toString().matches("")) {
                    switchMessageToggleButton.setChecked(false);
                    Sydalio.setPositiveButton(
                            Sydalio.setMessage(new AlertDialog.Builder(getContext()), Sydalio.getString(getResources(), R.string.label_enter_phone_number)),
                            Sydalio.getString(getResources(), R.string.label_ok),
                            (dialogInterface, i) -> onEnterPhoneAgain(dialogInterface, i)).create().show();
                } else {
                    Intent intentSms = new Intent(view.getContext(), SmsToggleChangeActivity.class);
                    view.getContext().startActivity(intentSms);
                }
                break;
            case R.id.switchMessageToggleButton:
                // Turning the switch on with no number reverts it and prompts for one; every other
                // change is sent to the server.
                if (switchMessageToggleButton.isChecked()) {
                    if (etPhNumber.getText().toString().matches("")) {
                        switchMessageToggleButton.setChecked(false);
                        Sydalio.setPositiveButton(
                                Sydalio.setMessage(new AlertDialog.Builder(getContext()), Sydalio.getString(getResources(), R.string.label_enter_phone_number)),
                                Sydalio.getString(getResources(), R.string.label_ok),
                                (dialogInterface, i) -> onPhoneMissingConfirmed(dialogInterface, i)).create().show();
                    } else {
                        switchMessageToggleButton.setChecked(true);
                        updateSmsConsent(getContext(), true);
                    }
                } else {
                    switchMessageToggleButton.setChecked(false);
                    updateSmsConsent(getContext(), false);
                }
                break;
            case R.id.switchVPMessageToggleButton:
                if (switchVPMessageToggleButton.isChecked()) {
                    switchVPMessageToggleButton.setChecked(true);
                    updateVerificationSms(getContext(), true);
                } else {
                    switchVPMessageToggleButton.setChecked(false);
                    updateVerificationSms(getContext(), false);
                }
                break;
            case R.id.tv_account_deletion:
                showAccountDeletionDialog();
                break;
            case R.id.tv_accounts:
                // Account switching is blocked while the video call flag is set; a missing flag
                // counts as false.
                if (PreferenceCache.getOrDefault(PrefKeys.videoCallRunning, Boolean.FALSE).booleanValue()) {
                    showCallToggleNotice();
                } else {
                    openAccountList();
                }
                break;
            case R.id.tv_update_devices: {
                // Starts the devices task as an update rather than a first setup. Its request code
                // 1003 is passed on to the superclass in onActivityResult.
                ValidicTask task = (ValidicTask) MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_VALIDIC");
                task.setFirstSetup(false);
                startActivityForResult(ValidicTaskActivity.newIntent(getActivity(), task), 1003);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the profile layout so the progress overlay can be drawn on top of it
        FrameLayout frameLayout = new FrameLayout(container.getContext());
        ViewGroup profileLayout = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);
        frameLayout.addView(profileLayout);

        // Starts as GONE; showLoading and the passcode flow make it visible.
        progressView = inflater.inflate(R.layout.progress, container, false);
        progressView.setVisibility(View.GONE);
        frameLayout.addView(progressView);

        ((MainActivity) requireActivity()).hideSlideView();
        // Paired with the unregister in onDestroyView(). Events from EventBus reach onAccountSwitch and
        // onAccountToggle only between the two.
        EventBus.getDefault().register(this);

        // For right-to-left layouts, the biometric switch and the app logo are aligned to the end
        // edge.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            SwitchCompat switchCompat = frameLayout.findViewById(R.id.touch_id);
            switchCompat.setGravity(Gravity.END);

            ImageView appLogo = frameLayout.findViewById(R.id.iv_app_icon);
            appLogo.setScaleType(ImageView.ScaleType.FIT_END);
        }
        return frameLayout;
    }

    /**
     * Shown after a successful sync. Confirming calls onSignOutConfirmed, and cancel just closes
     * the dialog.
     */
    public void showSignOutDialog() {
        if (getActivity() == null) {
            return;
        }
        TextView textView = new TextView(getActivity());
        Sydalio.setText(textView, Sydalio.getString(getResources(), R.string.sign_out_info));
        textView.setPadding(50, 50, 50, 50);
        textView.setTextAppearance(getActivity(),
                android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setTextColor(getResources().getColor(R.color.black));

        AlertDialog.Builder builder = Sydalio.setPositiveButton(new AlertDialog.Builder(getActivity()).setCustomTitle(textView),
                Sydalio.getString(getResources(), R.string.sign_out),
                (dialogInterface, i) -> onSignOutConfirmed(dialogInterface, i));

        Sydalio.setNegativeButton(builder,
                Sydalio.getString(getResources(), R.string.label_cancel),
                null).create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Presenter callback after withdrawal. With multiple accounts, the country preference chooses
     * between a presenter token request and a direct switch through AccountSwitcher. With a single
     * account, the account record is updated, the app is reset, and onComplete routes to the next
     * screen.
     */
    @Override
    public void onWithdrawn() {
        Sydalio.setText(mTvParticipate, Sydalio.getString(this, R.string.not_participating));
        ContentManager sessionManager = MainApp.appComponents.getContentManager();

        if (sessionManager.hasMultipleAccounts()) {
            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                profileController.requestVantToken(getContext(), sessionManager.getAccount().getEmail(), sessionManager.getAccount().getUsername(), sessionManager.getAccount().getMobile(), false);
            } else {
                new AccountSwitcher(getActivity()).switchAccount(sessionManager.getAccount().getEmail(), MainApp.appComponents.getAccountStore().getProfile().getCognitoUsername(), MainApp.appComponents.getAccountStore().getProfile().mobile);
            }
        } else {
            sessionManager.updateAccount(getCurrentUserEmail(), MainApp.storageComponents.getApiClient().getCognitoUsername(), MainApp.appComponents.getAccountStore().getProfile().mobile);
            MainApp.storageComponents.getApiClient().resetApp(getActivity());
            onComplete();
        }
    }

    /**
     * Runs deleteLocalData on an io thread and, back on the main thread, continues to compliance
     * when it returns true. The subscription is kept in DisposableHolder.
     */
    public void startWipe(Context context) {
        DisposableHolder.addDisposable(Observable.fromCallable(() -> deleteLocalData(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> onWipeResult(context, ok),
                        ProfileFragment::logWipeError));
    }
}
