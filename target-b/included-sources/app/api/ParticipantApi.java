package app.api;

import com.thread.TURBO.IRBScreen.SessionInfoForIRB;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.ActivityBody;
import com.thread.TURBO.bridge.body.AdherenceBody;
import com.thread.TURBO.bridge.body.AdherenceRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.CountryLanguageCheckBody;
import com.thread.TURBO.bridge.body.CreateUserNameBody;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.bridge.body.EULABody;
import com.thread.TURBO.bridge.body.EmailBody;
import com.thread.TURBO.bridge.body.EmailForgotBody;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.bridge.body.PasswordBody;
import com.thread.TURBO.bridge.body.PhoneNumberBody;
import com.thread.TURBO.bridge.body.PreSignedUrlBody;
import com.thread.TURBO.bridge.body.ProfileBody;
import com.thread.TURBO.bridge.body.RefreshTokenBody;
import com.thread.TURBO.bridge.body.SignInBody;
import com.thread.TURBO.bridge.body.SignUpBody;
import com.thread.TURBO.bridge.body.StudyFeatures;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.bridge.body.StudyPushMetaData;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.bridge.body.TaskScheduleBody;
import com.thread.TURBO.bridge.body.TaskScheduleRequest;
import com.thread.TURBO.bridge.body.TriggeredDayBody;
import com.thread.TURBO.bridge.body.VerifyOTPBody;
import com.thread.TURBO.bridge.body.VisitAddress;
import com.thread.TURBO.bridge.body.WithdrawStudyBody;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.model.AccountDeletion;
import com.thread.TURBO.model.CalendarHistoryModel;
import com.thread.TURBO.model.ClearNotificationDataModel;
import com.thread.TURBO.model.CohortDataModel;
import com.thread.TURBO.model.CohortResponse;
import com.thread.TURBO.model.ConsentDocResponseModel;
import com.thread.TURBO.model.Countrylistmodel;
import com.thread.TURBO.model.DeviceDataModel;
import com.thread.TURBO.model.DisableItems;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.DocumentUploadModel;
import com.thread.TURBO.model.ESignStatusAPIResponseModel;
import com.thread.TURBO.model.GetDisableItems;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.Languagelistmodel;
import com.thread.TURBO.model.NotificationPostDataModel;
import com.thread.TURBO.model.NotificationResponseList;
import com.thread.TURBO.model.OnDemandStatusResponseModel;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.ParticipantAdminModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.model.ParticipantOnBoardingConsentEventsModel;
import com.thread.TURBO.model.ParticipantStatus;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.PsoriasisSkinTrackerUploadModel;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.model.ScheduleStatus;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.SiteTeamVisitNotificationResponse;
import com.thread.TURBO.model.StudyAppMetaData;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.TeleHealthAppointmentList;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.model.VerificationOptInSMSModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

import org.talberia.backbone.DataResponse;

import retrofit2.Call;
import retrofit2.Response;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Declares the participant-facing HTTP endpoints. Every call against the API host takes its
 * headers from the caller as a map, so authentication and locale headers have to be assembled
 * before each call; nothing in this interface adds them. Methods returning Response<T> expose the
 * status code and headers to the caller, while those returning a bare model type hand over only
 * the decoded body. Several routes are declared twice with different return or wrapper types, and
 * each declaration builds the same request.
 */
public interface ParticipantApi {

    /**
     * All four query values are plain Strings chosen by the caller. The result is wrapped in
     * Response, so the status code stays visible.
     */
    @GET("/api/v3/participantmanagement/participants/instance/studies")
    Observable<Response<StudyListBody>> getStudiesForInstance(@HeaderMap Map<String, String> headers,@Query("email") String email,@Query("country") String country,@Query("deviceType") String deviceType,@Query("userRole") String userRole);

    /**
     * studyId and activityId fill the path, while fileName and participantId go in the query. It
     * returns a Call, which can be executed only once, so clone it before retrying.
     */
    @GET("/api/v1/responsemanagement/studies/{studyId}/activity/{activityId}/presignedurl")
    Call<PsoriasisSkinTrackerUploadModel> getPresignedUrl(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId,
                                                          @Path("activityId") String activityId,
                                                          @Query("fileName") String fileName, @Query("participantId") String participantId);

    /**
     * The whole target comes from url, so the request goes to that address rather than under the
     * API base path. Unlike the other calls, it takes no header map. The content type sent is
     * whatever the given RequestBody declares. As a Call it runs once, so clone it before a retry.
     */
    @PUT
    Call<ResponseBody> uploadToUrl(@Url String url, @Body RequestBody file);

    /**
     * This is an absolute-URL GET with no header map. The returned ResponseBody holds an open
     * connection and must be read fully or closed by the caller, or the connection is not
     * released.
     */
    @GET
    Observable<Response<ResponseBody>> fetchFile(@Url String url);

    /**
     * This builds exactly the same request as fetchFile, with the same wrapper. The same rule on
     * closing the ResponseBody applies.
     */
    @GET
    Observable<Response<ResponseBody>> fetchResource(@Url String url);

    /**
     * This is the same request as fetchFile, returned through Single instead of Observable. The ResponseBody
     * still has to be consumed or closed.
     */
    @GET
    Single<Response<ResponseBody>> fetchUrlRaw(@Url String url);

    /**
     * This has the same declaration as fetchUrlRaw, and the two differ only in name.
     */
    @GET
    Single<Response<ResponseBody>> fetchUrlObservable(@Url String url);

    /**
     * This is the v4 sign-in route. SignInBody is shared with signInV3 and generateJwtToken, so a
     * field added to that class is sent on all three routes.
     */
    @POST("/api/v4/participantmanagement/participants/signin")
    Single<Response<SessionInfo>> signInV4(@HeaderMap Map<String, String> headers,
                                       @Body SignInBody body);

    /**
     * It has the same body and response types as signInV4 but posts to a different route.
     */
    @POST("/api/v4/participantmanagement/participants/generatejwttoken")
    Single<Response<SessionInfo>> generateJwtToken(@HeaderMap Map<String, String> headers,
                                                 @Body SignInBody body);

    /**
     * This is the v3 sign-in route, with the same shape as signInV4.
     */
    @POST("/api/v3/participantmanagement/participants/signin")
    Single<Response<SessionInfo>> signInV3(@HeaderMap Map<String, String> headers,
                                       @Body SignInBody body);

    /**
     * The IRB calls sit under /api/v1/auth rather than participantmanagement and take a
     * ParticipantAdminModel instead of SignInBody. They return SessionInfoForIRB directly, so no
     * status code or header reaches the caller from this declaration.
     */
    @POST("/api/v1/auth/generatejwttoken")
    Single<SessionInfoForIRB> generateIrbJwtToken(@HeaderMap Map<String, String> headers,
                                                @Body ParticipantAdminModel participantAdminModel);

    /**
     * This has the same body and return type as generateIrbJwtToken, under the sign-in route.
     */
    @POST("/api/v1/auth/sign-in")
    Single<SessionInfoForIRB> signInForIrb(@HeaderMap Map<String, String> headers, @Body ParticipantAdminModel participantAdminModel);

    /**
     * Token refresh is a PUT. The refresh token travels in the body, and the renewed session comes
     * back inside the Response.
     */
    @PUT("/api/v2/participantmanagement/participants/token")
    Observable<Response<SessionInfo>> refreshToken(@HeaderMap Map<String, String> headers,
                                                @Body RefreshTokenBody refreshTokenBody);

    /**
     * This is the v3 sign-out route. signOut below is the v2 route with the same shape and the
     * same wrapper.
     */
    @PUT("/api/v3/participantmanagement/participants/{pid}/signout")
    Single<Response<DataResponse>> signOutV3(@HeaderMap Map<String, String> headers,
                                             @Path("pid") String pid);

    @PUT("/api/v2/participantmanagement/participants/{pid}/signout")
    Single<Response<DataResponse>> signOut(@HeaderMap Map<String, String> headers,
                                         @Path("pid") String participantId);

    /**
     * Routes under /cognito form a separate group from participantmanagement. Most return
     * DataResponse without a Response wrapper, so only the decoded body reaches the caller.
     */
    @POST("/cognito/api/v1/participant/email/status")
    Observable<DataResponse> checkEmailStatus(@HeaderMap Map<String, String> headers,
                                               @Body VerifyOTPBody verifyOTPBody);

    /**
     * language and country travel as query parameters, not inside SignUpBody.
     */
    @POST("/api/v4/participantmanagement/participants/signup")
    Observable<Response<SessionInfo>> signUpV4(@HeaderMap Map<String, String> headers,
                                                @Body SignUpBody body,
                                                @Query("language") String language,
                                                @Query("country") String country);

    /**
     * This is the v3 counterpart of signUpV4 and has identical parameters.
     */
    @POST("/api/v3/participantmanagement/participants/signup")
    Observable<Response<SessionInfo>> signUpV3(@HeaderMap Map<String, String> headers,
                                            @Body SignUpBody body,
                                            @Query("language") String language,
                                            @Query("country") String country);

    /**
     * This returns a bare list with no Response wrapper, so the status code is not visible to the
     * caller.
     */
    @GET("/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedCountries")
    Observable<List<Countrylistmodel>> getLinkedCountries(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Query("languageId") String languageId
    );

    /**
     * Both countryId and studyVersionId are sent as query parameters next to the studyId path
     * segment.
     */
    @GET("/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedLanguages")
    Observable<List<Languagelistmodel>> getLinkedLanguages(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Query("countryId") String countryId,
            @Query("studyVersionId") String studyVersionId
    );

    /**
     * Every entry of queryMap becomes a query parameter, in addition to the TaskScheduleBody sent
     * as the body.
     */
    @POST("/api/v1/responsemanagement/participants/taskschedules")
    Single<Response<ResponseBody>> postTaskSchedules(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> queryMap,
            @Body TaskScheduleBody taskScheduleBody
    );

    @POST("/api/v2/participantmanagement/participant/cohort")
    Observable<Response<ResponseBody>> postCohort(
            @HeaderMap Map<String, String> headers,
            @Body CohortDataModel body
    );

    /**
     * The general OTP routes and the participant OTP routes take the same EmailBody. Only the path
     * tells them apart.
     */
    @POST("/cognito/api/v1/participant/general/otp/send")
    Observable<DataResponse> sendGeneralOtp(@HeaderMap Map<String, String> headers,
                                             @Body EmailBody emailBody);

    @POST("/cognito/api/v1/participant/otp/send")
    Observable<DataResponse> sendOtp(@HeaderMap Map<String, String> headers,
                                    @Body EmailBody emailBody);

    /**
     * This is the resend counterpart of sendGeneralOtp, with the same body type.
     */
    @POST("/cognito/api/v1/participant/general/otp/resend")
    Observable<DataResponse> resendGeneralOtp(
        @HeaderMap Map<String, String> headers,
        @Body EmailBody emailBody
    );

    /**
     * Verification reuses EmailBody rather than VerifyOTPBody, so the code being verified has to
     * be carried by that class.
     */
    @POST("/cognito/api/v1/participant/otp/verify")
    Observable<DataResponse> verifyEmailOtp(@HeaderMap Map<String, String> headers,
                                             @Body EmailBody body);

    /**
     * This takes VerifyOTPBody, the same class that checkEmailStatus posts.
     */
    @POST("/cognito/api/v1/participant/web-register")
    Observable<DataResponse> registerWebUser(@HeaderMap Map<String, String> headers,
                                              @Body VerifyOTPBody verifyOTPBody);

    /**
     * The GET and the PUT share the smstoggle path. The PUT below carries the new value as a query
     * parameter, not a body.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/smstoggle")
    Observable<OptInSMSModel> getSmsOptIn(@HeaderMap Map<String, String> headers,
                                           @Path("pid") String participantId);

    /**
     * optInSms is a primitive boolean, so it is always sent as true or false and can never be left
     * out.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/smstoggle")
    Observable<Response<DataResponse>> updateSmsOptIn(@HeaderMap Map<String, String> headers,
                                                       @Path("pid") String participantId,
                                                       @Query("optInSms") boolean optInSms);

    /**
     * This is the verification-phone counterpart of getSmsOptIn and returns the bare model.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/verification/smstoggle")
    Observable<VerificationOptInSMSModel> getVerificationSmsOptIn(@HeaderMap Map<String, String> headers,
                                                                 @Path("pid") String participantId);

    /**
     * Unlike updateSmsOptIn, this PUT returns the updated VerificationOptInSMSModel inside the
     * Response. The primitive flag is always sent.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/verification/smstoggle")
    Observable<Response<VerificationOptInSMSModel>> updateVerificationSmsOptIn(@HeaderMap Map<String, String> headers,
                                                       @Path("pid") String participantId,
                                                       @Query("verificationPhoneOptInSms") boolean verificationPhoneOptInSms);

    @GET("/api/v1/participantmanagement/participants/{pid}/sites")
    Single<Response<SiteInfo>> getParticipantSites(@HeaderMap Map<String, String> headers,
                                                 @Path("pid") String pid,
                                                 @Query("studyId") String studyId);

    /**
     * This is the same GET as getParticipant. It leaves the payload as a raw ResponseBody, which
     * the caller must read or close.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}")
    Single<Response<ResponseBody>> getParticipantRaw(@HeaderMap Map<String, String> headers,
                                                   @Path("pid") String pid);

    /**
     * This is the same route as getParticipantRaw, decoded into DataResponse.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}")
    Single<Response<DataResponse>> getParticipant(@HeaderMap Map<String, String> headers,
                                                      @Path("pid") String pid);

    @GET("/api/v1/participantmanagement/participants/{pid}/status")
    Single<Response<ParticipantStatus>> getParticipantStatus(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * This PUT has no body. The activation code, studyId, language and country all travel in the
     * query.
     */
    @PUT("/api/v1/participantmanagement/participants/activate")
    Observable<Response<InvitationResponse>> activateParticipant(@HeaderMap Map<String, String> headers,
                                                           @Query("code") String code,
                                                           @Query("studyId") String studyId,
                                                            @Query("language")  String language,
                                                            @Query("country") String country);

    /**
     * This decodes into InvitationResponse, the same class activateParticipant returns, but
     * without a Response wrapper.
     */
    @GET("/api/v1/participantmanagement/participants/approvedlanguages")
    Observable<InvitationResponse> getApprovedLanguages(@HeaderMap Map<String, String> headers,
                                                 @Query("siteId") String siteId,
                                                 @Query("countryId") String countryId);

    /**
     * This POST has no body. The phone number and its country code are separate query parameters.
     */
    @POST("/api/v1/participantmanagement/participants/send/login/otp")
    Observable<Response<ResponseBody>> sendLoginOtp(@HeaderMap Map<String, String> headers,
                                                     @Query("studyId") String studyId,
                                                     @Query("mobileCountryCode") String mobileCountryCode,
                                                     @Query("phone") String phoneNumber);



    /**
     * The GET and POST share this path. Each entry of values becomes a query parameter.
     */
    @GET("/api/v2/responsemanagement/participants/{participantId}/tasksadherence")
    Single<Response<List<TaskAdherence>>> getTasksAdherence(@HeaderMap Map<String, String> headers,
                                                          @Path("participantId") String participantId,
                                                          @QueryMap Map<String, String> values);

    /**
     * This is the same route as getTasksAdherence with an AdherenceRequestBody added. Both calls
     * return the adherence list.
     */
    @POST("/api/v2/responsemanagement/participants/{participantId}/tasksadherence")
    Single<Response<List<TaskAdherence>>> postTasksAdherence(@HeaderMap Map<String, String> headers,
                                                          @Path("participantId") String participantId,
                                                           @QueryMap Map<String, String> values,
                                                           @Body AdherenceRequestBody adherenceRequestBody);

    /**
     * This is the same route as getStudyFeatures, returned through Single instead of Observable.
     */
    @GET("/api/v1/studymanagement/studies/{studyId}/mobile/studyfeatures")
    Single<Response<StudyFeatures>> getStudyFeaturesObservable(@HeaderMap Map<String, String> headers,
                                                   @Path("studyId") String studyId, @Query("featureKey") String featureKey);

    /**
     * This is the same request as getStudyFeaturesObservable.
     */
    @GET("/api/v1/studymanagement/studies/{studyId}/mobile/studyfeatures")
    Observable<Response<StudyFeatures>> getStudyFeatures(@HeaderMap Map<String, String> headers,
                                                     @Path("studyId") String studyId, @Query("featureKey") String featureKey);

    @GET("/api/v1/studymanagement/studies/{studyId}/studyappmetadata")
    Single<Response<List<StudyAppMetaData>>> getStudyAppMetaData(@HeaderMap Map<String, String> headers,
                                                         @Path("studyId") String studyId);

    /**
     * Reading schedules is done as a POST so the ids can travel in the TaskScheduleRequest body.
     * androidCall is a primitive and always sent. If map also holds an androidCall key, the
     * parameter appears twice in the query.
     */
    @POST("/api/v1/responsemanagement/participants/taskschedulesbyids")
    Single<Response<TaskScheduleBody>> getTaskSchedulesByIds(@HeaderMap Map<String, String> headers,
                                                           @QueryMap Map<String, String> map,@Query("androidCall") boolean androidCall,
                                                           @Body TaskScheduleRequest taskScheduleRequest);

    @GET("/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/assets")
    Observable<Response<ResponseBody>> getStudyVersionAssets(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Path("versionId") String versionId
    );

    /**
     * participantId and buildCompileVersion are query parameters next to the two path ids.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/validate")
    Observable<Response<ResponseBody>> validateStudyVersion(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Path("versionId") String versionId,
            @Query("participantId") String participantId,
            @Query("buildCompileVersion") String buildCompileVersion
    );

    /**
     * The query name is written in lowercase as languageversion, and the argument name matches it.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/participants/languages")
    Observable<Response<ResponseBody>> getStudyLanguages(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Query("languageversion") String languageversion
    );

    /**
     * Both ids fill path segments. The configuration comes back as a raw ResponseBody to be read
     * or closed.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/configuration/studyversion/{studyVersionId}")
    Observable<Response<ResponseBody>> getStudyVersionConfiguration(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Path("studyVersionId") String studyVersionId
    );

    /**
     * This takes no path or query arguments, so only the header map varies between calls.
     */
    @GET("/api/v3/participantmanagement/studies/instance/configuration")
    Observable<Response<ResponseBody>> getStudyInstanceConfiguration(
            @HeaderMap Map<String, String> headers);

    /**
     * Every entry of map becomes a query parameter after the pid path segment.
     */
    @GET("/api/v1/responsemanagement/participants/{pid}/historical/calendare/schedules")
    Single<Response<CalendarHistoryModel>> getCalendarHistory(@HeaderMap Map<String, String> headers,
                                                            @Path("pid") String pid,
                                                            @QueryMap Map<String, String> map);

    /**
     * This fetch is sent as a POST so the DailySummaryRequest can travel as a body, alongside the
     * query map.
     */
    @POST("/api/v2/responsemanagement/taskdetails")
    Single<Response<DailySummaryResponse>> getDailySummary(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> map,
            @Body DailySummaryRequest dailySummaryRequest);

    /**
     * This returns a bare list, so the status code is not visible. studyId is a query parameter.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/mobiledocuments")
    Observable<List<DocumentModel>> getMobileDocuments(@HeaderMap Map<String, String> headers,
                                                        @Path("pid") String pid,
                                                        @Query("studyId") String studyId);


    /**
     * The phone update is a PUT with a PhoneNumberBody, and the result comes wrapped in Response.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/phonenumber")
    Observable<Response<DataResponse>> updatePhoneNumber(@HeaderMap Map<String, String> headers,
                                                                 @Path("pid") String pid,
                                                                 @Body PhoneNumberBody requestBody);

    /**
     * The profile update is a PUT with a ProfileBody, and the result comes wrapped in Response.
     */
    @PUT("/api/v1/participantmanagement/participants/{pid}/profile")
    Observable<Response<DataResponse>> updateProfile(@HeaderMap Map<String, String> headers,
                                                                 @Path("pid") String pid,
                                                                 @Body ProfileBody requestBody);

    /**
     * This POST has no body, and both ids travel as path segments.
     */
    @POST("/api/v2/participantmanagement/participants/{pid}/dtversion/{dtVersionId}")
    Single<Response<DataResponse>> updateDtVersion(@HeaderMap Map<String, String> headers,
                                                 @Path("pid") String pid,
                                                 @Path("dtVersionId") String dtVersionId);

    /**
     * This POST has no body. The language id is a query parameter.
     */
    @POST("/api/v2/participantmanagement/participants/{pid}/languages")
    Single<Response<DataResponse>> updateParticipantLanguage(@HeaderMap Map<String, String> headers,
                                                          @Path("pid") String pid,
                                                          @Query("languageId") String languageId);

    /**
     * This PUT has no body. The otp travels as a query parameter.
     */
    @PUT("/api/v1/participantmanagement/participants/{participantId}/verify/otp")
    Observable<Response<ResponseBody>> verifyOtp(@HeaderMap Map<String, String> headers,
                                                 @Path("participantId") String participantId,
                                                 @Query("otp") String otp);



    /**
     * This path has no leading slash, unlike most here. Relative and absolute paths resolve
     * differently when the base URL carries a path of its own, so the two forms are not
     * interchangeable.
     */
    @PUT("api/v1/participantmanagement/participants/{participantId}/start/confirm")
    Observable<Response<ResponseBody>> confirmStart(@HeaderMap Map<String, String> headers,
                                                     @Path("participantId") String participantId,
                                                     @Body TriggeredDayBody triggeredDayBody,
                                                     @Query("studyId") String studyId);

    /**
     * This PUT has no body, and only the participant id is sent.
     */
    @PUT("/api/v1/participantmanagement/participants/{participantId}/resend/phone/otp")
    Observable<Response<ResponseBody>> resendPhoneOtp(@HeaderMap Map<String, String> headers,
                                                        @Path("participantId") String participantId);


    /**
     * participantLocalTime is a String whose format the caller fixes.
     */
    @POST("/api/v1/responsemanagement/feedback")
    Single<Response<ResponseBody>> submitFeedback(@HeaderMap Map<String, String> headers,
                                                @Query("participantId") String participantId,
                                                @Query("participantLocalTime") String participantLocalTime,
                                                @Body FeedbackBody feedbackModel);

    /**
     * This is the v1 route, with the same parameters and return type as getLatestSurveyResponse.
     */
    @GET("/api/v1/responsemanagement/surveys/{surveyId}/latestresponse")
    Single<Response<SurveyBody>> getLatestSurveyResponseV1(@HeaderMap Map<String, String> headers,
                                                       @Path("surveyId") String surveyId, @QueryMap Map<String, String> map);

    /**
     * This is the v2 route. Each entry of map becomes a query parameter.
     */
    @GET("/api/v2/responsemanagement/surveys/{surveyId}/latestresponse")
    Single<Response<SurveyBody>> getLatestSurveyResponse(@HeaderMap Map<String, String> headers,
                                                       @Path("surveyId") String surveyId, @QueryMap Map<String, String> map);

    /**
     * PreSignedUrlBody is both the request and the response type. As a Call it runs once, so clone
     * it before retrying.
     */
    @POST("/api/v1/responsemanagement/surveys/imagacapture/presignedurls")
    Call<PreSignedUrlBody> getImageCapturePresignedUrls(@HeaderMap Map<String, String> headers,
                                                        @Query("participantId") String participantId,
                                                        @Body PreSignedUrlBody preSignedUrlBody);

    /**
     * This uses the same QuizAnalyticsModel body type as submitConsent and submitDatavantConsent.
     */
    @POST("/api/v1/responsemanagement/onboarding")
    Observable<Response<ResponseBody>> submitOnboarding(@HeaderMap Map<String, String> headers,
                                                   @Body QuizAnalyticsModel unOnboardingModel);

    /**
     * consentID fills the path segment. The body is the same QuizAnalyticsModel as
     * submitOnboarding.
     */
    @POST("/api/v2/responsemanagement/onboarding/consent/{consentID}")
    Observable<Response<ResponseBody>> submitConsent(@HeaderMap Map<String, String> headers,
                                               @Path("consentID") String consentID,
                                               @Body QuizAnalyticsModel onboarding);

    /**
     * This path has no leading slash, so it resolves relative to the base URL's path instead of
     * the host root. language is a query parameter next to the body.
     */
    @POST("api/v1/responsemanagement/onboarding/datavant/consent/{consentID}")
    Observable<Response<ResponseBody>> submitDatavantConsent(@HeaderMap Map<String, String> headers,
                                               @Path("consentID") String consentID,
                                               @Body QuizAnalyticsModel onboarding,
                                               @Query("language") String language);

    /**
     * participantId and studyId fill two adjacent path segments with no literal between them, so
     * they bind by name and their order matters only in the path.
     */
    @POST("/api/v2/responsemanagement/participants/{participantId}/{studyId}/consents")
    Observable<Response<ResponseBody>> postOnboardingConsentEvents(@HeaderMap Map<String, String> headers,
                                                            @Path("participantId") String participantId,
                                                            @Path("studyId") String studyId,
                                                            @Body ParticipantOnBoardingConsentEventsModel consentEventsModel);

    /**
     * The path placeholder participantId is bound from the argument named pid.
     */
    @GET("/api/v2/participantmanagement/participants/{participantId}/signedconsents")
    Observable<Response<List<ConsentDocResponseModel>>> getSignedConsents(@HeaderMap Map<String, String> headers,
                                                                           @Path("participantId") String pid);
    /**
     * This shares the contact/pi path with getSiteParticipantContact under v2, decoded into
     * InpersonSiteAddress.
     */
    @GET("/api/v2/responsemanagement/contact/pi")
    Observable<Response<InpersonSiteAddress>> getInpersonSiteAddress(@HeaderMap Map<String, String> headers,
                                                               @Query("siteId") String siteId,
                                                               @Query("participantId") String participantId);

    /**
     * This is the v1 route of the same path. It returns a raw ResponseBody that must be read or
     * closed.
     */
    @GET("/api/v1/responsemanagement/contact/pi")
    Observable<Response<ResponseBody>> getSiteParticipantContact(@HeaderMap Map<String, String> headers,
                                                               @Query("siteId") String siteId,
                                                               @Query("participantId") String participantId);

    /**
     * The placeholders are named participant, version and scheduleDay. scheduleDay is a String
     * filled into the path as given.
     */
    @POST("/api/v1/responsemanagement/participant/{participant}/version/{version}/notifications/scheduleDay/{scheduleDay}")
    Observable<NotificationResponseList> postNotificationsForDay(@HeaderMap Map<String, String> headers,
                                                                  @Path("participant") String participantId,
                                                                  @Path("version") String versionId,
                                                                  @Path("scheduleDay") String scheduleDay,
                                                                  @Body NotificationPostDataModel notificationPostDataModel);

    /**
     * siteId fills the path, and participantId is a query parameter.
     */
    @GET("/api/v1/responsemanagement/telehealth/site/{siteId}/appointments")
    Observable<Response<TeleHealthAppointmentList>> getTeleHealthAppointments(@HeaderMap Map<String, String> headers,
                                                                @Path("siteId") String siteId,
                                                                @Query("participantId") String participantId);

    /**
     * This is the same PUT route as confirmAppointmentWithWindow. isReschedule and
     * isScheduledOutsideCompletionWindow are primitives and always sent, while rescheduleId is a
     * String bound to the query name rescheduleId.
     */
    @PUT("/api/v1/responsemanagement/telehealth/site/{siteId}/appointment")
    Observable<Response<ConfirmAppointmentResponseBody>> confirmAppointment(
            @HeaderMap Map<String, String> headers,
            @Path("siteId") String siteId,
            @Query("participantId") String participantId,
            @Query("isReschedule") boolean isReschedule,
            @Query("rescheduleId")  String rescheduleAppointmentId,
            @Query("isScheduledOutsideCompletionWindow") boolean isScheduledOutsideCompletionWindow,
            @Body ConfirmAppointmentRequestBody body);

    /**
     * This omits isReschedule and rescheduleId. The window flag is a boxed Boolean, so callers can
     * pass null here, unlike the primitive in confirmAppointment.
     */
    @PUT("/api/v1/responsemanagement/telehealth/site/{siteId}/appointment")
    Observable<Response<ConfirmAppointmentResponseBody>> confirmAppointmentWithWindow(
            @HeaderMap Map<String, String> headers,
            @Path("siteId") String siteId,
            @Query("participantId") String participantId,
            @Query("isScheduledOutsideCompletionWindow") Boolean isScheduledOutsideCompletionWindow,
            @Body ConfirmAppointmentRequestBody body);

    /**
     * The /esign prefix sets this apart from the participant and response routes. The bare model
     * return hides the status code.
     */
    @GET("/esign/api/v1/order-status")
    Observable<ESignStatusAPIResponseModel> getEsignOrderStatus(
            @HeaderMap Map<String, String> headers,
            @Query("type") String type,
            @Query("docId") String docId,
            @Query("userType") String userType,
            @Query("orderTaskId") String orderTaskId,
            @Query("studyId") String studyId
            );

    /**
     * The GET and POST share the contact-details path for one appointment.
     */
    @GET("/api/v1/responsemanagement/participant/telehealth/studies/appointment/{appointmentId}/contact-details")
    Observable<Response<VisitAddress>> getVisitAddress(@HeaderMap Map<String, String> headers,
                                                             @Path("appointmentId") String appointmentId,
                                                             @Query("participantId") String participantId);

    /**
     * VisitAddress is the body here and the GET's result type. participantId is a query parameter.
     */
    @POST("/api/v1/responsemanagement/participant/telehealth/studies/appointment/{appointmentId}/contact-details")
    Observable<Response<ResponseBody>> postVisitAddress(@HeaderMap Map<String, String> headers,
                                                        @Path("appointmentId") String appointmentId,
                                                        @Body VisitAddress visitAddress,
                                                        @Query("participantId") String participantId);


    /**
     * siteId appears twice, once in the path via siteId and once in the query via siteId1. The two
     * arguments are independent, so each has to be filled. startDate, endDate and timeZone are
     * Strings whose format the caller fixes.
     */
    @GET("/api/v1/responsemanagement/telehealth/site/{siteId}/appointment")
    Observable<Response<TeleHealthAvailableSlots>> getAvailableSlots(@HeaderMap Map<String, String> headers,
                                                                @Path("siteId") String siteId,
                                                                @Query("studyId") String studyId,
                                                                @Query("siteId") String siteId1,
                                                                @Query("participantId") String participantId,
                                                                @Query("startDate") String startDate,
                                                                @Query("endDate") String endDate,
                                                                @Query("visitId") String visitId,
                                                                      @Query("timeZone") String timeZone);

    /**
     * The deletion request is a POST with an AccountDeletion body, and it returns DataResponse
     * inside a Response.
     */
    @POST("/api/v1/participantmanagement/participants/{pid}/request-delete-account")
    Observable<Response<DataResponse>> requestAccountDeletion(@HeaderMap Map<String, String> headers,
                                                                 @Path("pid") String participantId,
                                                                 @Body AccountDeletion body);

    /**
     * The placeholder named participants takes the single id passed as participants. This returns
     * a bare model.
     */
    @GET("/api/v1/responsemanagement/participants/{participants}/demand/activity/status")
    Observable<OnDemandStatusResponseModel> getOnDemandStatus(@HeaderMap Map<String, String> headers,
                                                               @Path("participants") String participants,
                                                               @Query("studyId") String studyId);

    /**
     * This PUT carries a ClearNotificationDataModel body, and the placeholder participants is
     * bound from participantId.
     */
    @PUT("/api/v1/responsemanagement/participants/{participants}/notifications")
    Observable<Response<ResponseBody>> clearNotifications(@HeaderMap Map<String, String> headers,
                                                           @Path("participants") String participantId,
                                                           @Body ClearNotificationDataModel clearNotificationDataModel);

    @GET("/api/v2/responsemanagement/participants/appointment-status")
    Observable<Response<TeleHealthAppointmentStatusResponse>> getAppointmentStatus(@HeaderMap Map<String, String> headers,
                                                               @Query("participantId") String participantId);

    /**
     * This path has no leading slash, so it resolves relative to the base URL's path, like
     * confirmStart.
     */
    @GET("api/v1/participantmanagement/participants/{participantId}/start/status")
    Observable<Response<ResponseBody>> getStartStatus(@HeaderMap Map<String, String> headers,
                                                               @Path("participantId") String participantId,
                                                               @Query("studyId") String studyId);

    /**
     * offset is a primitive long, so it is always sent, and 0 goes out as 0.
     */
    @GET("/api/v2/responsemanagement/participants/videocall-details")
    Observable<Response<TeleHealthSessionResponse>> getVideoCallDetails(@HeaderMap Map<String, String> headers,
                                                                         @Query("participantId") String participantId,
                                                                         @Query("id") String id,
                                                                         @Query("offset") long offset);

    /**
     * This PUT has no body. The participant and call ids travel in the query.
     */
    @PUT("/api/v2/responsemanagement/telehealth/appointment/rejectvideocall")
    Observable<Response<ResponseBody>> rejectVideoCall(@HeaderMap Map<String, String> headers,
                                                        @Query("participantId") String participantId,
                                                        @Query("id") String id);

    @POST("/api/v2/participantmanagement/participants/studies/{studyId}/studyregionpushmetadata")
    Observable<Response<ResponseBody>> postStudyPushMetadata(@HeaderMap Map<String, String> headers,
                                                              @Path("studyId") String studyId,
                                                              @Body StudyPushMetaData studyPushMetaData);

    @POST ("/api/v2/participantmanagement/participants/{participant_id}/eula")
    Observable<Response<ResponseBody>> acceptEula(@HeaderMap Map<String, String> headers,
                                            @Path("participant_id") String participantId,
                                            @Body EULABody body);

    /**
     * isTimeTravelEnabled is a primitive and always sent. participantLocalTime is a
     * caller-formatted String.
     */
    @POST("/api/v1/responsemanagement/activities")
    Single<Response<DataResponse>> submitActivities(@HeaderMap Map<String, String> headers,
                                                  @Query("participantId") String participantId,
                                                  @Query("participantLocalTime") String participantLocalTime,
                                                  @Query("isTimeTravelEnabled") boolean isTimeTravelEnabled,
                                                  @Body ActivityBody activityBody);

    /**
     * This is the v1 survey route, with parameters identical to submitSurveysV2.
     */
    @POST("/api/v1/responsemanagement/surveys")
    Single<Response<DataResponse>> submitSurveys(@HeaderMap Map<String, String> headers,
                                               @Query("participantId") String participantId,
                                               @Query("participantLocalTime") String participantLocalTime,
                                               @Query("isTimeTravelEnabled") boolean isTimeTravelEnabled,
                                               @Body SurveyBody surveyBody);

    /**
     * This is the v2 survey route. The primitive isTimeTravelEnabled is always sent.
     */
    @POST("/api/v2/responsemanagement/surveys")
    Single<Response<DataResponse>> submitSurveysV2(@HeaderMap Map<String, String> headers,
                                               @Query("participantId") String participantId,
                                               @Query("participantLocalTime") String participantLocalTime,
                                               @Query("isTimeTravelEnabled") boolean isTimeTravelEnabled,
                                               @Body SurveyBody surveyBody);

    /**
     * participantId is a query parameter, and the AdherenceBody is the body.
     */
    @PUT("/api/v1/responsemanagement/adherence")
    Single<Response<ResponseBody>> updateAdherence(@HeaderMap Map<String, String> headers,
                                                 @Query("participantId") String participantId,
                                                 @Body AdherenceBody adherenceBody);


    /**
     * The v3 route takes a MultiConsentBody, while postConsent below is the v1 route taking a
     * single ConsentBody.
     */
    @POST("/api/v3/participantmanagement/participants/{pid}/consents")
        Observable<Response<ResponseBody>> postConsents(@HeaderMap Map<String, String> headers,
                                                    @Path("pid") String participantId,
                                                    @Body MultiConsentBody consentBody);

    @POST("/api/v1/participantmanagement/participants/{pid}/consent")
    Single<Response<ResponseBody>> postConsent(@HeaderMap Map<String, String> headers,
                                             @Path("pid") String participantId,
                                             @Body ConsentBody consentBody);

    /**
     * status is a query parameter sent beside the MultiConsentBody.
     */
    @POST("/api/v1/participantmanagement/participants/{pid}/datavant/consents")
    Observable<Response<ResponseBody>> postDatavantConsents(@HeaderMap Map<String, String> headers,
                                                           @Path("pid") String participantId,
                                                            @Query("status") String status,
                                                             @Body MultiConsentBody multiConsentBody);

    /**
     * Withdrawal is a PUT with a WithdrawStudyBody, returned through Single.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/withdrawstudy")
    Single<Response<ResponseBody>> withdrawStudy(@HeaderMap Map<String, String> headers,
                                              @Path("pid") String participantId,
                                              @Body WithdrawStudyBody withdrawStudyBody);

    /**
     * pID in the path and participantId in the query are separate arguments, and nothing here ties
     * them to the same value.
     */
    @POST("/api/v2/participantmanagement/participants/{pID}/studies/{studyId}/configured/document")
    Observable<DataResponse> uploadConfiguredDocument(@HeaderMap Map<String, String> headers,
                                                       @Path("pID") String pID,
                                                       @Path("studyId") String studyId,
                                                       @Query("participantId") String participantId,
                                                       @Body ParticipantDocumentUploadModel participantPreScreeningDocumentUploadModel);

    /**
     * docID fills the path, and studyId is a query parameter next to the DocumentUploadModel body.
     */
    @PUT("/api/v1/participantmanagement/participants/{pID}/documents/{docID}/esignature")
    Observable<Response<ResponseBody>> uploadESignature(@HeaderMap Map<String, String> headers,
                                                        @Path("pID") String pID,
                                                        @Path("docID") String docID,
                                                        @Query("studyId") String studyId,
                                                        @Body DocumentUploadModel documentUploadModel);

    /**
     * The public modifier is implicit for interface methods. The returned ResponseBody must be
     * read or closed.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/participants/{pid}/pemfile/download")
    public Observable<Response<ResponseBody>> downloadPemFile(@HeaderMap Map<String, String> headers,
                                                               @Path("studyId") String studyId,
                                                               @Path("pid") String pid);

    // DELETE request that carries a body
    @HTTP(method = "DELETE", path = "/api/v2/participantmanagement/participants/device/deregister", hasBody = true)
    Observable<Response<ResponseBody>> deregisterDevice(@HeaderMap Map<String, String> headers, @Body DeviceDataModel deviceData);

    /**
     * This is the register counterpart of deregisterDevice and sends the same DeviceDataModel as a
     * POST body.
     */
    @POST("/api/v2/participantmanagement/participants/device/register")
    Observable<Response<ResponseBody>> registerDevice(@HeaderMap Map<String, String> headers, @Body DeviceDataModel deviceData);

    /**
     * language travels as a query parameter beside the EmailBody.
     */
    @PUT("/api/v2/participantmanagement/participants/email/verify")
    Observable<Response<ResponseBody>> verifyEmail(@HeaderMap Map<String, String> headers,
                                                    @Body EmailBody value,
                                                    @Query("language") String language);

    /**
     * The country and language check returns DataResponse inside a Response, unlike most /cognito
     * calls.
     */
    @POST("/cognito/api/v1/participant/country/language")
    Observable<Response<DataResponse>> checkCountryLanguage(@HeaderMap Map<String, String> headers,
                                                             @Body CountryLanguageCheckBody value);

    /**
     * This reuses VerifyOTPBody, the body type of checkEmailStatus and registerWebUser.
     */
    @POST("/cognito/api/v1/participant/username/verify-otp")
    Observable<DataResponse> verifyUsernameOtp(@HeaderMap Map<String, String> headers,
                                                @Body VerifyOTPBody body);

    /**
     * forgotUsername takes an EmailBody, while checkUsername below takes a CreateUserNameBody.
     */
    @POST("/cognito/api/v1/participant/forgot-username")
    Observable<DataResponse> forgotUsername(@HeaderMap Map<String, String> headers,
                                             @Body EmailBody body);

    @POST("/cognito/api/v1/participant/check-username")
    Observable<DataResponse> checkUsername(@HeaderMap Map<String, String> headers,
                                            @Body CreateUserNameBody body);

    @POST("/api/v1/participantmanagement/participants/forgotpassword")
    Observable<Response<ResponseBody>> forgotPassword(@HeaderMap Map<String, String> headers,
                                                       @Body EmailForgotBody value);

    /**
     * pid fills the path, and the new password travels in PasswordBody.
     */
    @POST("/api/v1/participantmanagement/participants/{pid}/changepassword")
    Observable<Response<ResponseBody>> changePassword(@HeaderMap Map<String, String> headers,
                                           @Path("pid") String participantId, @Body PasswordBody value);

    /**
     * This is the v2 email update. updateEmailV3 has identical parameters under v3.
     */
    @PUT("/api/v2/participantmanagement/participants/{participantId}/updateemail")
    Observable<Response<ResponseBody>> updateEmail(@HeaderMap Map<String, String> headers,
                                          @Path("participantId") String participantId,
                                          @Body EmailBody value, @Query("language") String language);

    /**
     * This is the v3 counterpart of updateEmail, with the same body and query.
     */
    @PUT("/api/v3/participantmanagement/participants/{participantId}/updateemail")
    Observable<Response<ResponseBody>> updateEmailV3(@HeaderMap Map<String, String> headers,
                                                    @Path("participantId") String participantId,
                                                    @Body EmailBody value, @Query("language") String language);

    @GET("/api/v1/participantmanagement/participants/{pid}/validicinfo")
    Single<Response<ResponseBody>> getValidicInfo(@HeaderMap Map<String, String> headers,
                                                @Path("pid") String participantId);

    /**
     * participantId in the path and queryParticipantId in the query are independent arguments.
     * from is a boxed Long, so callers can pass null.
     */
    @GET("/api/v1/responsemanagement/participants/{participantId}/sitetasks/participantNotifications")
    Observable<Response<SiteTeamVisitNotificationResponse>> getSiteTeamVisitNotifications(
            @HeaderMap Map<String, String> headers,
            @Path("participantId") String participantId,
            @Query("studyId") String studyId,
            @Query("from") Long startTaskDate,
            @Query("studyVersionId") String studyVersionId,
            @Query("participantId") String queryParticipantId
    );

    @GET("/api/v2/participantmanagement/participants/{pid}/profile")
    Single<Response<Profile>> getProfile(@HeaderMap Map<String, String> headers,
                                       @Path("pid") String participantId);

    /**
     * studyId is a query parameter next to the participantId and studyVersionId path segments.
     */
    @GET("/api/v1/participantmanagement/participants/{participantId}/version/{studyVersionId}/checkschedules")
    Observable<Response<ScheduleStatus>> checkSchedules(
            @HeaderMap Map<String, String> headers,
            @Path("participantId") String participantId,
            @Path("studyVersionId") String studyVersionId,
            @Query("studyId") String studyId
    );

    /**
     * Path values bind by name, so the argument order here (pid before studyId) need not follow
     * the URL order. Each entry of values becomes a query parameter.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/schedules/notifications")
    Single<Response<TaskScheduleAndNotifications>> getScheduleNotifications(
            @HeaderMap Map<String, String> headers,
            @Path("pid") String participantId,
            @Path("studyId") String studyId,
            @QueryMap Map<String, String> values
    );

    /**
     * startDay and endDay are Strings whose format the caller fixes.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/{participantId}/version/{versionId}/schedules/notifications")
    Single<Response<TaskScheduleAndNotifications>> getTaskSchedulesAndNotifications(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Path("participantId") String participantId,
            @Path("versionId") String versionId,
            @Query("startDay") String startDay,
            @Query("endDay") String endDay
    );

    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/{participantId}/version/{versionId}/schedules/prescreened/activity")
    Single<Response<TaskScheduleAndNotifications>> getPrescreenedSchedules(
            @HeaderMap Map<String, String> headers,
            @Path("studyId") String studyId,
            @Path("participantId") String participantId,
            @Path("versionId") String versionId
    );


    /**
     * The response decodes into VerifyOTPBody, the same class other routes send as a body.
     */
    @GET("/api/v2/participantmanagement/participants/{participantId}/emailverificationstatus")
    Observable<VerifyOTPBody> getEmailVerificationStatus(@HeaderMap Map<String, String> headers,
                                                      @Path("participantId") String participantId);

    /**
     * The placeholder participantsID is bound from participantId. This returns a bare
     * CohortResponse.
     */
    @GET("/api/v2/participantmanagement/participant/{participantsID}/cohort")
    Observable<CohortResponse> getCohort(@HeaderMap Map<String, String> headers,
                                          @Path("participantsID")  String participantId);

    /**
     * This POST has no body. Local time and its offset travel as String query parameters.
     */
    @POST("/api/v1/participantmanagement/participants/{participantId}/version/{studyVersionId}/schedules")
    Observable<Response<ResponseBody>> postSchedules(
            @HeaderMap Map<String, String> headers,
            @Path("participantId") String participantId,
            @Path("studyVersionId") String studyVersionId,
            @Query("studyId") String studyId,
            @Query("participantLocalTime") String participantLocalTime,
            @Query("participantLocalTimeOffset") String participantLocalTimeOffset
    );

    /**
     * The names are crossed here: the argument named participantId fills the {pid} path segment,
     * and the one named pid fills the participantId query.
     */
    @GET("/api/v2/responsemanagement/participant/{pid}/tasknnotificationdisable")
    Single<Response<GetDisableItems>> getTaskNotificationDisable(
            @HeaderMap Map<String, String> headers,
            @Path("pid") String participantId,
            @Query("participantId") String pid,
            @Query("studyId") String studyId,
            @Query("studyVersionId") String studyVersionId
    );

    /**
     * This uses the same crossing as getTaskNotificationDisable, with DisableItems as the body.
     */
    @PUT("/api/v2/responsemanagement/participant/{pid}/tasknnotificationdisable")
    Single<Response<ResponseBody>> updateTaskNotificationDisable(
            @HeaderMap Map<String, String> headers,
            @Path("pid") String participantId,
            @Query("participantId") String pid,
            @Query("studyId") String studyId,
            @Query("studyVersionId") String studyVersionId,
            @Body DisableItems disableItems
    );

}
