package app.session;

import android.content.Context;

import app.study2.SettingsStore;

import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.model.DisableItems;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.StudyAppMetaData;
import com.thread.TURBO.task_schedule.SchedulesCache;

import java.util.Date;

import app.summary.DailySummary;

/**
 * Arguments are name, type, appConfig and persisted. Names must be unique, because keys compare by
 * name alone and two keys with one name share a value and a preference entry.
 */
public class PrefKeys {
  /**
   * This key is memory only and app-config, so clearAll keeps it across logout. Preference lookups
   * read this key first, and since it is not persisted, that read never recurses into the
   * preferences.
   */
  public static final CacheKey<Context> appContext = new CacheKey<>(
          "appContext", Context.class, true, false);
  /**
   * Keys with appConfig false live in the appscope_persist file, which clearAll empties on logout.
   */
  public static final CacheKey<SessionInfo> regTempSession =
          new CacheKey<>("reg_temp_session", SessionInfo.class, false, true);
  /**
   * Keys with appConfig true live in the app_config file and survive logout, both on disk and in
   * memory.
   */
  public static final CacheKey<String> appVersion =
          new CacheKey<>("app_version", String.class, true, true);
  public static final CacheKey<Date> renewTokenSchedule =
          new CacheKey<>("renew_token_schedule", Date.class, false, true);
  public static final CacheKey<DailySummary> dailySummary =
          new CacheKey<>("daily_summary", DailySummary.class, false, true);
  public static final CacheKey<DailySummary> dailySummaryHistory =
          new CacheKey<>("daily_summary_history", DailySummary.class, false, true);
  public static final CacheKey<DisableItems> disableItems =
          new CacheKey<>("disable_items", DisableItems.class, false, true);
  public static final CacheKey<Boolean> appDataUpdateApiCall =
      new CacheKey<>("app_data_update_api_call", Boolean.class, false, true);
  public static final CacheKey<ConsentBody> consent =
          new CacheKey<>("consent", ConsentBody.class, true, true);
  public static final CacheKey<MultiConsentBody> multiConsent =
          new CacheKey<>("multi_consent", MultiConsentBody.class, true, true);
  public static final CacheKey<SchedulesCache> schedulesCache =
          new CacheKey<>("schedules_cache", SchedulesCache.class, false, true);
  /**
   * Held in app_config, so clearAll leaves it both on disk and in memory.
   */
  public static final CacheKey<String> passCode =
          new CacheKey<>("pass_code", String.class, true, true);
  public static final CacheKey<Boolean> videoCallRunning =
          new CacheKey<>("is_video_call_running", Boolean.class, false, true);
  /**
   * An unset Boolean key reads as false, never null.
   */
  public static final CacheKey<Boolean> isSignedIn =
          new CacheKey<>("is_signed_in", Boolean.class, false, true);
  public static final CacheKey<Boolean> useBiometric =
          new CacheKey<>("use_biometric", Boolean.class, true, true);
  public static final CacheKey<Boolean> onBoardingCompleted =
          new CacheKey<>("is_on_boarding_completed", Boolean.class, false, true);
  public static final CacheKey<Boolean> onBoardingSkipped =
          new CacheKey<>("is_on_boarding_skipped", Boolean.class, false, true);
  public static final CacheKey<Boolean> remindersEnabled =
          new CacheKey<>("is_reminders_enabled", Boolean.class, false, true);
  public static final CacheKey<Boolean> notificationEnabled =
          new CacheKey<>("is_notification_enabled", Boolean.class, false, true);
  /**
   * Non-Boolean keys read as null when unset. Use getOrDefault for a fallback, e.g.
   * getOrDefault(repromptPushPopupCount, 0).
   */
  public static final CacheKey<Integer> repromptPushPopupCount =
          new CacheKey<>("reprompt_push_popup_count", Integer.class, false, true);
  public static final CacheKey<Boolean> scheduleStudyVersionApiFailed =
      new CacheKey<>("schedule_study_version_api_failed", Boolean.class, false, true);
  public static final CacheKey<String> deviceId =
      new CacheKey<>("device_id", String.class, true, true);
  public static final CacheKey<SiteInfo> siteInfo =
      new CacheKey<>("site_info", SiteInfo.class, false, true);
  public static final CacheKey<Integer> logLevel =
      new CacheKey<>("log_level", Integer.class, false, true);
  public static final CacheKey<Boolean> dtVersionApiCall =
      new CacheKey<>("dt_version_api_call", Boolean.class, false, true);
  public static final CacheKey<Boolean> languageIdApiCall =
      new CacheKey<>("language_id_api_call", Boolean.class, false, true);
  public static final CacheKey<StudyAppMetaData> studyAppMetaData =
      new CacheKey<>("study_app_meta_data", StudyAppMetaData.class, true, true);
  public static final CacheKey<String> participantStatus =
      new CacheKey<>("participant_status", String.class, true, true);
  public static final CacheKey<Long> offlineDayLimitExceed =
      new CacheKey<>("offline_day_limit_exceed", Long.class, true, true);
  public static final CacheKey<LanguageCountryModel> aggregatedLanguageCountryList =
          new CacheKey<>("aggregated_language_country_list",
                  LanguageCountryModel.class, true, true);
  public static final CacheKey<SettingsStore> versions =
      new CacheKey<>("versions", SettingsStore.class, true, true);
  public static final CacheKey<Integer> applicationVersionCode =
      new CacheKey<>("application_version_code", Integer.class, true, true);
  /**
   * Date values are stored in Gson's default JSON form.
   */
  public static final CacheKey<Date> uatTimeTravelDate =
          new CacheKey<>("uat_time_travel_date", Date.class, false, true);
  public static final CacheKey<String> uatTimeTravelTime =
          new CacheKey<>("uat_time_travel_time", String.class, false, true);
  public static final CacheKey<Boolean> isUatTimeTraveling =
          new CacheKey<>("is_uat_time_traveling", Boolean.class, false, true);
  public static final CacheKey<Integer> uatTimeTravelStartDay =
          new CacheKey<>("uat_time_travel_start_day", Integer.class, false, true);
  public static final CacheKey<Boolean> uatTimeTravelActive =
          new CacheKey<>("uat_time_travel_active", Boolean.class, false, true);
  public static final CacheKey<Boolean> dateByHistoricalView =
          new CacheKey<>("date_by_historical_view", Boolean.class, false, true);
  public static final CacheKey<String> uatTimeSet =
          new CacheKey<>("uat_time_set", String.class, false, true);
  public static final CacheKey<Integer> totalAccountsInApp =
          new CacheKey<>("total_accounts_in_app", Integer.class, false, true);
  public static final CacheKey<String> participantStudyVersionBeforeToggle =
          new CacheKey<>("participant_study_version_before_toggle", String.class,
              false, true);
  public static final CacheKey<Boolean> uttTpdEnable =
          new CacheKey<>("utt_tpd_enable", Boolean.class, false, true);
  public static final CacheKey<String> instanceAppUserRole =
          new CacheKey<>("instance_app_user_role", String.class, false, true);
  public static final CacheKey<Boolean> isIrbLoginInstanceApp =
          new CacheKey<>("is_irb_login_instance_app", Boolean.class, false, true);
  public static final CacheKey<String> targetLesionOutlineImage =
          new CacheKey<>("target_lesion_outline_image", String.class, false, true);
  public static final CacheKey<String> socketBaseUrl =
          new CacheKey<>("socket_base_url", String.class, false, true);
  /**
   * Read back through the key's type, so Gson returns a Long rather than a Double.
   */
  public static final CacheKey<Long> offlineDateTime =
          new CacheKey<>("offline_date_time", Long.class, false, true);
  /** The study start date that sign-in and the profile store (app_config "start_date"); null before one is. */
  public static final CacheKey<Long> startDateLong =
          new CacheKey<Long>("start_date", Long.class, true, false) {
            @Override
            public CacheProvider<Long> getProvider() {
              return new CacheProvider<Long>() {
                @Override
                public Long get() {
                  android.content.SharedPreferences preferences = PreferenceCache.getPreferences(true);
                  return preferences.contains("start_date") ? preferences.getLong("start_date", 0) : null;
                }

                @Override
                public void update(Long value) {
                }
              };
            }
          };
  public static final CacheKey<Boolean> studySelected =
          new CacheKey<>("study_selected", Boolean.class, false, true);
  public static final CacheKey<Boolean> instanceAppInitialized =
          new CacheKey<>("instance_app_initialized", Boolean.class, false, true);
  public static final CacheKey<Boolean> otpRequired =
          new CacheKey<>("otp_required", Boolean.class, false, true);
}
