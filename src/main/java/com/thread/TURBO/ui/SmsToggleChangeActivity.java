/*
 * Shows two SMS opt-in switches, one for the participant phone and one for the verification phone,
 * and keeps them matched to the server. onCreate binds the views, creates an AccountPresenter as
 * profile manager, loads each setting through the API client with phone-number labels, and then
 * attaches change listeners. Every fetch and update shows a progress dialog and checks the network
 * first. The result handlers hide the dialog, make the switch clickable again, and show either a
 * confirmation alert or a server-problem snackbar. A switch stays unclickable while its update is
 * in flight. Most of the AccountView callbacks have empty bodies.
 */
package com.thread.TURBO.ui;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.google.android.material.snackbar.Snackbar;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.VerificationOptInSMSModel;
import com.thread.TURBO.utils.Util;

import app.base.BaseActivity;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

import app.presenter.AccountPresenter;
import app.presenter.AccountView;
import app.presenter.VantTokenManager;
import app.presenter.ViewHelper;

public class SmsToggleChangeActivity extends BaseActivity implements AccountView
{
    /**
     * Participant phone opt-in switch, bound by ButterKnife in onCreate.
     */
    @BindView(R.id.switchMessageToggleButton)
    SwitchCompat switchMessageToggleButton;

    /**
     * Verification phone opt-in switch, also bound in onCreate.
     */
    @BindView(R.id.switchVPMessageToggleButton)
    SwitchCompat switchVPMessageToggleButton;

    /**
     * Holds the AccountPresenter, with this activity as its view. Every profile sent to the server
     * comes from its getProfile.
     */
    private VantTokenManager profileManager;
    /**
     * Starts as the account store's profile and is replaced by the presenter's profile in each
     * listener and update call.
     */
    private Profile currentProfile;

    /**
     * Handles a successful opt-in fetch by enabling the switch and checking it to match the
     * server. If the onCreate listener is already attached and the value changes the switch, that
     * listener runs exactly as it would for a user toggle.
     */
    private void onOptInSmsLoaded(OptInSMSModel optInSMSModel) throws Exception
    {
        switchMessageToggleButton.setClickable(true);
        switchMessageToggleButton.setChecked(optInSMSModel.optInSMS);
        AppLogger.info(LogTags.MESSAGING, "Getting messaging preference.");
        Util.hideProgressDialog();
    }

    /**
     * Handles a failed fetch by hiding the progress dialog, showing the server-problem text in a
     * snackbar and logging the throwable's message.
     */
    private void onOptInSmsError(Throwable throwable) throws Exception
    {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    private void onVerificationOptInLoaded(VerificationOptInSMSModel verificationOptInSMSModel) throws Exception
    {
        switchVPMessageToggleButton.setClickable(true);
        switchVPMessageToggleButton.setChecked(verificationOptInSMSModel.verificationOptInSMS);
        AppLogger.info(LogTags.MESSAGING, "Getting messaging preference.");
        Util.hideProgressDialog();
    }

    private void onVerificationOptInError(Throwable throwable) throws Exception
    {
        Util.hideProgressDialog();
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Handles a successful update by making the switch clickable again and showing an alert with
     * the server's message and an OK button that only closes it.
     */
    private void onOptInUpdated(Context context, DataResponse verificationOptInSMSModel) throws Exception
    {
        Util.hideProgressDialog();
        switchMessageToggleButton.setClickable(true);
        AlertDialog.Builder builder = Sydalio.setMessage(new AlertDialog.Builder(context), verificationOptInSMSModel.getMessage());
                        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok),
                        (dialog, which) -> {
                            dismissDialog(dialog, which);
                        }).create().show();
                AppLogger.info(LogTags.MESSAGING, "Messaging service updated...");
    }

    /**
     * Handles a failed update by making the switch clickable again. Its checked state stays as the
     * user left it.
     */
    private void onOptInUpdateError(Throwable throwable) throws Exception
    {
        Util.hideProgressDialog();
        switchMessageToggleButton.setClickable(true);
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    private static void dismissVerificationDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same as onOptInUpdated, but for the verification switch.
     */
    private void onVerificationOptInUpdated(Context context, VerificationOptInSMSModel verificationOptInSMSModel) throws Exception
    {
        Util.hideProgressDialog();
        switchVPMessageToggleButton.setClickable(true);
        switchVPMessageToggleButton.setClickable(true);
        AlertDialog.Builder builder = Sydalio.setMessage(new AlertDialog.Builder(context), verificationOptInSMSModel.getMessage());
                        Sydalio.setPositiveButton(builder,Sydalio.getString(getResources(), R.string.label_ok),
                        (dialog, which) -> {
                            dismissVerificationDialog(dialog, which);
                        }).create().show();
                AppLogger.info(LogTags.MESSAGING, "Messaging service updated for verification phone...");
    }

    private void onVerificationOptInUpdateError(Throwable throwable) throws Exception
    {
        Util.hideProgressDialog();
        switchVPMessageToggleButton.setClickable(true);
        showSnackbar(Sydalio.getString("label_server_problem", Sydalio.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.MESSAGING, throwable.getMessage());
    }

    /**
     * Returns false when there is no network. Callers then hide the progress dialog and return.
     */
    private boolean checkNetworkAvailable(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            showMessage(Sydalio.getString(getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    public void onStatus(int status) {

    }

    @Override
    public String getCurrentUserEmail() {
        return null;
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showError(int messageId) {
        showSnackbar(Sydalio.getString(getResources(), messageId));
    }

    @Override
    public void showProgress() {
        ViewHelper.bindView(this);
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showLoading() {
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message), false);
    }

    @Override
    public void hideLoading() {
        Util.hideProgressDialog();
    }

    public void onAccountLoaded() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void syncData(DataSyncAdapter.SyncCallback callback) {

    }

    public void onAccountSaved() {

    }

    @Override
    public void onWithdrawn() {

    }

    /**
     * Populates the toggle button for Message
     * @param profile
     */
    @SuppressLint("CheckResult")
    public void populateSmsToggle(Profile profile)
    {
        //get api call to check the settings
        //first get the profile
        profile = this.profileManager.getProfile();
        // The profile argument has already been replaced by the presenter's profile. The progress
        // dialog is shown before the network check, so the offline path hides it again.
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message), false);

        // The switch is made visible even when the device is offline.
        switchMessageToggleButton.setVisibility(View.VISIBLE);
        if (!checkNetworkAvailable(this)) {
            Util.hideProgressDialog();
            return;
        }
        // The subscription is not stored. The result arrives in onOptInSmsLoaded or
        // onOptInSmsError.
        MainApp.storageComponents.getApiClient().fetchOptInSms(profile)
                .compose(ObservableUtils.applyDefault())
                .subscribe((response) -> {
                            onOptInSmsLoaded(response);
                        },
                        (throwable) -> {
                            onOptInSmsError(throwable);
                        }
                );
    }

    /**
     * Populates the toggle button for Verification Message
     * @param profile
     */
    @SuppressLint("CheckResult")
    public void populateVerificationToggle(Profile profile)
    {
        // The presenter's profile replaces the argument here too.
        profile = this.profileManager.getProfile();
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message), false);

        // With no mobile number the verification switch is hidden, but its label is still set and
        // its opt-in is still fetched.
        if(profile.mobile == null){
            switchVPMessageToggleButton.setVisibility(View.GONE);
        } else switchVPMessageToggleButton.setVisibility(View.VISIBLE);
        // Picks the formatting for the label. A "+1" country code formats as US; otherwise a
        // present mobileIso3 is passed as the region; otherwise the number is shown as is. For
        // example, code "+44" with mobileIso3 set takes the second branch. The label is HTML: the
        // label text, a line break, then the number in small text.
        if (profile.mobile != null && profile.mobileCountryCode != null && profile.mobileCountryCode.equalsIgnoreCase("+1")) {
            String mobileString = PhoneNumberUtils.formatNumber(profile.mobile,
                    "US");
            Spanned label = Html.fromHtml(Sydalio.getString(getResources(), R.string.label_verification_phone) + "<br /><small>"
                    + mobileString
                    + "</small>");
            Sydalio.setText(switchVPMessageToggleButton, label);

        } else {
            if (profile.mobile != null && profile.mobileIso3 != null) {
                String mobileString = PhoneNumberUtils.formatNumber(profile.mobile,
                        profile.mobileIso3);
                Spanned label = Html.fromHtml(Sydalio.getString(getResources(), R.string.label_verification_phone) + "<br /><small>"
                        + mobileString
                        + "</small>");
                Sydalio.setText(switchVPMessageToggleButton, label);

            }
            else
            {
                // This is also the branch taken when mobile is null, which yields the text "null",
                // though the switch is hidden in that case.
                Spanned label = Html.fromHtml(Sydalio.getString(getResources(), R.string.label_verification_phone) + "<br /><small>"
                        + profile.mobile
                        + "</small>");
                Sydalio.setText(switchVPMessageToggleButton, label);
            }
        }

        // Applies the same three-way choice to the participant phone, using the participant meta's
        // countryCode and smsCountryIsoName. getParticipantMeta must not return null.
        if (profile.getParticipantMeta().countryCode != null && profile.getParticipantMeta().countryCode.equalsIgnoreCase("+1")) {
            //get participant phone number
            String mobileString = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,
                    "US");
            Spanned label = Html.fromHtml(Sydalio.getString(getResources(), R.string.label_phone) + "<br /><small>"
                    + mobileString
                    + "</small>");
            Sydalio.setText(switchMessageToggleButton, label);

        } else {
            if (profile.getParticipantMeta().smsCountryIsoName != null) {
                String mobileString = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,
                        profile.getParticipantMeta().smsCountryIsoName);
                Spanned label = Html.fromHtml(
                        Sydalio.getString(getResources(), R.string.label_phone)
                        + "<br /><small>"
                        + mobileString
                        + "</small>"
                );
                Sydalio.setText(switchMessageToggleButton, label);
            }
            else
            {
                Spanned label = Html.fromHtml(Sydalio.getString(getResources(), R.string.label_phone) + "<br /><small>"
                        + profile.getParticipantMeta().phoneNumber
                        + "</small>");
                Sydalio.setText(switchMessageToggleButton, label);
            }
        }

        // The network is checked only after the labels are set, so the labels appear even offline.
        if (!checkNetworkAvailable(this)) {
            Util.hideProgressDialog();
            return;
        }
        MainApp.storageComponents.getApiClient().fetchVerificationOptIn(profile)
                .compose(ObservableUtils.applyDefault())
                .subscribe((response) -> {
                            onVerificationOptInLoaded(response);
                        },
                        (throwable) -> {
                            onVerificationOptInError(throwable);
                        }
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_toggle_change);

        // Binding must follow setContentView so the switch fields exist before the populate calls
        // use them.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(Sydalio.getString(this, R.string.label_sms_notifications));
        }

        // The presenter must exist before the populate calls, since both read
        // profileManager.getProfile().
        this.profileManager = new AccountPresenter();
        this.profileManager.setView(this);

        this.currentProfile = MainApp.appComponents.getAccountStore().getProfile();
        populateSmsToggle(currentProfile);
        populateVerificationToggle(currentProfile);

        // Turning the switch on sends an update only when the profile is not already opted in.
        // Example: with isOptInSMS true, checking the switch sends nothing. Turning it off always
        // sends an update.
        switchMessageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    currentProfile = profileManager.getProfile();
                    if(!currentProfile.isOptInSMS()){
                        setSmsOptIn(SmsToggleChangeActivity.this,true);
                    }

                } else {
                    //we are turning off messages here
                    setSmsOptIn(SmsToggleChangeActivity.this, false);
                }
            }
        });

        // Same rule for the verification phone, checked against getVerificationPhoneOptInSms.
        switchVPMessageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    currentProfile = profileManager.getProfile();
                    if(!currentProfile.getVerificationPhoneOptInSms()){
                        setVerificationOptIn(SmsToggleChangeActivity.this, true);
                    }
                }
                else {
                    //we are turning off messages here
                    setVerificationOptIn(SmsToggleChangeActivity.this, false);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow is routed through onBackPressed.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("CheckResult")
    public void setSmsOptIn(Context context, boolean flag) {
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message), false);

        // Kept unclickable until the update finishes.
        switchMessageToggleButton.setClickable(false);
        this.currentProfile = profileManager.getProfile();

        if (!checkNetworkAvailable(context)) {
            Util.hideProgressDialog();
            switchMessageToggleButton.setClickable(true);
            return;
        }
        // Sends the new flag together with the presenter's current profile.
        MainApp.storageComponents.getApiClient().updateOptInSms(flag, currentProfile)
                .compose(ObservableUtils.applyDefault())
                .subscribe((response) -> {
                    onOptInUpdated(context, response);
                }, (throwable) -> {
                    onOptInUpdateError(throwable);
                });
    }

    @SuppressLint("CheckResult")
    public void setVerificationOptIn(Context context, boolean switchState) {
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message), false);

        // Kept unclickable until onVerificationOptInUpdated or onVerificationOptInUpdateError
        // runs, or until the offline path restores it.
        switchVPMessageToggleButton.setClickable(false);
        this.currentProfile = profileManager.getProfile();

        if (!checkNetworkAvailable(context)) {
            Util.hideProgressDialog();
            switchVPMessageToggleButton.setClickable(true);
            return;
        }
        MainApp.storageComponents.getApiClient().updateVerificationOptIn(switchState, currentProfile)
                .compose(ObservableUtils.applyDefault())
                .subscribe((response) -> {
                    onVerificationOptInUpdated(context, response);
                }, (throwable) -> {
                    onVerificationOptInUpdateError(throwable);
                });
    }

    public void showSnackbar(String message)
    {
        // Shows a long snackbar anchored on the content root view.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
