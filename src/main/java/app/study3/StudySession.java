/*
 * Holds the in-memory state of one participant's study session and answers the questions screens
 * ask about it. The constructor builds the study model from the resource provider, copies its
 * feature flags, creates an empty Participant and starts an asynchronous task-schedule load that
 * later replaces the schedule map. Some values live only in fields here, while consent bodies,
 * site info, time-travel flags and the country code go through PreferenceCache and the profile
 * through the account store. Several answers combine sources, such as the pid falling back to the
 * invitation and the site id falling back to the study's first site.
 */
package app.study3;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.bridge.body.Participant;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.MileStoneModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TargetLesionModel;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SingleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;
import org.talberia.backbone.ResourceManager;
import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.utils.DateUtilsISO;
import org.talberia.backbone.utils.TextUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study2.SettingsStore;
import applogger.AppLogger;
import events.ProfileUpdateEvent;

public class StudySession {

    private boolean ready;
    private boolean profileReady;
    /**
     * Public and seeded from the study in the constructor; setActivityAllowedFlag or a direct
     * write can change it later.
     */
    public boolean activityAllowed;

    private boolean verificationSent = false;

    private boolean pendingSync = false;

    /**
     * Null until set; hasInvitationCode treats null and "" alike as no code.
     */
    private String invitationCode = null;

    /**
     * Separate from the multi-consent body in PreferenceCache: getMultiConsentField reads this
     * field, getMultiConsentBody reads the cache, and nothing here copies one into the other.
     */
    private MultiConsentBody multiConsent;
    private TaskResult taskResult;

    /**
     * Set only by the constructor from the study's telehealth integration flag; with no setter it
     * stays fixed, and isVideoCallDisabled is its inverse.
     */
    private boolean telehealthEnabled;
    private TeleHealthAppointmentStatusResponse appointmentStatus;
    private InvitationResponse invitation;
    private String tokenName;
    private boolean withdrawn;
    /**
     * A session-only flag, independent of the UAT time-travel flags that getConsentValidityDays
     * and getCurrentIsoDate read from PreferenceCache.
     */
    private boolean timeTravelEnabled;
    /**
     * Created empty in the constructor and never replaced; tokens, status, start date and schedule
     * duration are all read through it.
     */
    private Participant participant;
    private String sessionId;
    private boolean consentRequired;

    /**
     * Created lazily by getActivityHelpers so that getter never returns null, even after
     * setActivityHelpers stores null.
     */
    private Map<String, ActivityOpenHelperModel> activityHelpers;
    private StudyModel study;

    private Map<String, SchedulesAndTasksModel.ScheduleModel> scheduleModels = new HashMap<>();
    /**
     * Starts as an empty map, so lookups before the asynchronous load completes return null
     * instead of throwing; loadTaskSchedules later swaps in a whole new map keyed by task id.
     */
    private Map<String, SchedulesAndTasksModel.TaskScheduleModel> taskSchedules = new HashMap<>();

    // In person activity
    private InpersonSiteAddress siteAddress;
    private TeleHealthAvailableSlots telehealthSlots;

    // Target lesion
    private TargetLesionModel targetLesion;
    public boolean pinPointEnabled;

    /**
     * Final and returned as-is by getPendingNotifications, so callers add and remove entries on
     * this same list.
     */
    private final List<Object> pendingNotifications = new ArrayList<>();
    private String pendingTaskId;
    private boolean dataVantEnabled;
    private boolean dataVantAccepted;
    private boolean callInProgress;
    private boolean validicConnected;
    private boolean validicChanged;

    // Names entered on the registration step, shown again on the verification step
    private String firstName;
    private String lastName;

    public StudySession(ResourceManager resourceManager, Context context) {
        // create(context) must yield a non-null StudyModel, since the following lines read its
        // flags at once.
        this.study = MainApp.storageComponents.getResourceProvider().getAboutResource().create(context);
        this.pinPointEnabled = study.isPinPointEnabled();
        this.activityAllowed = study.isActivityAllowed();
        if (this.study.isTelehealthIntegration()) {
            this.telehealthEnabled = true;

        }
        // Runs before the participant is created; that order is harmless because the load's
        // callback only touches the schedule map.
        initTaskSchedules(context);
        this.participant = new Participant();
    }

    // Verification method in study can be "" (default), "phone", or "email"/"both".
    private String resolveVerificationMethod() {
        StudyModel study = getStudy();
        if (study != null && study.getVerificationMethod() != null && !study.getVerificationMethod().isEmpty()) {
            if(study.getOnBoardType().equalsIgnoreCase("ByInvitation")) {
                return study.getVerificationMethod();
            }
        }
        return "";
    }

    /**
     * Copies six fields of each TaskSchedule into a TaskScheduleModel keyed by task id, so a
     * repeated id keeps the last entry. The map is installed even when the list is empty,
     * replacing earlier schedules with an empty map. Declared to throw Exception so the RxJava
     * Consumer lambda can call it directly.
     */
    private void loadTaskSchedules(Map schedules, List<TaskSchedule> taskSchedules) throws Exception {
        if (!taskSchedules.isEmpty()) {
            for (TaskSchedule taskSchedule: taskSchedules) {
                SchedulesAndTasksModel.TaskScheduleModel model = new SchedulesAndTasksModel.TaskScheduleModel();
                model.taskID = taskSchedule.taskId;
                model.taskTitle = taskSchedule.taskTitle;
                model.taskFileName = taskSchedule.taskFileName;
                model.taskClassName = taskSchedule.taskClassName;
                model.taskType = taskSchedule.taskType;
                model.allowMultiple = taskSchedule.allowMultiple;
                schedules.put(taskSchedule.taskId, model);

            }

        }
        setTaskSchedules(schedules);

    }

    /**
     * Ascending by milestone day; Integer.compare avoids the overflow that subtracting days could
     * cause. Example: days 30 and 7 compare as positive, so 7 sorts first.
     */
    private static int compareMilestones(MileStoneModel a, MileStoneModel b) {
        return Integer.compare(a.getMilestoneDay(), b.getMilestoneDay());
    }

    private String getFirstSiteId() {
        StudyModel mockStudy = getStudy();
        if (mockStudy != null && mockStudy.getSitesInfo() != null && !mockStudy.getSitesInfo().isEmpty()) {
            return mockStudy.getSitesInfo().get(0).id;
        }
        return "";
    }

    public String getParticipantStatus() {
        return participant.getStatus();
    }

    public void setSessionId(String sessionToken) {
        this.sessionId = sessionToken;
    }

    /**
     * The invitation's pid is used only when the participant's pid is null or empty; with no
     * invitation either, that null or empty pid is returned as is.
     */
    public String getParticipantPid() {
        String pid = participant.getPid();
        if (TextUtils.isEmpty(pid) && getInvitation() != null) {
            pid = getInvitation().pid;
        }
        return pid;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getInvitationPid() {
        return getInvitation() != null ? getInvitation().pid : null;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    String getRefreshToken() {
        return participant.getRefreshToken();
    }

    /**
     * All strings share the one SettingsStore cached under PrefKeys.versions: it is read, the key
     * is added or replaced, and the whole store is written back. With nothing cached a new store
     * is created, and the put below caches it so later calls extend it.
     */
    public void saveStringPref(String key, String val) {
        SettingsStore store = PreferenceCache.get(PrefKeys.versions);
        if (store != null) {
            store.put(key, val);
        } else {
            store = new SettingsStore();
            store.put(key, val);
        }
        PreferenceCache.put(PrefKeys.versions, store);
    }

    DateTime getRenewTokenSchedule() {
        return participant.getRenewTokenSchedule();
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public int getConsentValidityDays() {
        // Reads uatTimeTravelActive, a different key from the isUatTimeTraveling flag that
        // getCurrentIsoDate checks.
        boolean isUATTimeTraveling = PreferenceCache.get(PrefKeys.uatTimeTravelActive);
        return isUATTimeTraveling ? 365 : 90 ; // default value is 90 days.
    }

    public void setActivityHelpers(Map<String, ActivityOpenHelperModel> activityHelpers) {
        this.activityHelpers = activityHelpers;
    }

    public String getSiteId() {
        // Prefers the latest site from the cached SiteInfo; with no cached info or no latest entry
        // it falls back to the study's first site, then to "".
        SiteInfo siteInfo = PreferenceCache.getOrDefault(PrefKeys.siteInfo, null);
        if (siteInfo != null) {
            SiteInfo.SiteMeta latestSiteInfo = siteInfo.getLatestSiteInfo();
            if (latestSiteInfo != null) {
                return latestSiteInfo.getSiteId();
            }
        }
        return getFirstSiteId();
    }

    public void setTaskSchedules(Map<String, SchedulesAndTasksModel.TaskScheduleModel> taskSchedules) {
        this.taskSchedules = taskSchedules;
    }

    public String getSiteName() {
        // Looks up getSiteId among the study's sites. Example: with sites A and B, a latest cached
        // site B gives B's name, while an unlisted id Z gives A's name rather than "".
        StudyModel mockStudy = getStudy();
        if (mockStudy != null && mockStudy.getSitesInfo() != null && !mockStudy.getSitesInfo().isEmpty()) {
            String siteId = getSiteId();
            for (int i = 0; i < mockStudy.getSitesInfo().size(); i++) {
                if (Objects.equals(siteId, mockStudy.getSitesInfo().get(i).id)) {
                    return mockStudy.getSitesInfo().get(i).name;
                }
            }
            return mockStudy.getSitesInfo().get(0).name;
        }
        return "";
    }

    public void setAppointmentStatus(TeleHealthAppointmentStatusResponse appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public long getStartDate() {
        // Epoch milliseconds, the unit getDaysSinceStart compares against
        // System.currentTimeMillis.
        return participant.getStartDate();
    }

    public void setTelehealthSlots(TeleHealthAvailableSlots telehealthSlots) {
        this.telehealthSlots = telehealthSlots;
    }

    /**
     * Get the start of the start day (set time to midnight).
     *
     * @return start of start_date
     */
    public DateTime getStartOfStartDay() {
        // Midnight is taken in Joda's default time zone, so the same instant can start a different
        // day on devices in other zones.
        return new DateTime(getStartDate()).withTimeAtStartOfDay();
    }

    public void setProfileReady(boolean profileReady) {
        this.profileReady = profileReady;
    }

    public StudyModel getStudy() {
        return study;
    }

    public boolean isTelehealthEnabled() {
        return telehealthEnabled;
    }

    /**
     * Video calls come with the study's telehealth integration; without it they are not offered.
     */
    public boolean isVideoCallDisabled() {
        return !telehealthEnabled;
    }

    /**
     * The back-navigation preference that task screens follow on their first step; on unless
     * the stored app configuration turns it off.
     */
    public boolean isBackNavigationEnabled() {
        return PreferenceCache.getPreferences(true).getBoolean("isBackNavigationEnabled", true);
    }

    public int getDaysSinceStart() {
        // Counts from the participant's start to the real current time; unlike getCurrentIsoDate
        // it ignores any UAT time-travel date.
        return DateUtils.getDays(getStartDate(), System.currentTimeMillis());
    }

    public void syncGroupsWithSydalio(List<String> siteIds) {
        // Subscribes to two groups, the study name and "COMMON", for the given sites; the callback
        // only logs, with the same message whether success is true or false, and nothing reaches
        // the caller.
        List<String> groups = new ArrayList<>();
        groups.add(study.getName());
        groups.add("COMMON");
        Sydalio.update(groups, siteIds, new f2.SydalioCallback() {
            @Override
            public void onComplete(boolean success) {
                AppLogger.info("APP_LANAGA", "Group sync complete for Study" + study.getName());
            }
        });
    }

    public TargetLesionModel getTargetLesion() {
        return targetLesion;
    }

    public SchedulesAndTasksModel.TaskScheduleModel getTaskSchedule(String taskId) {
        return taskSchedules.get(taskId);
    }

    public Map<String, ActivityOpenHelperModel> getActivityHelpers() {
        if (activityHelpers == null) {
            activityHelpers = new HashMap<>();
        }
        return activityHelpers;
    }

    public List<SchedulesAndTasksModel.TaskScheduleModel> getTaskScheduleList() {
        // Returns a new ArrayList copy of the values, so changing the list leaves the map alone;
        // its order is the map's iteration order, which for the HashMap built by initTaskSchedules
        // is unspecified. A map set to null yields an immutable empty list.
        if (getTaskScheduleMap() != null) {
            return Collections.list(Collections.enumeration(getTaskScheduleMap().values()));
        }
        return Collections.emptyList();
    }

    public Map<String, SchedulesAndTasksModel.TaskScheduleModel> getTaskScheduleMap() {
        return taskSchedules;
    }

    public TeleHealthAppointmentStatusResponse getAppointmentStatus() {
        return appointmentStatus;
    }

    public TeleHealthAvailableSlots getTelehealthSlots() {
        return telehealthSlots;
    }

    public boolean isActivityAllowed() {
        return activityAllowed;
    }

    public boolean isProfileReady() {
        return profileReady;
    }

    // Consent needs to be eSigned or not?
    public boolean isESignatureRequired() {
        // The study flag and a stored country code of exactly "DNK" must both hold; with no code
        // stored the country reads as "" and eSignature stays off.
        return study.isESignature() && getCountryIsoCode().equals("DNK");
    }

    public boolean hasInvitationCode() {
        return !TextUtils.isEmpty(invitationCode);
    }

    public boolean isParticipantActive() {
        return participant.isActive();
    }

    public boolean isReady() {
        return ready;
    }

    // Is this an invited participant by phone?
    public Boolean isPhoneVerification(){
        StudyModel study = getStudy();

        // An existing invitation decides alone: one with method "email" returns false without
        // consulting the profile, even if the profile says "phone". Only without an invitation
        // does the stored profile count, and either way the study must be ByInvitation; "phone" is
        // matched case-sensitively, the onboard type is not.
        return (getInvitation()!=null && getInvitation().verificationMethod!=null && getInvitation().verificationMethod.equals("phone") && study.getOnBoardType().equalsIgnoreCase("ByInvitation"))
                || (getInvitation()==null && getStoredProfile()!=null && getStoredProfile().verificationMethod!=null && getStoredProfile().verificationMethod.equals("phone") && study.getOnBoardType().equalsIgnoreCase("ByInvitation"));
    }

    // Was this user invited with a phone?
    public Boolean isProfilePhoneVerified(Profile profile){
        // A null profile or method gives false; only the exact lowercase "phone" counts.
        return (profile!=null && profile.verificationMethod!=null && profile.verificationMethod.equals("phone"));
    }

    // Is this study invited with a phone?
    public Boolean isStudyVerificationMobile(){
        String verificationMethod = resolveVerificationMethod();
        Boolean verificationMethodMobile = false;

        AppLogger.debug("verificationMethodStudy","isStudyVerificationMethodMobile: "+verificationMethod);
        // "phone" and "both" mean mobile; "email", "" and any other value do not, so studies not
        // onboarded ByInvitation are never mobile here.
        switch(verificationMethod){
            case "phone":
                verificationMethodMobile = true;
                break;
            case "both":
                verificationMethodMobile = true;
                break;
            case "email":
                verificationMethodMobile = false;
                break;
            default:
                verificationMethodMobile = false;
                break;

        }
        return verificationMethodMobile;
    }

    // Has this user been invited or does it just onboard?
    public String getOnBoardType(){

        StudyModel study = getStudy();
        if (study != null && study.getOnBoardType() != null && !study.getOnBoardType().isEmpty()) {
            return study.getOnBoardType();
        }
        return "";
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isTimetravelAllowed() {
        // Read from the study on each call, unlike the flags the constructor copies.
        return study.isTimetravelAllowed();
    }

    public void setLocalPath(String localPath) {
        // The three target-lesion setters create the model on first use and fill one field each,
        // so local, outline and S3 paths accumulate on the same TargetLesionModel.
        if (targetLesion == null) {
            targetLesion = new TargetLesionModel();
        }
        targetLesion.localPath = localPath;
    }

    public boolean isVerificationSent() {
        return verificationSent;
    }

    /**
     * The outline shown over the camera at the next target lesion photo; created on first use.
     */
    public void setOutlinePath(String outlinePath) {
        if (targetLesion == null) {
            targetLesion = new TargetLesionModel();
        }
        targetLesion.outlinePath = outlinePath;
    }

    public void setS3Path(String s3Path) {
        if (targetLesion == null) {
            targetLesion = new TargetLesionModel();
        }
        targetLesion.s3Path = s3Path;
    }

    public String getAccessToken() {
        return participant.getAccessToken();
    }

    public void initTaskSchedules(Context context) {
        final Map<String, SchedulesAndTasksModel.TaskScheduleModel> schedules = new HashMap<>();
        // The subscription goes into DisposableHolder, so disposeAll cancels a load still running
        // and the schedule map then stays as it was. Each call fills its own new map, so a repeat
        // call replaces the schedules wholesale rather than merging.
        DisposableHolder.addDisposable(MainApp.appComponents.getTaskScheduleHelper(context).getTaskSchedulesGroupByTaskId()
                .compose(SingleUtils.applyDefault())
                .subscribe((taskSchedules) -> loadTaskSchedules(schedules, taskSchedules)));
    }

    public ConsentBody getConsentBody() {
        return PreferenceCache.get(PrefKeys.consent);
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public MultiConsentBody getMultiConsentBody() {
        return PreferenceCache.get(PrefKeys.multiConsent);

    }

    public List<CountryCode> getCountryCodes(Context context) {
        List<CountryCode> countryCodes = MainApp.storageComponents.getResourceProvider().getCountryCodesResource().create(context);
        // A null result becomes an immutable empty list, so callers can iterate without a null
        // check.
        return countryCodes != null ? countryCodes : Collections.emptyList();
    }

    public Profile getStoredProfile() {
        // Read from the account store on every call, so it reflects the latest save made by
        // updateProfile.
        return MainApp.appComponents.getAccountStore().getProfile();
    }

    public String getCountryIsoCode() {
        return PreferenceCache.getPreferences(true).getString("countryIsoCode", "");
    }

    public SessionInfo getSession() {
        return participant.getSession();
    }

    public boolean isTimeTravelEnabled() {
        return timeTravelEnabled;
    }

    public String getTimeZoneOffset() {
        // Formats the current instant's offset in the default time zone; the formatter is built
        // per call, so concurrent callers never share one.
        SimpleDateFormat tzOffsetDateFormat = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        return tzOffsetDateFormat.format(System.currentTimeMillis());
    }

    public MultiConsentBody getMultiConsentField() {
        return multiConsent;
    }

    public String getCurrentIsoDate(){
        Date uatCurrentDate = null;
        // The stored time-travel date is used only when isUatTimeTraveling is set and a date is
        // stored; a set flag without a date and an unset flag both fall back to the real current
        // time.
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling)){
            if(PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null){
            uatCurrentDate = DateUtils.getUATTimeTravelDateAndTimeCombination();
            return DateUtilsISO.INSTANCE.formatDateInISOFormat(uatCurrentDate);
            }
            uatCurrentDate = new Date();
            return DateUtilsISO.INSTANCE.formatDateInISOFormat(uatCurrentDate);
        }
        else{
            uatCurrentDate = new Date();
            return DateUtilsISO.INSTANCE.formatDateInISOFormat(uatCurrentDate);
        }

    }

    public void setConsentBody(ConsentBody consentBody) {
        // Null is ignored, so this cannot clear a consent already cached; the same rule applies to
        // setMultiConsentBody, which writes only the cache and not the multiConsent field.
        if (consentBody != null) {
            PreferenceCache.put(PrefKeys.consent, consentBody);
        }
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    public void setMultiConsentBody(MultiConsentBody multiConsent) {
        if (multiConsent != null) {
            PreferenceCache.put(PrefKeys.multiConsent, multiConsent);
        }
    }

    public boolean isWithdrawn() {
        return withdrawn;
    }

    public void updateProfile(Profile profile) {
        // The profile is saved before ProfileUpdateEvent is posted on the default EventBus, so
        // subscribers rereading getStoredProfile see the new values; a null profile neither saves
        // nor posts.
        if (profile != null) {
            MainApp.appComponents.getAccountStore().saveProfile(profile);
            org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileUpdateEvent("Profile updated."));
        }
    }

    public List<String> getUatList() {
        // Fetched from the account repository on each call; getUatListAlt does the same for
        // disabled custom notification ids.
        return MainApp.repositoryProvider.getAccountRepo().getDisabledTaskIds();
    }

    public void saveSession(SessionInfo session) {
        // Delegates to the participant; this class keeps no SessionInfo of its own, and sessionId
        // is stored apart by setSessionId.
        this.participant.saveSession(session);
    }

    public List<String> getUatListAlt() {
        return MainApp.repositoryProvider.getAccountRepo().getDisabledCustomNotificationIds();
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTimeTravelEnabled(boolean timeTravelEnabled) {
        this.timeTravelEnabled = timeTravelEnabled;
    }

    public InpersonSiteAddress getSiteAddress() {
        return siteAddress;
    }

    public void setActivityAllowedFlag(boolean activityAllowed) {
        this.activityAllowed = activityAllowed;
    }

    public InvitationResponse getInvitation() {
        return invitation;
    }

    public void setMultiConsentField(MultiConsentBody multiConsent) {
        // Null is ignored, so once set the field cannot be cleared through this setter.
        if (multiConsent != null) {
            this.multiConsent = multiConsent;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    public List<MileStoneModel> getMilestones() {
        List<MileStoneModel> milestoneModelList = study.getMilestonesList();
        // drop milestones that are hidden from the timeline, then sort by milestone day
        if (milestoneModelList != null && milestoneModelList.size() > 0) {
            // Removes through the iterator, editing the study's own list in place; a null
            // doNotShowTimeline counts as shown.
            for (Iterator<MileStoneModel> iterator = milestoneModelList.iterator(); iterator.hasNext();) {
                MileStoneModel mileStoneModel = iterator.next();
                if (mileStoneModel.getDoNotShowTimeline()!=null && mileStoneModel.getDoNotShowTimeline()) {
                    iterator.remove();
                }
            }
            Collections.sort(milestoneModelList, (a, b) -> compareMilestones(a, b));

        }
        // Calls getMilestonesList again rather than returning the local list, so the result is
        // filtered and sorted only when the study hands back the same list object. Example: days
        // 30, 7 and a hidden 14 come back as 7 then 30.
        return study.getMilestonesList();
    }

    public void setWithdrawn(boolean withdrawn) {
        this.withdrawn = withdrawn;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setTokenName(String name) {
        this.tokenName = name;
    }

    public Participant getParticipant() {
        return participant;
    }

    public void setSiteAddress(InpersonSiteAddress siteAddress) {
        this.siteAddress = siteAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Returns the registration-step value, unrelated to the stored profile that
     * getParticipantFirstName reads.
     */
    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getParticipantFirstName() {
        // First name from the stored profile's participant meta, or the last name when the first
        // is null or empty; with no profile or meta the result is "".
        Profile profile = getStoredProfile();
        if (profile != null && profile.getParticipantMeta() != null) {
            String firstName = profile.getParticipantMeta().firstName;
            if (TextUtils.isEmpty(firstName)) {
                firstName = profile.getParticipantMeta().lastName;
            }
            return firstName;
        }
        return "";
    }

    public void setInvitation(InvitationResponse invitation) {
        this.invitation = invitation;
    }

    public List<Object> getPendingNotifications() {
        return pendingNotifications;
    }

    public String getPendingTaskId() {
        return pendingTaskId;
    }

    /**
     * The task to open once the schedules are loaded, e.g. from a notification tap; null when none.
     */
    public void setPendingTaskId(String pendingTaskId) {
        this.pendingTaskId = pendingTaskId;
    }

    public boolean hasPendingTask() {
        return !TextUtils.isEmpty(pendingTaskId);
    }

    /**
     * Days of schedules loaded at a time, from the participant's session.
     */
    public int getScheduleDays() {
        return participant.getScheduleDuration();
    }

    /**
     * Days the downloaded schedules cover, so the app can be used offline for as many.
     */
    public int getOfflineLimit() {
        return getScheduleDays();
    }

    /**
     * The study's duration in days, the period the app can be used from the study start.
     */
    public long getTrialPeriod() {
        return study.getStudyDuration();
    }

    public boolean isDataVantEnabled() {
        return dataVantEnabled;
    }

    public void setDataVantEnabled(boolean dataVantEnabled) {
        this.dataVantEnabled = dataVantEnabled;
    }

    public boolean isDataVantAccepted() {
        return dataVantAccepted;
    }

    public void setDataVantAccepted(boolean dataVantAccepted) {
        this.dataVantAccepted = dataVantAccepted;
    }

    /**
     * True while a telehealth video call screen is running.
     */
    public boolean isCallInProgress() {
        return callInProgress;
    }

    public void setCallInProgress(boolean callInProgress) {
        this.callInProgress = callInProgress;
    }

    public boolean isValidicConnected() {
        return validicConnected;
    }

    public void setValidicConnected(boolean validicConnected) {
        this.validicConnected = validicConnected;
    }

    /**
     * Staff (IRB) users sign the documents they review; participants only receive them.
     */
    public boolean isStaffUser() {
        return PreferenceCache.get(PrefKeys.isIrbLoginInstanceApp);
    }

    /**
     * With more than one account kept on this device, a task first names the participant it is
     * being completed for.
     */
    public boolean isDisplayNameRequired() {
        return MainApp.appComponents.getAccountStore().hasMultipleAccounts();
    }

    public boolean hasSavedConsentForm() {
        // Checks only the cached single consent body, not the multi-consent body.
        return getConsentBody() != null;
    }

    public void setValidicChanged(boolean validicChanged) {
        this.validicChanged = validicChanged;
    }

}
