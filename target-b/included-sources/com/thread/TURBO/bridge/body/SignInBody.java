package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

import app.study2.StudyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.talberia.backbone.utils.DateUtilsISO;

public class SignInBody {
    private String email;
    private String password;
    private String mobile;
    private String mobileCountryCode;
    private String otp;
    private String studyId;
    private String studyVersionId;
    private String deviceId;
    private String participantLocalTime;
    private String participantLocalTimeOffset;
    private String language;
    private String country;
    private boolean updatePartLang;
    private String username;
    private boolean isUserAlreadyLoggedIn;

    public SignInBody(String email, String password) {
        this.email = email;
        this.password = password;
        // Only the two email and password constructors set updatePartLang to true. The others
        // leave it false.
        this.updatePartLang = true;
    }

    public SignInBody(String email, String password, String language, String country) {
        this.email = email;
        this.password = password;
        this.language = language;
        this.country = country;
        this.updatePartLang = true;
    }

    /**
     * Phone and OTP sign-in, so email and password stay null.
     */
    public SignInBody(String mobileCountryCode, String mobile, String otp, String language, String country, boolean isUserAlreadyLoggedIn) {
        this.mobileCountryCode = mobileCountryCode;
        this.mobile = mobile;
        this.otp = otp;
        this.language = language;
        this.country = country;
        this.isUserAlreadyLoggedIn = isUserAlreadyLoggedIn;
    }

    public SignInBody(String email, String password, String language, String country, boolean isUserAlreadyLoggedIn) {
        this.email = email;
        this.password = password;
        this.language = language;
        this.country = country;
        this.isUserAlreadyLoggedIn = isUserAlreadyLoggedIn;
    }

    /**
     * Must be called before sending, since it fills the device id, study ids and local time
     * fields.
     */
    public SignInBody build() {
        deviceId = MainApp.storageComponents.getApiClient().getDeviceId();
        // In instance-app mode the study comes from StudyManager and the time is formatted here.
        // Otherwise both come from app config and dateTimeHelper.
        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            studyId = StudyManager.getInstance().getStudyId();
            studyVersionId = StudyManager.getInstance().getCompiledVersionStudyId();
            participantLocalTime = DateUtilsISO.INSTANCE.formatDateInISOFormat(new Date());
            // SimpleDateFormat uses the device's default time zone. The locale only affects
            // symbols.
            participantLocalTimeOffset = new SimpleDateFormat("ZZZZZ", Locale.getDefault()).format(System.currentTimeMillis());
        } else {
            studyId = MainApp.storageComponents.getApiClient().getStudyId();
            studyVersionId = MainApp.storageComponents.getApiClient().getStudyVersion();
            participantLocalTime = MainApp.appComponents.getResourceManager().getCurrentIsoDate();
            participantLocalTimeOffset = MainApp.appComponents.getResourceManager().getTimeZoneOffset();
        }

        return this;
    }
}
