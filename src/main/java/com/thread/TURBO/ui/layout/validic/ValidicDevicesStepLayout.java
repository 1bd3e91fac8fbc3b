/*
 * Shows marketplace apps that the server returns and that also appear in a local apps resource,
 * and lets the user connect an app in an embedded WebView or disconnect it after a confirmation
 * dialog. Data flows from initialize to getValidicInfo, then fetchProfileByInfo,
 * onValidicInfoResponse, fetchMarketplaceInfo and validateToken, and finally parseMarketplaceApps,
 * which builds the adapter and updates the connected flag. Each request runs on the io scheduler,
 * delivers its result on the main thread and is registered with DisposableHolder. The fields info,
 * webView and disconnecting, together with the resource manager's changed and connected flags,
 * carry state between callbacks, and finishStep reads disconnecting to choose where the flow goes
 * next.
 */
package com.thread.TURBO.ui.layout.validic;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.session.PreferenceCache;
import app.session.PrefKeys;
import app.study3.DisposableHolder;
import app.ui.adapter.ValidicAdapter;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.validic.ValidicInfo;
import com.thread.TURBO.model.validic.ValidicLocalApp;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;
import com.thread.TURBO.model.validic.ValidicMarketplaceApp;
import com.thread.TURBO.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.TextUtils;

public class ValidicDevicesStepLayout extends RelativeLayout implements StepLayout, ValidicAdapter.ValidicListener {

    /**
     * Holds the cast step; initialize fails with a ClassCastException if the step is not a
     * ValidicDevicesStep.
     */
    private ValidicDevicesStep step;
    private StepCallbacks callbacks;
    /**
     * Holds the current confirmation dialog; confirmDisconnect dismisses any earlier one before it
     * creates a new one.
     */
    private AlertDialog dialog;
    private View progressView;
    /**
     * Stays null until a profile response succeeds; the list is refreshed after the web view
     * closes or after a disconnect only when this is set and has a non-empty marketplace URL.
     */
    private ValidicInfo info;
    /**
     * A new WebView is created on each connect; after handleWebBack the field still points to the
     * destroyed view, which is why back handling also checks that it is visible.
     */
    private WebView webView;
    private StepResult result;
    /**
     * Set to true by onConnect and disconnectFromApp, and set to false in setupViews and on every
     * back press; finishStep uses it to choose the action.
     */
    private boolean disconnecting;
    private ListView listView;
    /**
     * Log format that receives a response's status code and message.
     */
    String statusFormat = "Status code : %s, %s";

    public ValidicDevicesStepLayout(Context context) {
        super(context);
    }

    public ValidicDevicesStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidicDevicesStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (ValidicDevicesStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_validic_step, this, true);

        listView = findViewById(R.id.list);

        SubmitBar submitBar = findViewById(R.id.submit_bar);
        submitBar.setPositiveTitle(R.string.done);
        // The negative action is hidden, so the submit bar offers only Done.
        submitBar.getNegativeActionView().setVisibility(GONE);
        // Done goes through onSubmit to finishStep.
        submitBar.setPositiveAction(o -> onSubmit(o));

        progressView = findViewById(R.id.progress);
        disconnecting = false;
        // The changed flag is reset each time the layout is set up, so it becomes true again only
        // after a connect or a disconnect on this screen.
        MainApp.appComponents.getResourceManager().setValidicChanged(false);
        getValidicInfo();
        setFilterTouchesWhenObscured(true);
    }

    private void getValidicInfo() {

        // registration uses the temporary session, otherwise the stored one
        SessionInfo sessionInfo;
        // The registration flow reads the session from PreferenceCache; every other flow reads it
        // from the account store.
        if (step.isRegistrationFlow()) {
            sessionInfo = PreferenceCache.getOrDefault(PrefKeys.regTempSession, null);
        } else {
            sessionInfo = MainApp.appComponents.getAccountStore().getSessionInfo();
        }

        // With no session the method returns before the spinner is shown or any request is made,
        // so the list stays empty.
        if (sessionInfo == null) {
            AppLogger.warn(LogTags.VALIDIC, "Session not available while launching the Validic devices screen");
            return;
        }

        // The spinner is shown before the request; both the success handler and the error handler
        // hide it.
        progressView.setVisibility(VISIBLE);
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchProfileByInfo(sessionInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onValidicInfoResponse(response), error -> {
                    progressView.setVisibility(GONE);
                    Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.error_server));
                    logInfoError(error);
                }));

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isBackEventConsumed() {
        // The flag is cleared before anything else. For example, after a connect, closing the web
        // page with back sets disconnecting to false, so a later Done in a non-registration flow
        // goes to the previous step.
        disconnecting = false;
        // While the web page is visible, back closes the page and returns true, so the step stays
        // where it is.
        if (webView != null && webView.getVisibility() == VISIBLE) {
            return handleWebBack();
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onConnect(String url) {
        // Opening a connect page marks the flow as changed, and finishStep will then move forward.
        disconnecting = true;
        MainApp.appComponents.getResourceManager().setValidicChanged(true);
        showWebPage(url);
    }

    @Override
    public void onDisconnect(final String appId, final String appName) {
        // The confirmation text is built from a format resource that includes the app's name.
        String msg = Sydalio.getString(getResources(), R.string.disconnet_device, appName);
        confirmDisconnect(msg, appId, appName);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebPage(String url) {
        webView = new WebView(getContext());
        // Cookie removal is asynchronous and loadUrl below does not wait for it; the completion
        // callback only writes a log line.
        clearCookies();
        setUserAgent(webView);
        FrameLayout container = findViewById(R.id.container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        container.addView(webView);
        // Navigation inside the page is routed through UrlInterceptClient so that the sync URL can
        // close the view.
        webView.setWebViewClient(new UrlInterceptClient());
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void setUserAgent(WebView webView) {
        // The http.agent system property is used as the user agent, and the fixed agent string
        // below is used when that property is empty.
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36";
        }

        webView.getSettings().setUserAgentString(agent);
    }

    private void onSubmit(Object o) {
        finishStep();
    }

    /**
     * A URL that starts with the sync-my-device string closes the web view and refreshes the list.
     * Any other URL is loaded in the same WebView, and the method returns true so that WebView
     * does not open the URL itself.
     */
    private class UrlInterceptClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String targetBlankUrl = Sydalio.getString(getResources(), R.string.url_sync_my_device);
            if (url.startsWith(targetBlankUrl)) {
                return handleWebBack();

            }
            view.loadUrl(url);
            return true;
        }
    }

    private void confirmDisconnect(String msg, String appId, String appName) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        Sydalio.setMessage(builder, msg);
        // Because the dialog cannot be cancelled, only the OK or Cancel button closes it.
        builder.setCancelable(false);

        Sydalio.setPositiveButton(builder,
                Sydalio.getString(getContext(), R.string.label_ok),
                (dialog, which) -> onDisconnectConfirmed(appId, appName, dialog, which)
        );

        Sydalio.setNegativeButton(builder,
                Sydalio.getString(getContext(), R.string.label_cancel),
                this::onDisconnectCancelled
        );

        dialog = builder.create();
        dialog.show();
    }

    private void onDisconnectConfirmed(String id, String name, DialogInterface dialog, int which) {
        // Only the app id is used by the request that follows; the name and dialog arguments are
        // not passed on.
        disconnectFromApp(id, name);
    }

    private void onDisconnectCancelled(DialogInterface dialog, int which) {
        dismissDialog();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Chooses the action for Done. After a connect or disconnect it moves forward with no result.
     * Outside registration it goes back. In registration with no change it stores TRUE and moves
     * forward with that result.
     */
    protected void finishStep() {
        if (disconnecting) {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
        } else if (!step.isRegistrationFlow()) {
            callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        } else {
            result.setResult(Boolean.TRUE);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }

    private void clearCookies() {
        CookieManager.getInstance().removeAllCookies(cleared -> onCookiesCleared(cleared));
    }

    private static void onCookiesCleared(Boolean cleared) {
        AppLogger.info(LogTags.VALIDIC, "All cookies cleared");
    }

    private boolean handleWebBack() {
        // Hides, detaches and destroys the current WebView, then reloads the marketplace list so
        // that a new connection appears. It returns true for both of its callers.
        webView.setVisibility(GONE);
        FrameLayout container = findViewById(R.id.container);
        container.removeView(webView);
        webView.destroy();
        if (info != null && !TextUtils.isEmpty(info.getMarketPlaceUrl())) {
            fetchMarketplaceInfo(info.getMarketPlaceUrl());
        }
        return true;
    }

    private void disconnectFromApp(String orderId, String name) {
        disconnecting = true;
        // The changed flag is set when the request starts; the connected flag is cleared only on
        // success.
        MainApp.appComponents.getResourceManager().setValidicChanged(true);
        // The spinner is shown here and hidden by both the success path and the error path.
        progressView.setVisibility(VISIBLE);

        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().validateCode(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onDisconnectResponse(response), error -> {
                    progressView.setVisibility(GONE);
                    onDisconnectError(error);
                }));
    }

    private void onDisconnectResponse(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (response.isSuccess()) {
            // After a successful disconnect the connected flag is cleared, and
            // parseMarketplaceApps may set it again from the refreshed list.
            MainApp.appComponents.getResourceManager().setValidicConnected(false);
            if (info != null && !TextUtils.isEmpty(info.getMarketPlaceUrl())) {
                fetchMarketplaceInfo(info.getMarketPlaceUrl());
            }
            AppLogger.info(LogTags.API, "Successfully disconnected from Validic apps");
        } else {
            // A failure response only hides the spinner and writes a log entry; no dialog is
            // shown.
            AppLogger.errorFormat(LogTags.API, statusFormat, response.getStatusCode(), response.getMessage());
        }

    }

    private static void onDisconnectError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.API, throwable, "Validic disconnect exception");
    }

    private void onValidicInfoResponse(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (response.isSuccess()) {
            // The response message is parsed as JSON into ValidicInfo. If the marketplace URL is
            // empty, nothing further is fetched and the list stays empty with the spinner hidden.
            info = new Gson().fromJson(response.getMessage(), ValidicInfo.class);
            if (info != null && !TextUtils.isEmpty(info.getMarketPlaceUrl())) {
                fetchMarketplaceInfo(info.getMarketPlaceUrl());
                AppLogger.info(LogTags.API, "Received validic information of participant successfully.");
            }

        } else {
            // A failure response shows a configuration error dialog as well as writing a log
            // entry.
            Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.incorrect_validic_config));
            AppLogger.errorFormat(LogTags.API, statusFormat, response.getStatusCode(), response.getMessage());
        }

    }

    private static void logInfoError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.API, throwable, "Get Validic info exception");
    }

    private void fetchMarketplaceInfo(String marketPlaceUrl) {
        // The spinner is shown again for this second request, so a refresh also displays it.
        progressView.setVisibility(VISIBLE);
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().validateToken(marketPlaceUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onMarketplaceResponse(response), error -> {
                    progressView.setVisibility(GONE);
                    Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.error_server));
                    onMarketplaceError(error);
                }));
    }

    private void onMarketplaceResponse(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (response.isSuccess()) {
            parseMarketplaceApps(response.getMessage());
            AppLogger.info(LogTags.API, "Received validic information of participant successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, statusFormat, response.getStatusCode(), response.getMessage());
        }
    }

    private static void onMarketplaceError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.API, throwable, "Get Validic info exception");
    }

    private void parseMarketplaceApps(String validicInfo) {
        // An empty payload only writes a log entry and leaves the previous adapter in place.
        if (!TextUtils.isEmpty(validicInfo)) {
            Type listType = new TypeToken<List<ValidicMarketplaceApp>>() {
            }.getType();
            Gson gson = new Gson();
            // The parsed list is filtered against the local apps before it reaches the adapter, so
            // the list shows only apps found in both.
            List<ValidicMarketplaceApp> apps = filterInstalledApps(gson.fromJson(validicInfo, listType));
            ValidicAdapter adapter = new ValidicAdapter(getContext(), apps);
            adapter.setListener(this);
            listView.setAdapter(adapter);

            // After this loop the flag is true if any app is connected. For example, with [A off,
            // B on] it sets false and then true and stops. An empty list leaves the flag as it
            // was.
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).connected) {
                    MainApp.appComponents.getResourceManager().setValidicConnected(true);
                    break;
                } else {
                    MainApp.appComponents.getResourceManager().setValidicConnected(false);
                }
            }

        } else {
            AppLogger.info(LogTags.VALIDIC, "Validic JSON is null or empty");
        }
    }

    // keeps only marketplace apps that are also listed locally
    private List<ValidicMarketplaceApp> filterInstalledApps(List<ValidicMarketplaceApp> marketplaceList) {
        // The match compares the marketplace type with the local appName. The result keeps
        // marketplace order, and the break stops duplicates when two local entries share a name.
        // For example, marketplace [x, y, z] with local [z, x] gives [x, z].
        List<ValidicMarketplaceApp> hitList = new ArrayList<>();
        // The local list is created from the resource provider on every call, so each refresh
        // reads it again.
        ValidicLocalAppsList localAppsList = (ValidicLocalAppsList) MainApp.storageComponents.getResourceProvider()
                .getValidicAppsResource()
                .create(getContext());
        for (int i = 0; i < marketplaceList.size(); i++) {
            for (int j = 0; j < localAppsList.size(); j++) {
                if (marketplaceList.get(i).type.equals(((ValidicLocalApp) localAppsList.get(j)).appName)) {
                    hitList.add(marketplaceList.get(i));
                    break;
                }
            }
        }
        return hitList;
    }
}
