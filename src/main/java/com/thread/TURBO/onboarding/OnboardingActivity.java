/*
 * Runs the onboarding screen: a ViewPager of intro pages built from the study overview resource, a
 * dot indicator kept in step by onPageSelected, and buttons that start SignUpTaskActivity for
 * result with a sign-up or sign-in task. An OK result for request codes 31473, 21473 or 41473 goes
 * through completeOnboarding, which stores the signed-in and onboarding preferences and restarts
 * MainActivity in a fresh task. A local broadcast with a "flag" extra advances the pager through
 * advancePage, which starts sign-in from the last page, and a three-finger touch opens IRB
 * document sign-in. onResume refreshes the data vant flag, push registration and participant
 * status unless instance app mode is on.
 */
package com.thread.TURBO.onboarding;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.android.Sydalio;
import com.google.firebase.FirebaseApp;
import com.thread.TURBO.IRBScreen.SignInForIRBDocumentActivity;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.eligibility.SignUpTaskActivity;
import com.thread.TURBO.login.SignInTask;
import com.thread.TURBO.model.StudyOverviewModel;
import com.thread.TURBO.task.SignUpTask;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.utils.Util;

import app.base.BaseActivity;
import app.study.StudyOverviewFragment;
import app.study3.DisposableHolder;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import services.PushRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

/**
 * From here user can see the onboarding screen cards.
 * User can be signed in, Signup for eligibility question or survey detail info.
 */
public class OnboardingActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Static, so the page position is shared by every instance and survives recreation of the
     * activity; only the broadcast receiver and advancePage change it.
     */
    public static int currentPage = 0;
    @BindView(R.id.btJoinStudy)
    Button mBtJoinStudy;
    @BindView(R.id.tvSignIn)
    TextView mTvSignIn;
    @BindView(R.id.viewPagerCountDots)
    LinearLayout mPagerIndicator;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.viewPagerIndicator)
    RelativeLayout viewPagerIndicator;
    @BindView(R.id.rl_view_container)
    RelativeLayout viewContainer;
    ViewPager viewPager;
    /**
     * Written by handleTouch: touchStartX holds the x of the second pointer when a third finger
     * lands, and both fields reset to 0 for any other pointer count.
     */
    int touchStartX = 0;
    int touchState = 0;
    ProgressDialog progressDialog;
    /**
     * Copied from the adapter at the end of onCreate; advancePage uses it to wrap currentPage and
     * to decide when to start sign-in.
     */
    int pageCount = 0;
    boolean isAnimating = false;
    boolean isPaused = false;
    private List<Fragment> screens;
    private ScreenPagerAdapter pagerAdapter;
    private ImageView[] dotImages;
    private int dotCount;
    /**
     * Time of the last IRB sign-in launch; 0 means none yet, and openIrbSignIn ignores calls
     * within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Read from the is_from_profile intent extra. It shows the close icon, is passed to the
     * sign-in task, and makes any result other than an accepted sign-up or sign-in close this
     * screen.
     */
    private boolean isFromProfile;
    /**
     * Advances one page when a broadcast carries any non-null "flag" extra and isPaused is false;
     * onPause and onStop unregister it.
     */
    private BroadcastReceiver pageAdvanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("flag") != null) {
                if (!isPaused) {
                    currentPage++;
                    advancePage();
                }
            }
        }
    };

    /**
     * The subscription goes into DisposableHolder; success and error both end in a
     * setDataVantEnabled call on the resource manager.
     */
    private void fetchDataVantStatus() {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchStudyFeaturesLegacy()
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onDataVantStatusResponse(response), error ->
                        onDataVantStatusError(error)));
    }

    /**
     * Builds one fragment per screen of the study overview resource, in order: screen 0 becomes a
     * WelcomeScreen and the rest become StudyOverviewFragments. When the language is confirmed,
     * texts are looked up through Sydalio with the current text as fallback and written back into
     * the Screen objects. Screen 0 uses the study id plus _INSTRUCTION_title and
     * _INSTRUCTION_details, so study id S1 gives S1_INSTRUCTION_title. Later screens translate
     * only their title, keyed by their details plus _title.
     */
    private List<Fragment> createScreens() {
        StudyOverviewModel studyOverview = (StudyOverviewModel) MainApp.storageComponents.getResourceProvider().getIntroResource().create(this);
        List<StudyOverviewModel.Screen> screens = studyOverview.getScreens();
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < screens.size(); i++) {
            if (i == 0) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    screens.get(i).setDetails(Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() + "_INSTRUCTION_details",
                            screens.get(i).getDetails()));
                    screens.get(i).setTitle(Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() + "_INSTRUCTION_title",
                            screens.get(i).getTitle()));
                }
                // The list is still empty at i == 0, so inserting at index 0 is the same as
                // appending.
                fragmentList.add(0, WelcomeScreen.newInstance(screens.get(0).getTitle(),
                        screens.get(0).getDetails()));
            } else {
                if (LanguageConfirmationActivity.isLanguageConfirmed())
                    screens.get(i).setTitle(Sydalio.getString(screens.get(i).getDetails() + "_title",
                            screens.get(i).getTitle()));
                fragmentList.add(StudyOverviewFragment.newInstance(screens.get(i).getTitle(),
                        screens.get(i).getDetails()));
            }
        }
        return fragmentList;
    }

    /**
     * Performing onSuccess callback for the participant data vant status
     *
     * @param response
     * @throws Exception
     */

    private void onDataVantStatusResponse(DataResponse response) throws Exception {
        // On success the task provider's tasks are cleared, and data vant is enabled only if the
        // named resource datavant_consent also exists; any non-success response disables it.
        if (response.isSuccess()) {
            AppLogger.debugFormat(LogTags.DATA_VANT,
                    "getDataVantStatusFromServer Features  is Enabled: %s", response.getMessage());
            MainApp.appComponents.getTaskProvider().clearTasks();
            boolean isDatavant =
                    MainApp.storageComponents.getResourceProvider().hasNamedResource(this, "datavant_consent");
            MainApp.appComponents.getResourceManager().setDataVantEnabled(response.isSuccess() && isDatavant);
        } else {
            MainApp.appComponents.getResourceManager().setDataVantEnabled(false);
            AppLogger.debugFormat(LogTags.DATA_VANT,
                    "getDataVantStatusFromServer Features is " + "Disabled: %s", response.getMessage());
        }
    }

    /**
     * A failed request disables data vant, the same outcome as a non-success response, and logs
     * the throwable.
     */
    private static void onDataVantStatusError(Throwable throwable) throws Exception {
        MainApp.appComponents.getResourceManager().setDataVantEnabled(false);
        AppLogger.errorThrowable(LogTags.DATA_VANT,
                throwable, "getDataVantStatusFromServer Features throws exception" + throwable.getMessage());
    }

    /**
     * Stores the study version under the study id as the preference key before launching.
     */
    private void openMainActivity() {
        MainApp.appComponents.getResourceManager().saveStringPref(MainApp.storageComponents.getApiClient().getStudyId(),
                MainApp.storageComponents.getApiClient().getStudyVersion());
        Intent intent = new Intent(OnboardingActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so Back from MainActivity cannot
        // return to onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * From here user can be navigated to IRB sign in screen.
     */

    private void openIrbSignIn() {
        // Debounce example: launches at 0 ms and 1200 ms go through, while one at 500 ms is
        // dropped because only 500 ms have passed since the last launch.
        if (lastClickTime == 0 || System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(this, SignInForIRBDocumentActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Setting up the view pager indicator.
     */

    private void setupPageIndicator() {
        // One dot per page; the adapter must already be set and hold at least one page, because
        // dot 0 is marked as selected at the end.
        dotCount = pagerAdapter.getCount();
        dotImages = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dotImages[i] = new ImageView(this);
            dotImages[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot,
                    getTheme()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixel values, 8 on the left and right.
            params.setMargins(8, 0, 8, 0);
            mPagerIndicator.addView(dotImages[i], params);
        }
        dotImages[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot,
                getTheme()));
    }

    /**
     * Once onboarding completed then save the preferences.
     */

    private void completeOnboarding() {
        // finish only schedules the close, so the preference writes and the launch below still
        // run.
        finish();

        PreferenceCache.put(PrefKeys.isSignedIn, true);
        PreferenceCache.put(PrefKeys.onBoardingSkipped, false);
        PreferenceCache.put(PrefKeys.onBoardingCompleted, true);

        openMainActivity();
    }

    /**
     * Called once user advance the pages.
     */

    private void advancePage() {
        // currentPage wraps to 0 only once it exceeds pageCount. Example with pageCount 4:
        // currentPage 3 shows the last page and schedules sign-in, while 5 wraps back to 0.
        if (currentPage > pageCount)
            currentPage = 0;

        if (pageCount > 1) {
            viewPager.setCurrentItem(currentPage);
            if (currentPage == pageCount - 1) {
                // The Timer delays the sign-in launch by 1000 ms so the last page stays visible.
                // Its task runs on the Timer's own thread, so it cancels the Timer and moves the
                // launch to the UI thread with runOnUiThread.
                Timer splashLaunch = new Timer();
                splashLaunch.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        splashLaunch.cancel();
                        runOnUiThread(() -> launchSignUpTask());
                    }

                    private void launchSignUpTask() {
                        //create a sign in task
                        SignInTask task = new SignInTask(OnboardingActivity.this);

                        //Start the sign in flow
                        startActivityForResult(SignUpTaskActivity.newIntent(OnboardingActivity.this, task),
                                31473);
                    }
                }, 1000);
            }
        } else if (pageCount == 1) { // If view pager contains only one Welcome Screen.
            //create a sign in task
            SignInTask task = new SignInTask(this);
            //Start the sign in flow
            startActivityForResult(SignUpTaskActivity.newIntent(this, task), 31473);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot to unselected and then marks the one at position; dotImages must hold a
        // dot for every pager position.
        for (int i = 0; i < dotCount; i++) {
            dotImages[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot,
                    getTheme()));
        }
        dotImages[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot,
                getTheme()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens the IRB sign in on a three-pointer touch.
     *
     * @param event
     */

    void handleTouch(MotionEvent event) {
        // Acts only while exactly three pointers are down. ACTION_POINTER_DOWN at that count means
        // the third finger has just landed, which opens IRB sign-in subject to the 1000 ms
        // debounce; any other count resets the touch fields.
        if (event.getPointerCount() == 3) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchStartX = (int) event.getX(1);
                    openIrbSignIn();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = 0;
                    break;
            }
        } else {
            touchStartX = 0;
            touchState = 0;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before super.attachBaseContext, so the activity is built on
        // the context that Sydalio returns.
        base = Sydalio.wrap(base);
        super.attachBaseContext(base);
    }

    @OnClick(R.id.iv_close)
    public void close(View view) {
        // Sets the app-wide lifecycleReady flag to false before closing; this method is bound to
        // iv_close through the @OnClick binding.
        MainApp.lifecycleReady = false;
        finish();
    }

    public void showProgressDialog() {
        // Does nothing until progressDialog is assigned, or while it is already showing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 31473 comes from the sign-in paths and the automatic launch in advancePage,
        // and 21473 from Join Study; any of the three codes with RESULT_OK finishes onboarding.
        if (requestCode == 31473 && resultCode == Activity.RESULT_OK) {

            // User has finished the onboarding
            completeOnboarding();
        } else if (requestCode == 21473 && resultCode == Activity.RESULT_OK) {
            completeOnboarding();
        } else if (requestCode == 41473 && resultCode == Activity.RESULT_OK) {
            completeOnboarding();
        } else {
            // Other results, including a cancelled flow, go to the superclass; when the screen was
            // opened from the profile, it also closes.
            super.onActivityResult(requestCode, resultCode, data);
            if (isFromProfile) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving onboarding with Back clears the cache manager, except in instance app mode.
        if (!MainApp.storageComponents.getApiClient().isInstanceAppEnable())
            MainApp.appComponents.getCacheManager(getApplicationContext()).clear();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btJoinStudy: {
                // Clears any stored step result before a new sign-up flow starts.
                MainApp.storageComponents.getApiClient().setStepResult(null);
                // Instance app mode builds a fresh SignUpTask. Otherwise the task comes from a
                // newly created task provider by its id string and is cast, which throws
                // ClassCastException if it is some other task type.
                if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                    startActivityForResult(SignUpTaskActivity.newIntent(this, new SignUpTask()),
                            21473);
                } else {
                    SignUpTask signUpTask =
                            (SignUpTask) MainApp.appComponents.createTaskProvider(this).getTask("TaskProvider.TASK_ID_SIGN_UP");
                    startActivityForResult(SignUpTaskActivity.newIntent(this, signUpTask),
                            21473);
                }
            }
            break;
            case R.id.tvSignIn: {
                if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                    startActivityForResult(SignUpTaskActivity.newIntent(this, new SignInTask(this)),
                            31473);
                } else {
                    SignInTask signInTask = (SignInTask) MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_SIGN_IN");
                    // Tells the sign-in task whether onboarding was opened from the profile.
                    signInTask.setLaunchFromProfile(isFromProfile);
                    startActivityForResult(SignUpTaskActivity.newIntent(this, signInTask), 31473);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById and ButterKnife.bind, which look views up in
        // it.
        setContentView(R.layout.activity_onboarding);
        viewPager = findViewById(R.id.view_pager);
        showProgressDialog();
        // Binding fills the @BindView fields used below, so it has to come before the listener and
        // visibility calls.
        ButterKnife.bind(this);
        if (!MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            Util.setLocalizationDateTime(getApplicationContext());
            PushRegistrar.getInstance().initialize();
        }
        // isFromProfile must be read before the close icon's visibility is set from it.
        if (getIntent().getExtras() != null)
            isFromProfile = getIntent().getExtras().getBoolean("is_from_profile", false);
        progressDialog = new ProgressDialog(this);
        mBtJoinStudy.setOnClickListener(this);
        mTvSignIn.setOnClickListener(this);
        mIvClose.setVisibility(isFromProfile ? View.VISIBLE : View.GONE);
        screens = createScreens();
        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        screens = createScreens();
        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());
        // The adapter must be attached before setupPageIndicator reads its count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        setupPageIndicator();
        // Returning false leaves the event to the ViewPager, so swiping still works while
        // handleTouch watches for three fingers.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                return false;
            }
        });
        FirebaseApp.initializeApp(this);
        // Recorded last, after the adapter holds the screens; advancePage depends on this value.
        pageCount = pagerAdapter.getCount();
    }

    @Override
    public void onDataAuth() {
        // With a PIN set, the superclass handles authentication; otherwise onDataReady runs
        // directly.
        boolean isPinCode = MainApp.storageComponents.getStorageAccess().hasPinCode(this);
        if (isPinCode) {
            super.onDataAuth();
        } else
            onDataReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(pageAdvanceReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume outside instance app mode, so the data vant flag, push registration
        // and participant status are refreshed each time the screen returns to the foreground.
        if(!MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            fetchDataVantStatus();
            PushRegistrar.getInstance().register(this);
            MainApp.repositoryProvider.getAccountRepo().refreshParticipantStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(pageAdvanceReceiver);
    }

    /**
     * Serves the prebuilt fragments from screens; returning POSITION_NONE makes the pager recreate
     * every page when notifyDataSetChanged is called.
     */
    private class ScreenPagerAdapter extends FragmentStatePagerAdapter {
        ScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return screens.get(position);
        }

        @Override
        public int getCount() {
            return screens.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
