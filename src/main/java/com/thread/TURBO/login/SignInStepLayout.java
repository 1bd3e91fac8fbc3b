/*
 * Shows the sign-in form inside a step-based onboarding flow and turns the user's choices into
 * either presenter calls or a saved step result. initialize() must run first: it inflates the
 * form, binds the views, creates the presenter and picks between a username form (Cognito auth
 * enabled) and an email form. The view methods handed to the presenter through setView either show
 * dialogs or write routing flags into the shared stepResult and save it with callbacks.onSaveStep.
 * SignInTask.getStepAfterStep then reads those flags to choose the next step. setCallbacks must
 * have been called before any path that saves the step.
 */
package com.thread.TURBO.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.adapter.SimpleTextWatcher;

import applogger.AppLogger;

import app.auth.AuthManager;

import org.greenrobot.eventbus.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;

import app.events.MessageEvent;

import java.util.Locale;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import app.study2.StudyManager;

/**
 * As a StudyManager.DataHost it also receives onDataUpdated, which completes sign-in through the
 * presenter.
 */
public class SignInStepLayout extends RelativeLayout implements StepLayout, SignUpView2, View.OnClickListener, StudyManager.DataHost{
  @BindView(R.id.bt_next)
  Button mBTNext;

  @BindView(R.id.tv_forgotpswd)
  TextView mTVForgotPassword;

  @BindView(R.id.tv_sign_with_verification_phone)
  TextView mTVSignWithVerificationPhone;

  @BindView(R.id.et_email)
  EditText mETEmail;

  @BindView(R.id.et_pswd)
  EditText mETPassword;

  @BindView(R.id.progress)
  View progress;

  @BindView(R.id.input_layout_email)
  TextInputLayout mTiEmail;

  @BindView(R.id.input_layout_user_name)
  TextInputLayout mTiUserName;

  @BindView(R.id.et_userName)
  EditText mETUserName;

  @BindView(R.id.tv_forgotUsername)
  TextView mTVForgotUserName;

  /**
   * Created in initialize; every method that touches it assumes initialize has already run.
   */
  private SignUpPresenter presenter;

  /**
   * Set only through setDataModel and handed to onSignInSucceeded in onDataUpdated; it stays null
   * until setDataModel is called.
   */
  private SessionInfo sessionInfo;

  private Context context;

  SharedPreferences userInfoPrefs;

  /**
   * usernameEntered and passwordEntered turn true the first time their field holds text, and
   * nothing in this class sets them back to false.
   */
  private boolean usernameEntered = false;

  private boolean passwordEntered = false;

  /**
   * One result object is reused for every save, and values from earlier saves stay in it, so each
   * saving method also resets the flags it does not want.
   */
  private StepResult<Object> stepResult;

  // true for the email (non-Cognito) sign-in flow, false for the Cognito one
  public static boolean isLegacyLogin;

  /**
   * Attached to the username field in Cognito mode and, in every mode, to the email and password
   * fields; each change re-evaluates the Next button.
   */
  private final SimpleTextWatcher usernameWatcher = new SimpleTextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      super.onTextChanged(s, start, before, count);

      if (mETUserName.getText().toString().length() != 0) {
        usernameEntered = true;
      }

      updateNextButton();
    }
  };
  /**
   * Attached to the password field only in Cognito mode.
   */
  private final SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      super.onTextChanged(s, start, before, count);

      if (mETPassword.getText().toString().length() != 0) {
        passwordEntered = true;
      }

      updateNextButton();
    }
  };
  private SignInStep signInStep;
  private StepCallbacks callbacks;

  /**
   * All three constructors keep the context for opening activities and reading resources and open
   * the private "userInfoList" preferences; the views exist only after initialize inflates the
   * layout.
   */
  public SignInStepLayout(Context context) {
    super(context);
    this.context = context;
    userInfoPrefs = context.getSharedPreferences("userInfoList",
        Context.MODE_PRIVATE);
  }

  public SignInStepLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    userInfoPrefs = context.getSharedPreferences("userInfoList",
        Context.MODE_PRIVATE);
  }

  public SignInStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    userInfoPrefs = context.getSharedPreferences("userInfoList",
        Context.MODE_PRIVATE);
  }

  /**
   * toLowerCase(Locale.ROOT) does not depend on the default Locale, so a language switch through
   * setAppLocale does not change the folded email.
   */
  private String getETEmail() {
    if (MainApp.appComponents.getResourceManager().isReady()) {
      return mETEmail.getText().toString().trim();
    } else {
      return mETEmail.getText().toString().toLowerCase(Locale.ROOT).trim();
    }
  }

  @Override public boolean isBackEventConsumed() {
    // Reports action -1 with no result to the flow, then returns false so the back press is not
    // treated as consumed here.
    callbacks.onSaveStep(-1, signInStep, null);
    return false;
  }

  @Override public void initialize(Step step, StepResult result) {
    // The cast throws ClassCastException for any step that is not a SignInStep.
    signInStep = (SignInStep) step;
    // A null result means there are no earlier answers, so a fresh result is made; a non-null one
    // keeps earlier flags and the saved email.
    this.stepResult = result == null ? new StepResult<>(step) : result;

    // Inflating with attachToRoot true adds the form as this layout's child, and ButterKnife.bind
    // must follow so the @BindView fields are filled before any of them is used below.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_signin, this, true);
    ButterKnife.bind(this, view);

    this.presenter = new SignInPresenterImpl(getContext());
    presenter.setView(this);

    // Cognito mode swaps the email field for a username field and starts with Next disabled and
    // greyed until updateNextButton finds valid input.
    if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
      AuthManager.init(context, false);

      // With legacy auth also enabled, the hint tells the user that either a username or an email
      // is accepted.
      if (MainApp.storageComponents.getApiClient().isLegacyAuthEnable()) {
        mTiUserName.setHint(
            Sydalio.getString(getResources(), R.string.label_username_or_email));
      }

      mTiUserName.setVisibility(VISIBLE);
      mETUserName.setVisibility(VISIBLE);
      mTVForgotUserName.setVisibility(VISIBLE);

      mTiEmail.setVisibility(GONE);
      mETEmail.setVisibility(GONE);

      mETUserName.addTextChangedListener(usernameWatcher);
      mETPassword.addTextChangedListener(passwordWatcher);

      mTVForgotUserName.setOnClickListener(this);

      mBTNext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_inactive));
      mBTNext.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
      mBTNext.setEnabled(false);
    }

    // The phone-verification link shows only when phone verification is on and Cognito is off; a
    // null appComponents leaves it hidden.
    if (MainApp.appComponents != null
        && MainApp.appComponents.getResourceManager().isPhoneVerification()
        && !MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
      mTVSignWithVerificationPhone.setVisibility(VISIBLE);
    } else {
      mTVSignWithVerificationPhone.setVisibility(GONE);
    }

    mBTNext.setOnClickListener(this);
    mTVForgotPassword.setOnClickListener(this);
    mTVSignWithVerificationPhone.setOnClickListener(this);

    // Added in every mode, so typing in the email or password field re-evaluates Next outside
    // Cognito mode as well.
    mETEmail.addTextChangedListener(usernameWatcher);
    mETPassword.addTextChangedListener(usernameWatcher);

    // Coming back to this step with a saved "user_email" refills the email field from the earlier
    // answer.
    if (stepResult.getResultForIdentifier("user_email") != null) {
      Sydalio.setText(mETEmail,
          stepResult.getResultForIdentifier("user_email").toString());
    }

    // Touches are dropped while another visible window covers this view's window.
    setFilterTouchesWhenObscured(true);
  }

  private void updateNextButton() {
    // Next is enabled when the email is a valid address or the username is non-blank, and
    // presenter.isValidPhone accepts the password text; for example username "ann" with a password
    // that isValidPhone rejects leaves Next disabled.
    if ((presenter.isValidEmailAddress(getETEmail()) || presenter.isNotBlank(
        mETUserName.getText().toString()))
        && presenter.isValidPhone(mETPassword.getText().toString())) {
      mBTNext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_active));
      mBTNext.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      mBTNext.setEnabled(true);
    } else {
      mBTNext.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_inactive));
      mBTNext.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
      mBTNext.setEnabled(false);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_next:
        // Cognito mode sends the username trimmed and lower-cased with Locale.ROOT, so "  Ann "
        // becomes "ann".
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
          isLegacyLogin = false;
          presenter.registerAccount(
              mETUserName.getText().toString().trim().toLowerCase(Locale.ROOT),
              mETPassword.getText().toString(), isLegacyLogin);
          break;
        } else if (!PreferenceCache.<Boolean>get(
            PrefKeys.instanceAppInitialized).booleanValue()
            && MainApp.storageComponents
            .getApiClient().isInstanceAppEnable()) {
          // Reached only with Cognito off, the instance app enabled and not yet initialized; the
          // stored instanceAppInitialized value is unboxed, so it must not be null, and
          // isLegacyLogin keeps whatever value it last had.
          presenter.signIn(getETEmail(), mETPassword.getText().toString());
        } else {
          // Every other non-Cognito case marks the login as legacy and passes email and password
          // to sendPasswordReset, the same call loginWithEmail makes.
          isLegacyLogin = true;
          presenter.sendPasswordReset(getETEmail(), mETPassword.getText().toString(),
              isLegacyLogin);
          break;
        }
        break;
      // The remaining links each hand off to one presenter call: forgot password to clearForm,
      // forgot username to loadCountries, phone sign-in to cancelSignUp.
      case R.id.tv_forgotpswd:
        presenter.clearForm();
        break;
      case R.id.tv_forgotUsername:
        presenter.loadCountries();
        break;
      case R.id.tv_sign_with_verification_phone:
        presenter.cancelSignUp();
        break;
    }
  }

  @Override public void onDataUpdated() {
    // The cast assumes the presenter built in initialize, and sessionInfo is whatever setDataModel
    // last stored, possibly null.
    AppLogger.info("INSTANCE_APP", "AppInitialized");
    ((SignInPresenterImpl) presenter).onSignInSucceeded(sessionInfo, getETEmail());
  }

  @Override public void showCountryCode(String code) {
    // Without a context no dialog can be built, so the message is dropped.
    if (getContext() == null) {
      return;
    }
    Sydalio.setPositiveButton(
        Sydalio.setMessage(
            new AlertDialog.Builder(getContext())
            , code),
        Sydalio.getString(getResources(), R.string.label_ok),
        (dialog, which) -> dismissDialog(dialog, which))
        .create()
        .show();
  }

  @Override public void showEmailError(String error) {
    if (getContext() == null) {
      return;
    }
    // Pressing OK also forwards the error text on the EventBus when the step was launched from the
    // profile.
    Sydalio.setPositiveButton(
        Sydalio.setMessage(
            new AlertDialog.Builder(getContext())
            , error),
        Sydalio.getString(getResources(), R.string.label_ok),
        (dialog, which) -> dialogClicked(error, dialog, which))
        .create()
        .show();
  }

  @Override public void showEmptyState() {
    // getStepAfterStep unboxes resetpassword, RESET_PASSWORD_VERIFICATION_PHONE and
    // REQUEST_VERIFICATION_CODE_SIGN_IN before requestusername, so they are set false here: a null
    // would throw NullPointerException and a leftover true would take priority.
    stepResult.setResultForIdentifier("resetpassword", false);
    stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false);
    stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false);
    stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false);
    stepResult.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_GET_USERNAME", false);
    stepResult.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_SIGN_IN", false);
    stepResult.setResultForIdentifier("requestusername", true);
    // The raw, untrimmed email text becomes the argument of the RequestUsername step.
    stepResult.setResultForIdentifier("user_email", mETEmail.getText().toString());
    // Action 1 with the result saves the step, and with requestusername true SignInTask routes to
    // the RequestUsername step.
    callbacks.onSaveStep(1, signInStep, stepResult);
  }

  @Override public void showPhone(String countryCode) {

    if (getContext() == null) {
      return;
    }

    // Yes runs loginWithCredentials; Cancel dismisses and, when launched from the profile, posts
    // the country code on the EventBus.
    Sydalio.setNegativeButton(
        Sydalio.setPositiveButton(
            Sydalio.setMessage(
                new AlertDialog.Builder(getContext())
                , countryCode),
            Sydalio.getString(getResources(), R.string.yes)
            , (dialog, which) -> loginWithCredentials(dialog, which)
        )
        , Sydalio.getString(getResources(), R.string.label_cancel)
        , (dialog, which) -> onCancelClicked(countryCode, dialog, which)
    )
        .create().show();
  }

  private void dialogClicked(String error, DialogInterface dialog, int id) {
    dialog.dismiss();
    if (signInStep.isLaunchFromProfile()) {
      postMessage(error);
    }
  }

  /**
   * Serves showPhoneNumber's change-country button: country selection is opened first, then the
   * dialog is dismissed.
   */
  private void dialogClicked(DialogInterface dialog, int id) {
    openCountrySelection();
    dialog.dismiss();
  }

  private static void dismissDialog(DialogInterface dialog, int id) {
    dialog.dismiss();
  }

  @Override public void showLanguageList() {
    // With every routing flag false, getStepAfterStep goes to passcode creation when no PIN code
    // is stored and returns null when one is.
    this.stepResult.setResultForIdentifier("resetpassword", false);
    this.stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE",
        false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN",
        false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME",
        false);
    this.stepResult.setResultForIdentifier("requestusername", false);
    callbacks.onSaveStep(1, signInStep, this.stepResult);
  }
  @Override public void setLanguage(String selectedLanguage, LanguageCountryModel.LanguagesBean languageBean) {
    if (getContext() == null) {
      return;
    }
    // The message is rendered from HTML, and OK runs onLanguageSelected with the chosen language
    // bean.
    Sydalio.setPositiveButton(
        Sydalio.setMessage(
            new AlertDialog.Builder(getContext())
            ,Html.fromHtml(selectedLanguage)),
        Sydalio.getString(getResources(), R.string.label_ok),
        (dialog, which) -> onLanguageSelected(languageBean, dialog, which))
        .create()
        .show();
  }

  @Override
  public boolean isLanguageChanged() {
    return MainApp.appComponents.getContentManager().isLanguageChanged();
  }

  @Override public void showLoading() {
    this.stepResult.setResultForIdentifier("resetpassword", false);
    // Only REQUEST_VERIFICATION_CODE_SIGN_IN is true, so the next step becomes the
    // phone-verification step for signing in.
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", true);
    this.stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false);
    this.stepResult.setResultForIdentifier("requestusername", false);
    callbacks.onSaveStep(1, signInStep, this.stepResult);
  }

  @Override public void showProgress() {
    // The start action makes the view visible at alpha 0 before the fade to 1, so it appears from
    // transparent instead of jumping in.
    progress.animate().alpha(1).withStartAction(this::showProgressView);
  }

  private void showProgressView() {
    progress.setVisibility(VISIBLE);
    progress.setAlpha(0);
  }

  @Override public void hideLoading() {
    // GONE is set only in the end action, so the fade-out is seen before the view stops taking
    // space.
    progress.animate().alpha(0).withEndAction(this::hideProgressView);
  }

  private void hideProgressView() {
    progress.setVisibility(GONE);
  }

  private void postMessage(String msg) {
    // Subscribers to MessageEvent on the default EventBus receive the text.
    EventBus.getDefault().post(new MessageEvent(msg));
  }

  private void openCountrySelection() {
    Intent intent = new Intent(context, CountryAndLanguageSelectionActivity.class);
    intent.putExtra("isRefresh", false);
    context.startActivity(intent);
  }

  /**
   * Order matters. The language is saved, then the Locale and Sydalio language are switched, and
   * the login runs only in Sydalio.update's callback. The dialog closes right away without
   * waiting for that update.
   */
  private void onLanguageSelected(
      LanguageCountryModel.LanguagesBean selectedLanguageBMethod,
      DialogInterface dialog, int id) {
    saveLanguage(selectedLanguageBMethod);
    setAppLocale(selectedLanguageBMethod.languageCulture);

    Sydalio.setLanguage(
        selectedLanguageBMethod.languageCulture);
    PinCodeActivity.module_language = selectedLanguageBMethod.languageCulture;
    Sydalio.update(this::loginAfterCheck);
    dialog.dismiss();
  }

  public void setAppLocale(String localeCode) {
    // Example: "ar-EG" gives an Arabic locale with right-to-left layout direction, so views flip
    // after updateConfiguration; Locale.setDefault also changes later default-locale string
    // operations across the process.
    Locale locale = Locale.forLanguageTag(localeCode);
    Locale.setDefault(locale);
    Resources resources = context.getResources();
    // The configuration is copied first so the live one is changed only through
    // updateConfiguration.
    Configuration configuration = new Configuration(resources.getConfiguration());
    configuration.locale = locale;
    configuration.setLayoutDirection(locale);
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
  }

  private void saveLanguage(LanguageCountryModel.LanguagesBean languageBean) {
    PinCodeActivity.module_language = languageBean.languageCulture;
    // Each value is written with its own editor and apply; languageCulture is stored under both
    // "languageCulture" and "languageCultureFull".
    PreferenceCache.getPreferences(true).edit()
        .putString("languageId", languageBean.languageId)
        .apply();
    PreferenceCache.getPreferences(true).edit()
        .putString("languageName", languageBean.name)
        .apply();
    PreferenceCache.getPreferences(true).edit()
        .putString("languageDisplayName", languageBean.languageName)
        .apply();
    PreferenceCache.getPreferences(true).edit()
        .putString("languageCulture", languageBean.languageCulture)
        .apply();
    PreferenceCache.getPreferences(true).edit()
        .putString("languageCultureFull", languageBean.languageCulture)
        .apply();
  }

  @Override public void showPhoneNumber(String code) {
    if (getContext() == null) {
      return;
    }
    Sydalio.setNegativeButton(
        Sydalio.setPositiveButton(
            Sydalio.setMessage(
                new AlertDialog.Builder(getContext())
                ,Html.fromHtml(code)),
            Sydalio.getString(getResources(), R.string.change_country_btn_text)
            , (dialog, which) -> dialogClicked(dialog, which)
        )
        , Sydalio.getString(getResources(), R.string.rsb_cancel)
        , (dialog, which) -> dismissDialog(dialog, which)
    )
        .create().show();
  }

  @Override public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  @Override public Object getDataModel() {
    return sessionInfo;
  }

  public void setDataModel(Object dataModel) {
    this.sessionInfo = (SessionInfo) dataModel;
  }

  /**
   * Public form of the legacy call that Next makes outside Cognito and instance-app modes.
   */
  public void loginWithEmail() {
    isLegacyLogin = true;
    presenter.sendPasswordReset(getETEmail(),
        mETPassword.getText().toString(), isLegacyLogin);
  }

  @Override public View getLayout() {
    return this;
  }

  public void resetPasswordByPhone() {
    // RESET_PASSWORD_VERIFICATION_PHONE true routes to the phone reset-verification step, and
    // "user_email" takes the username field's text.
    this.stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", true);
    this.stepResult.setResultForIdentifier("requestusername", false);
    this.stepResult.setResultForIdentifier("resetpassword", false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false);
    this.stepResult.setResultForIdentifier("user_email", this.mETUserName.getText().toString());
    callbacks.onSaveStep(1, signInStep, this.stepResult);
  }

  public void resetPasswordByEmail() {
    this.stepResult.setResultForIdentifier("resetpassword", true);
    this.stepResult.setResultForIdentifier("requestusername", false);
    this.stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false);
    this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false);
    // The field read matches the one initialize shows: username in Cognito mode, email otherwise.
    if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
      this.stepResult.setResultForIdentifier("user_email", this.mETUserName.getText().toString());
    } else {
      this.stepResult.setResultForIdentifier("user_email", this.mETEmail.getText().toString());
    }
    callbacks.onSaveStep(1, signInStep, this.stepResult);
  }

  private void loginAfterCheck(boolean isUUIDAvailable) {
    // Runs from Sydalio.update's callback after a language change: Cognito sends the lower-cased
    // username to registerAccount, otherwise the email goes to verifyPhone as a legacy login.
    if (MainApp.storageComponents
        .getApiClient()
        .isCognitoAuthEnable()) {
      isLegacyLogin = false;
      presenter.registerAccount(
          mETUserName.getText().toString().trim().toLowerCase(Locale.ROOT),
          mETPassword.getText().toString(), isLegacyLogin);
    } else {
      isLegacyLogin = true;
      presenter.verifyPhone(getETEmail(), mETPassword.getText().toString(),
          isLegacyLogin);
    }
  }

  @Override
  public void hideKeyboard() {
    // Saves the step for a password reset: by phone when phone verification and Cognito are both
    // on, by email in every other case.
    if (MainApp.appComponents.getResourceManager().isPhoneVerification()
        && MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
      resetPasswordByPhone();
    } else {
      resetPasswordByEmail();
    }
  }

  private void loginWithCredentials(DialogInterface dialog, int id) {
    // isLegacyLogin is passed as last set elsewhere; the Cognito branch sends the username
    // untrimmed and in its typed case.
    if (MainApp.storageComponents
        .getApiClient()
        .isCognitoAuthEnable()) {
      presenter.verifyPhone(mETUserName.getText().toString(), mETPassword.getText().toString(),
          isLegacyLogin);
    } else {
      presenter.verifyPhone(getETEmail(), mETPassword.getText()
          .toString(), isLegacyLogin);
    }
  }

  private void onCancelClicked(String countryCode, DialogInterface dialog, int id) {
    dialog.dismiss();
    if (signInStep.isLaunchFromProfile()) {
      postMessage(countryCode);
    }
  }

}
