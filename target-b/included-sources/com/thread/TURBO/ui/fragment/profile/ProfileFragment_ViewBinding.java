package com.thread.TURBO.ui.fragment.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Connects ProfileFragment's view fields and its onClick and onCheckedChanged handlers to the
 * profile layout, and undoes all of it in unbind.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  /**
   * Every lookup below is required. A missing id or a view of the wrong type throws at once, so
   * the layout must contain every id named here.
   */
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // view holds the current clickable view while it is cast to its field and given its listener.
    // It is reused for each such view in turn.
    View view;
    target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'mTiEmail'", TextInputLayout.class);
    target.mTiFirstName = Utils.findRequiredViewAsType(source, R.id.input_layout_first_name, "field 'mTiFirstName'", TextInputLayout.class);
    target.mTiUserName = Utils.findRequiredViewAsType(source, R.id.input_layout_user_name, "field 'mTiUserName'", TextInputLayout.class);
    target.mTiLastName = Utils.findRequiredViewAsType(source, R.id.input_layout_last_name, "field 'mTiLastName'", TextInputLayout.class);
    target.mTiGender = Utils.findRequiredViewAsType(source, R.id.input_layout_gender, "field 'mTiGender'", TextInputLayout.class);
    target.mEtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mEtFirstName'", EditText.class);
    target.mEtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mEtLastName'", EditText.class);
    // The raw view is also stored in a field of this binding, so unbind can still reach it to
    // remove the listener after the fragment's field has been cleared.
    view = Utils.findRequiredView(source, R.id.email, "field 'mEtEmail' and method 'onClick'");
    target.mEtEmail = Utils.castView(view, R.id.email, "field 'mEtEmail'", EditText.class);
    emailView = view;
    // This is the debouncing listener. A further click arriving before the previous one has been
    // handled is dropped, so one quick double tap cannot trigger the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All clickable views share target.onClick, which has to tell them apart by the id of the
        // view it receives.
        target.onClick(p0);
      }
    });
    target.mEtVerificationPhoneInput = Utils.findRequiredViewAsType(source, R.id.et_verification_phone_input, "field 'mEtVerificationPhoneInput'", EditText.class);
    target.mEtVerificationCountryCodeInput = Utils.findRequiredViewAsType(source, R.id.et_verification_country_code_input, "field 'mEtVerificationCountryCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.gender, "field 'mEtGender' and method 'onClick'");
    target.mEtGender = Utils.castView(view, R.id.gender, "field 'mEtGender'", EditText.class);
    genderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mEtUserName'", EditText.class);
    target.mTvCopyRight = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'mTvCopyRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.info, "field 'ivInfo' and method 'onClick'");
    target.ivInfo = Utils.castView(view, R.id.info, "field 'ivInfo'", ImageView.class);
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_info, "field 'ivAccountInfo' and method 'onClick'");
    target.ivAccountInfo = Utils.castView(view, R.id.account_info, "field 'ivAccountInfo'", ImageView.class);
    accountInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvParticipate = Utils.findRequiredViewAsType(source, R.id.tv_participate, "field 'mTvParticipate'", TextView.class);
    // mMyConnectedDevices is kept as a plain View, so no type check is made for it.
    target.mMyConnectedDevices = Utils.findRequiredView(source, R.id.my_connected_devices, "field 'mMyConnectedDevices'");
    target.mTvParticipantId = Utils.findRequiredViewAsType(source, R.id.tv_pid, "field 'mTvParticipantId'", TextView.class);
    target.mTvStudyId = Utils.findRequiredViewAsType(source, R.id.tv_sid, "field 'mTvStudyId'", TextView.class);
    target.viewLanguageDivider = Utils.findRequiredView(source, R.id.view_language_divider, "field 'viewLanguageDivider'");
    view = Utils.findRequiredView(source, R.id.selected_language, "field 'mTvLanguage' and method 'onClick'");
    target.mTvLanguage = Utils.castView(view, R.id.selected_language, "field 'mTvLanguage'", TextView.class);
    selectedLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtCountry = Utils.findRequiredViewAsType(source, R.id.country_text, "field 'mEtCountry'", EditText.class);
    target.mTiSelectedCountry = Utils.findRequiredViewAsType(source, R.id.input_layout_country, "field 'mTiSelectedCountry'", TextInputLayout.class);
    // touch_id reports check changes rather than clicks, and unbind clears it through the same
    // CompoundButton cast.
    view = Utils.findRequiredView(source, R.id.touch_id, "field 'mSwTouchId' and method 'onCheckedChanged'");
    target.mSwTouchId = Utils.castView(view, R.id.touch_id, "field 'mSwTouchId'", SwitchCompat.class);
    touchIdView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the switch is passed on; the new checked state p1 is dropped, so onCheckedChanged
        // has to read it from the switch itself. castParam throws if the sender is not a
        // SwitchCompat.
        target.onCheckedChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0, SwitchCompat.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.review_consent, "field 'mTvReviewConsent' and method 'onClick'");
    target.mTvReviewConsent = Utils.castView(view, R.id.review_consent, "field 'mTvReviewConsent'", TextView.class);
    reviewConsentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvCustomOption = Utils.findRequiredViewAsType(source, R.id.tv_custom_option, "field 'tvCustomOption'", TextView.class);
    view = Utils.findRequiredView(source, R.id.documents, "field 'documentsText' and method 'onClick'");
    target.documentsText = Utils.castView(view, R.id.documents, "field 'documentsText'", TextView.class);
    documentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_devices, "field 'tvUpdateDevices' and method 'onClick'");
    target.tvUpdateDevices = Utils.castView(view, R.id.tv_update_devices, "field 'tvUpdateDevices'", TextView.class);
    updateDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications, "field 'notifications' and method 'onClick'");
    target.notifications = Utils.castView(view, R.id.notifications, "field 'notifications'", TextView.class);
    notificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_notifications, "field 'smsNotifications' and method 'onClick'");
    target.smsNotifications = Utils.castView(view, R.id.sms_notifications, "field 'smsNotifications'", TextView.class);
    smsNotificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password, "field 'changePassword' and method 'onClick'");
    target.changePassword = Utils.castView(view, R.id.change_password, "field 'changePassword'", TextView.class);
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.changePasswordDivider = Utils.findRequiredView(source, R.id.change_password_divider, "field 'changePasswordDivider'");
    view = Utils.findRequiredView(source, R.id.change_passcode, "field 'changePasscode' and method 'onClick'");
    target.changePasscode = Utils.castView(view, R.id.change_passcode, "field 'changePasscode'", TextView.class);
    changePasscodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.license, "field 'mlicense' and method 'onClick'");
    target.mlicense = Utils.castView(view, R.id.license, "field 'mlicense'", TextView.class);
    licenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llMessageToggle = Utils.findRequiredViewAsType(source, R.id.llMessageToggle, "field 'llMessageToggle'", LinearLayout.class);
    // These switches use a click listener instead of a checked-change one. CompoundButton toggles
    // before it calls onClick, so isChecked already holds the new value in the handler.
    view = Utils.findRequiredView(source, R.id.switchMessageToggleButton, "field 'switchMessageToggleButton' and method 'onClick'");
    target.switchMessageToggleButton = Utils.castView(view, R.id.switchMessageToggleButton, "field 'switchMessageToggleButton'", SwitchCompat.class);
    messageToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchVPMessageToggleButton, "field 'switchVPMessageToggleButton' and method 'onClick'");
    target.switchVPMessageToggleButton = Utils.castView(view, R.id.switchVPMessageToggleButton, "field 'switchVPMessageToggleButton'", SwitchCompat.class);
    vpMessageToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The country code input takes a click handler as well as being an EditText field.
    view = Utils.findRequiredView(source, R.id.et_country_code_input, "field 'countryCodeView' and method 'onClick'");
    target.countryCodeView = Utils.castView(view, R.id.et_country_code_input, "field 'countryCodeView'", EditText.class);
    countryCodeInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flagIconView = Utils.findRequiredViewAsType(source, R.id.flag_icon, "field 'flagIconView'", AppCompatImageView.class);
    // The field name verificationPgoneFlagIconView must stay exactly as spelled in
    // ProfileFragment, since it is assigned by name here and in unbind.
    target.verificationPgoneFlagIconView = Utils.findRequiredViewAsType(source, R.id.verification_flag_icon, "field 'verificationPgoneFlagIconView'", AppCompatImageView.class);
    target.mTlPhNumber = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mTlPhNumber'", TextInputLayout.class);
    target.llPhoneNumber = Utils.findRequiredViewAsType(source, R.id.llPhoneNumber, "field 'llPhoneNumber'", LinearLayout.class);
    target.llVerificationPhoneNumber = Utils.findRequiredViewAsType(source, R.id.llVerificationPhoneNumber, "field 'llVerificationPhoneNumber'", LinearLayout.class);
    target.etPhNumber = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etPhNumber'", EditText.class);
    target.scrollViewProfile = Utils.findRequiredViewAsType(source, R.id.scrollViewProfile, "field 'scrollViewProfile'", ScrollView.class);
    target.llPiiViewContainer = Utils.findRequiredViewAsType(source, R.id.ll_pii_view_container, "field 'llPiiViewContainer'", LinearLayout.class);
    target.mTvParticipateIdTxt = Utils.findRequiredViewAsType(source, R.id.tv_participateIdTxt, "field 'mTvParticipateIdTxt'", TextView.class);
    target.mParticipateIdLayout = Utils.findRequiredViewAsType(source, R.id.participateIdLayout, "field 'mParticipateIdLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_account_deletion, "field 'tvAccountDeletion' and method 'onClick'");
    target.tvAccountDeletion = Utils.castView(view, R.id.tv_account_deletion, "field 'tvAccountDeletion'", TextView.class);
    accountDeletionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.textInputLayoutDob = Utils.findRequiredViewAsType(source, R.id.input_layout_dob, "field 'textInputLayoutDob'", TextInputLayout.class);
    target.etDob = Utils.findRequiredViewAsType(source, R.id.etDob, "field 'etDob'", EditText.class);
    target.textInputLayoutAddress = Utils.findRequiredViewAsType(source, R.id.input_layout_address, "field 'textInputLayoutAddress'", TextInputLayout.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);
    target.textInputLayoutZipcode = Utils.findRequiredViewAsType(source, R.id.input_layout_zipcode, "field 'textInputLayoutZipcode'", TextInputLayout.class);
    target.etZipcode = Utils.findRequiredViewAsType(source, R.id.etZipcode, "field 'etZipcode'", EditText.class);
    // leave_study, and each view after it, gets a handler but no fragment field. Only this binding
    // keeps a reference to them.
    view = Utils.findRequiredView(source, R.id.leave_study, "method 'onClick'");
    leaveStudyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pause_study, "method 'onClick'");
    pauseStudyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'onClick'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_accounts, "method 'onClick'");
    accountsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_out, "method 'onClick'");
    signOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * One field for every view that was given a listener in the constructor, so unbind can remove
   * each of them.
   */
  private View emailView;

  private View genderView;

  private View infoView;

  private View accountInfoView;

  private View selectedLanguageView;

  private View touchIdView;

  private View reviewConsentView;

  private View documentsView;

  private View updateDevicesView;

  private View notificationsView;

  private View smsNotificationsView;

  private View changePasswordView;

  private View changePasscodeView;

  private View licenseView;

  private View messageToggleView;

  private View vpMessageToggleView;

  private View countryCodeInputView;

  private View accountDeletionView;

  private View leaveStudyView;

  private View pauseStudyView;

  private View privacyPolicyView;

  private View accountsView;

  private View signOutView;

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // target is nulled before anything else, so a repeated unbind throws instead of clearing
    // everything a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound fragment field is nulled so the fragment stops holding views from the layout it
    // was bound to.
    target.mTiEmail = null;
    target.mTiFirstName = null;
    target.mTiUserName = null;
    target.mTiLastName = null;
    target.mTiGender = null;
    target.mEtFirstName = null;
    target.mEtLastName = null;
    target.mEtEmail = null;
    target.mEtVerificationPhoneInput = null;
    target.mEtVerificationCountryCodeInput = null;
    target.mEtGender = null;
    target.mEtUserName = null;
    target.mTvCopyRight = null;
    target.ivInfo = null;
    target.ivAccountInfo = null;
    target.mTvParticipate = null;
    target.mMyConnectedDevices = null;
    target.mTvParticipantId = null;
    target.mTvStudyId = null;
    target.viewLanguageDivider = null;
    target.mTvLanguage = null;
    target.mEtCountry = null;
    target.mTiSelectedCountry = null;
    target.mSwTouchId = null;
    target.mTvReviewConsent = null;
    target.tvCustomOption = null;
    target.documentsText = null;
    target.tvUpdateDevices = null;
    target.notifications = null;
    target.smsNotifications = null;
    target.changePassword = null;
    target.changePasswordDivider = null;
    target.changePasscode = null;
    target.mlicense = null;
    target.llMessageToggle = null;
    target.switchMessageToggleButton = null;
    target.switchVPMessageToggleButton = null;
    target.countryCodeView = null;
    target.flagIconView = null;
    target.verificationPgoneFlagIconView = null;
    target.mTlPhNumber = null;
    target.llPhoneNumber = null;
    target.llVerificationPhoneNumber = null;
    target.etPhNumber = null;
    target.scrollViewProfile = null;
    target.llPiiViewContainer = null;
    target.mTvParticipateIdTxt = null;
    target.mParticipateIdLayout = null;
    target.tvAccountDeletion = null;
    target.textInputLayoutDob = null;
    target.etDob = null;
    target.textInputLayoutAddress = null;
    target.etAddress = null;
    target.textInputLayoutZipcode = null;
    target.etZipcode = null;

    // Each listener captured the fragment. Removing them means a view that outlives the unbind can
    // no longer call back into it.
    emailView.setOnClickListener(null);
    emailView = null;
    genderView.setOnClickListener(null);
    genderView = null;
    infoView.setOnClickListener(null);
    infoView = null;
    accountInfoView.setOnClickListener(null);
    accountInfoView = null;
    selectedLanguageView.setOnClickListener(null);
    selectedLanguageView = null;
    ((CompoundButton) touchIdView).setOnCheckedChangeListener(null);
    touchIdView = null;
    reviewConsentView.setOnClickListener(null);
    reviewConsentView = null;
    documentsView.setOnClickListener(null);
    documentsView = null;
    updateDevicesView.setOnClickListener(null);
    updateDevicesView = null;
    notificationsView.setOnClickListener(null);
    notificationsView = null;
    smsNotificationsView.setOnClickListener(null);
    smsNotificationsView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    changePasscodeView.setOnClickListener(null);
    changePasscodeView = null;
    licenseView.setOnClickListener(null);
    licenseView = null;
    messageToggleView.setOnClickListener(null);
    messageToggleView = null;
    vpMessageToggleView.setOnClickListener(null);
    vpMessageToggleView = null;
    countryCodeInputView.setOnClickListener(null);
    countryCodeInputView = null;
    accountDeletionView.setOnClickListener(null);
    accountDeletionView = null;
    leaveStudyView.setOnClickListener(null);
    leaveStudyView = null;
    pauseStudyView.setOnClickListener(null);
    pauseStudyView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    accountsView.setOnClickListener(null);
    accountsView = null;
    signOutView.setOnClickListener(null);
    signOutView = null;
  }
}
