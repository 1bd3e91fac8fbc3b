/*
 * Sign-in screen that takes an email or user name plus a password, and asks a presenter to check
 * them. Text watchers restyle and enable the Next button as input changes. Next stores the trimmed
 * email and password in preferences, then calls checkUsername when isCognitoAuthEnable is true and
 * forgotUsername otherwise. The presenter reports back through the SignUpView2 methods, which show
 * dialogs leading to a language change, country selection or another login attempt. As a
 * StudyManager.DataHost, the activity holds the SessionInfo model and passes it back to the
 * presenter in onDataUpdated.
 */
package com.thread.TURBO.IRBScreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.login.SignInPresenterImpl;
import com.thread.TURBO.login.SignInStep;
import com.thread.TURBO.login.SignUpPresenter;
import com.thread.TURBO.login.SignUpView2;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.MainActivity;

import app.study2.StudyManager;

import app.ui.adapter.SimpleTextWatcher;

import app.session.PreferenceCache;

import applogger.AppLogger;

import app.auth.AuthManager;

import org.greenrobot.eventbus.EventBus;

import app.events.MessageEvent;

import java.util.Locale;

import org.talberia.backbone.ui.PinCodeActivity;

public class SignInForIRBDocumentActivity extends AppCompatActivity implements SignUpView2, StudyManager.DataHost {

    /**
     * These bound views are also looked up with findViewById in onCreate, so they are set even
     * without the binding class.
     */
    @BindView(R.id.bt_next)
    Button mBTNext;
    @BindView(R.id.et_email)
    EditText mETEmail;
    @BindView(R.id.tv_forgotpswd)
    TextView mTVForgotPassword;
    @BindView(R.id.et_pswd)
    EditText mETPassword;

    /**
     * userNameEdit and both layouts are set only in onCreate; userNameEdit is read by
     * updateNextButtonState and every login path, even when its layout is hidden.
     */
    EditText userNameEdit;
    @BindView(R.id.progress)
    View progress;
    private SignUpPresenter presenter;
    TextInputLayout userNameLayout;
    TextInputLayout emailLayout;

    /**
     * Set to this in onCreate; each dialog method returns early while it is still null.
     */
    Context context;
    /**
     * Becomes true once the user-name field holds text and stays true if the field is later
     * cleared.
     */
    private boolean userNameChanged = false;
    /**
     * onMessageConfirmed and onCancelClicked treat a null step the same as a step that is not the
     * last.
     */
    private SignInStep signInStep;
    private SessionInfo sessionInfo;


    @Override
    public void showLoading() {
    }

    public void setDataModel(Object data) {
        // Casts without checking, so a model that is not a SessionInfo throws ClassCastException.
        sessionInfo = ((SessionInfo) data);
    }

    @Override
    public boolean isLanguageChanged() {
        return MainApp.appComponents.getContentManager().isLanguageChanged();
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void showPhoneNumber(String text) {
        if (context == null) {
            return;
        }
        // Message is parsed as HTML; the positive button opens country selection and the negative
        // button only dismisses.
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), Html.fromHtml(text)), Sydalio.getString(getResources(), R.string.change_country_btn_text), (dialog, which) -> onChangeCountryClicked(dialog, which)), Sydalio.getString(getResources(), R.string.try_again), (dialog, which) -> SignInForIRBDocumentActivity.dismissAlert(dialog, which)).create().show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the wrapped context is in place for every
        // later resource lookup.
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    public void showEmailError(String msg) {
        // Stops a visible progress overlay first, so the error dialog is not shown over a running
        // spinner.
        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            hideLoading();
        }
        if (context == null) {
            return;
        }
        // OK dismisses the dialog and, only on the last sign-in step, posts the message as a
        // MessageEvent.
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), msg), Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> onMessageConfirmed(msg, dialog, which)).create().show();
    }

    @Override
    public void showProgress() {
        // withStartAction makes the overlay visible at alpha 0 just before it fades to 1.
        progress.animate().alpha(1f).withStartAction(this::showProgressOverlay);
    }

    @Override
    public void hideLoading() {
        // The view is set GONE only when the fade to 0 ends, so it stays visible while fading.
        progress.animate().alpha(0f).withEndAction(this::hideProgressOverlay);
    }

    @Override
    public Object getDataModel() {
        return sessionInfo;
    }

    @Override
    public void showLanguageList() {

        // Static flag on the presenter; when set, the screen moves to MainActivity and finishes,
        // so Back does not return here.
        if (SignInPresenterImpl.participantSignInFailed) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void showCountryCode(String country_code) {
        if (context == null) {
            return;
        }
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), country_code), Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> SignInForIRBDocumentActivity.dismissDialog(dialog, which)).create().show();
    }

    @Override
    public void setLanguage(String msg, LanguageCountryModel.LanguagesBean languagesBean) {
        if (context == null) {
            return;
        }
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), Html.fromHtml(msg)), Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> applyLanguage(languagesBean, dialog, which)).create().show();
    }

    private void applyLanguage(LanguageCountryModel.LanguagesBean languagesBean, DialogInterface dialog, int which) {
        // Saves the language first, then applies it to the default locale, the resources and
        // Sydalio. Once Sydalio.update reports back, performLogin retries the login with the
        // current field contents. The dialog is dismissed right after the update is requested.
        saveLanguagePreferences(languagesBean);
        setLocale(languagesBean.languageCulture);
        Sydalio.setLanguage(languagesBean.languageCulture);
        PinCodeActivity.module_language = languagesBean.languageCulture;
        Sydalio.update(value -> performLogin(value));
        dialog.dismiss();
    }
    private void onMessageConfirmed(String text, DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null signInStep posts nothing.
        if (this.signInStep != null && this.signInStep.isLastStep()) {
            postMessageEvent(text);
        }
    }

    private void showProgressOverlay() {
        progress.setVisibility(View.VISIBLE);
        // Alpha starts at 0 so the fade-in in showProgress begins from transparent.
        progress.setAlpha(0f);
    }

    private void openCountrySelection() {
        Intent intent = new Intent(context, CountryAndLanguageSelectionActivity.class);
        intent.putExtra("isRefresh", false);
        context.startActivity(intent);

    }

    private void postMessageEvent(String message) {
        EventBus.getDefault().post(new MessageEvent(message));
    }

    private void saveLanguagePreferences(LanguageCountryModel.LanguagesBean languagesBean) {
        PinCodeActivity.module_language = languagesBean.languageCulture;
        // Each value is written with its own edit and apply; the culture is stored under both
        // languageCulture and languageCultureFull.
        PreferenceCache.getPreferences(true).edit().putString("languageId", languagesBean.languageId).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageName", languagesBean.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languagesBean.languageName).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", languagesBean.languageCulture).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languagesBean.languageCulture).apply();
    }

    private void updateNextButtonState() {

        // Next is enabled when the presenter accepts the email, or when the user name is non-blank
        // and the password field passes isValidPhone. For example, a valid email enables Next
        // whatever the other fields hold.
        if (presenter.isValidEmailAddress(mETEmail.getText().toString()) || (presenter.isNotBlank(userNameEdit.getText().toString()) && presenter.isValidPhone(mETPassword.getText().toString()))) {
            mBTNext.setBackground(ContextCompat.getDrawable(context, R.drawable.invitation_buttons_active));
            mBTNext.setTextColor(ContextCompat.getColor(context, R.color.white));
            mBTNext.setEnabled(true);
        } else {
            mBTNext.setBackground(ContextCompat.getDrawable(context, R.drawable.invitation_buttons_inactive));
            mBTNext.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
            mBTNext.setEnabled(false);
        }
    }

    private void onChangeCountryClicked(DialogInterface dialog, int which) {
        openCountrySelection();
        dialog.dismiss();
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void confirmLogin(DialogInterface dialog, int which) {
        // Cognito path sends the lowercased, trimmed user name with the trimmed password; the
        // other path sends the trimmed email and password.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            presenter.checkUsername(userNameEdit.getText().toString().trim().toLowerCase(), mETPassword.getText().toString().trim());
        } else {
            presenter.forgotUsername(mETEmail.getText().toString().trim(), mETPassword.getText().toString().trim());
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void performLogin(boolean value) {
        // The boolean passed in by Sydalio.update is not read; the branch matches onNextClicked
        // without the preference writes.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            presenter.checkUsername(userNameEdit.getText().toString().trim().toLowerCase(), mETPassword.getText().toString().trim());
        } else {
            presenter.forgotUsername(mETEmail.getText().toString().trim(), mETPassword.getText().toString().trim());
        }
    }

    private void hideProgressOverlay() {
        progress.setVisibility(View.GONE);
    }

    private final SimpleTextWatcher userNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The field's text is read instead of s; both hold the same content.
            super.onTextChanged(s, start, before, count);
            if (!userNameEdit.getText().toString().isEmpty()) {
                userNameChanged = true;
            }
            updateNextButtonState();
        }
    };

    private final SimpleTextWatcher fieldWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shared by the email and password fields, so editing either one re-checks the Next
            // button state.
            updateNextButtonState();
        }
    };


    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Finishes the activity only on the last sign-in step; otherwise the dialog just closes.
        if (signInStep != null && signInStep.isLastStep()) {
            finish();
        }
    }

    private String getEmailInput() {
        return MainApp.appComponents.getResourceManager().isReady() ? mETEmail.getText().toString().trim() : mETEmail.getText().toString().toLowerCase().trim();
    }

    private void onNextClicked(View v) {
        // Both values are stored before the request is made, so they remain saved even if the
        // login fails.
        PreferenceCache.getPreferences(true).edit().putString("IRB_LOGIN_EMAIL", mETEmail.getText().toString().trim()).apply();
        PreferenceCache.getPreferences(true).edit().putString("IRB_LOGIN_PASSWORD", mETPassword.getText().toString().trim()).apply();

        if(MainApp.storageComponents.getApiClient().isCognitoAuthEnable()){
            presenter.checkUsername(userNameEdit.getText().toString().trim().toLowerCase(), mETPassword.getText().toString().trim());
        } else {
            presenter.forgotUsername(mETEmail.getText().toString().trim(), mETPassword.getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_for_i_r_b_document);
        context = this;
        // The group name is lowercased, so "US" and "us" both select the US region, while "EU"
        // becomes "eu" and clears it.
        if(MainApp.storageComponents.getApiClient().isCognitoAuthEnable()){
            // The US region is used unless a different group name is stored
            String regionName = PreferenceCache.getPreferences(true).getString("groupName","").toLowerCase();
            AppLogger.info("SignInForIRB","regionName: "+regionName);
            if(TextUtils.isEmpty(regionName)){
                AuthManager.setUsRegion(getApplicationContext(), true);
            } else {
                if(regionName.equalsIgnoreCase("us")){
                    AuthManager.setUsRegion(getApplicationContext(), true);
                } else {
                    AuthManager.setUsRegion(getApplicationContext(), false);
                }
            }
        }
        mBTNext = findViewById(R.id.bt_next);
        mETEmail = findViewById(R.id.et_email);
        mETPassword = findViewById(R.id.et_pswd);
        mTVForgotPassword = findViewById(R.id.tv_forgotpswd);
        progress = findViewById(R.id.progress);
        userNameLayout = findViewById(R.id.input_layout_user_name_irb);
        emailLayout = findViewById(R.id.input_layout_email_irb);
        userNameEdit = findViewById(R.id.et_userName_irb);

        // setView must follow construction so the presenter's callbacks reach this activity.
        presenter = new SignInPresenterImpl(context);
        presenter.setView(this);

        // In Cognito mode the email field is hidden and Next starts disabled. In the other mode
        // Next keeps its layout style until the first text change.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            emailLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.VISIBLE);
            userNameEdit.addTextChangedListener(userNameWatcher);

            mBTNext.setBackground(ContextCompat.getDrawable(context, R.drawable.invitation_buttons_inactive));
            mBTNext.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
            mBTNext.setEnabled(false);
        }
        mETEmail.addTextChangedListener(fieldWatcher);
        mETPassword.addTextChangedListener(fieldWatcher);


        mBTNext.setOnClickListener(this::onNextClicked);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void submitLogin() {
        // Unlike the Next paths, the password is sent here without trimming.
        this.presenter.validateCredentials(getEmailInput(), this.mETPassword.getText().toString());
    }

    public void setLocale(String lang) {

        // Sets both the JVM default locale and a copy of the current resource configuration, so
        // strings loaded afterwards use the new language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration(this.context.getResources().getConfiguration());
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, this.context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDataUpdated() {
        // Passes on whatever setDataModel last stored, which is null if it was never called.
        AppLogger.info("INSTANCE_APP", "AppInitialized");
        ((SignInPresenterImpl) this.presenter).onSignInSucceeded(this.sessionInfo, getEmailInput());
    }

    @Override
    public void showPhone(String phoneNumber) {
        if (context == null) {
            return;
        }
        // Yes retries the login through confirmLogin; Cancel dismisses, and finishes the activity
        // on the last step.
        Sydalio.setNegativeButton(Sydalio.setPositiveButton((Sydalio.setMessage(new AlertDialog.Builder(context), phoneNumber)), Sydalio.getString(getResources(), R.string.yes), (dialog, which) -> confirmLogin(dialog, which)), Sydalio.getString(getResources(), R.string.label_cancel), (dialog, which) -> onCancelClicked(dialog, which)).create().show();
    }
}
