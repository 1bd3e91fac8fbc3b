/*
 * Shows a cohort picker and, once a cohort is chosen, runs each of its associated consents in
 * order. Each consent is a ConsentTaskActivity started for result with request 1001, and start and
 * end timestamps are stamped on the consent entries. consentIndex tracks the current consent and
 * survives recreation through the saved state, while the cohort is restored from ApiClient. After
 * the last consent, one DataVant consent is run with request 1002 only when DataVant is enabled, a
 * "datavant_consent" resource exists and the stored country code is "US". Otherwise the activity
 * finishes with RESULT_OK. A cancelled step clears the step result and finishes.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.model.DatavantModel;

import app.session.PreferenceCache;
import app.session.PrefKeys;

import applogger.AppLogger;

import app.base.BaseActivity;

import java.util.Calendar;

import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Cohort;
import org.talberia.backbone.utils.DateUtilsISO;
import org.talberia.backbone.utils.TextUtils;

import com.thread.TURBO.ui.layout.CohortFragment;

public class MultipleConsentTaskActivity extends BaseActivity
{

    /**
     * Set in onCohortSelected and also saved in ApiClient, which is where onCreate restores it
     * from after recreation.
     */
    private Cohort cohort;
    private int consentIndex = 0;

    private DatavantModel datavantModel;

    /**
     * The index is advanced before updateConsentDates, so the finished consent gets endAt and the
     * next one gets startAt. With three consents, finishing index 2 moves to 3; the size is not
     * greater than 3, so the DataVant check runs.
     */
    private void proceedToNextConsent(Cohort cohort)
    {
        consentIndex++;
        updateConsentDates();

        if (cohort.getAssociatedConsentList().size() > consentIndex)
        {
            startConsentTask(cohort.cohortId, (cohort.getAssociatedConsentList().get(consentIndex).consentId), false);

        }
        else
        {
            boolean dav = MainApp.storageComponents.getResourceProvider().hasNamedResource(this, "datavant_consent");
            // Defaults to "", which fails the US check and finishes with RESULT_OK.
            String tokenCode = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
            if(MainApp.appComponents.getResourceManager().isDataVantEnabled() && dav) {
                // The comparison ignores case, so "us" also triggers the DataVant consent.
                if (!TextUtils.isEmpty(tokenCode) && tokenCode.equalsIgnoreCase("US")) {
                    datavantModel = (DatavantModel) MainApp.storageComponents.getResourceProvider().getDatavantResource().create(this);
                    startConsentTask(cohort.cohortId, (datavantModel.getDatavantConsentMeta().get(0).consentId), true);
                }
                else{
                    setResult(RESULT_OK);
                    finish();
                }
            }
            else
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void onCohortSelected(Cohort cohort)
    {
        this.cohort = cohort;
        MainApp.storageComponents.getApiClient().setCohort(this.cohort);
        startConsentFlow(this.cohort);
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which)
    {
        discardResultsAndFinish();
    }

    public static Intent createIntent(Context context)
    {
        return new Intent(context, MultipleConsentTaskActivity.class);
    }


    /**
     * Resets the index and clears MultiConsentBody's collections and the stored multiConsent
     * entry, so answers from an earlier run are not mixed into this one.
     */
    private void startConsentFlow(Cohort cohort)
    {
        consentIndex = 0;
        MultiConsentBody.allConsents.clear();
        MultiConsentBody.datavantConsents.clear();
        PreferenceCache.remove(PrefKeys.multiConsent);
        MainApp.storageComponents.getApiClient().setDataRefreshed(cohort.getAssociatedConsentList().size() > 1);
        // A cohort with no consents passes "", so startConsentTask only logs and nothing is
        // started.
        startConsentTask(cohort.cohortId, (cohort.getAssociatedConsentList().size() > 0) ? cohort.getAssociatedConsentList().get(consentIndex).consentId : "", false);
        updateConsentDates();
    }

    private void showFragment(Fragment fragment)
    {
        // Existing back stack entries named after the fragment class are popped, and the fragment
        // replaces the container's content. The transaction itself is not added to the back stack.
        String backStateName =	fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.multi_container, fragment, backStateName);
        ft.commit();
    }

    private void showConfirmExitDialog()
    {
        // Discard routes to onDiscardConfirmed. Cancel has a null listener, so it only closes the
        // dialog.
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(this), Sydalio.getString(getResources(),R.string.rsb_are_you_sure))
                , Sydalio.getString(getResources(),R.string.rsb_discard_results)
                , this::onDiscardConfirmed), Sydalio.getString(getResources(),R.string.label_cancel), null)
                .create()
                .show();
    }

    /**
     * Timestamps are ISO strings taken from the current time. At index 0, only the first consent's
     * startAt is set; later indexes also close the previous consent with endAt.
     */
    public void updateConsentDates() {
        if(consentIndex > 0){
            cohort.getAssociatedConsentList().get(consentIndex-1).endAt = DateUtilsISO.INSTANCE.formatDateInISOFormat(Calendar.getInstance().getTime());
        }

        if (cohort.getAssociatedConsentList().size() > consentIndex)
        {
            cohort.getAssociatedConsentList().get(consentIndex).startAt = DateUtilsISO.INSTANCE.formatDateInISOFormat(Calendar.getInstance().getTime());
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }


    //-----------------------------------------------------------------------------------
    // Public Methods
    //-----------------------------------------------------------------------------------

    /**
     * Starts the consent task for the given consent of a cohort.
     * @param cohortId ID for cohort
     */
    public void startConsentTask(String cohortId, String consentId, boolean datavantConsent)
    {
        if (!TextUtils.isEmpty(consentId))
        {
            // For cohort "c1" and consent "k2", the task ID is
            // "TaskProvider.TASK_ID_MULTIPLE_CONSENT_c1_k2".
            String taskId = "TaskProvider.TASK_ID_MULTIPLE_CONSENT_" + cohortId + "_" + consentId ;
            Intent intent = ConsentTaskActivity.newIntent(this, taskId);

            // The DataVant path uses the first entry of the DataVant meta, sets its re-prompt flag
            // to true and uses request 1002. The normal path uses the cohort's consent at
            // consentIndex with the flag false, so callers must pass that consent's ID.
            if(MainApp.appComponents.getResourceManager().isDataVantEnabled() && datavantConsent) {
                datavantModel = (DatavantModel) MainApp.storageComponents.getResourceProvider().getDatavantResource().create(this);
                MainApp.storageComponents.getApiClient().setAssociatedConsent(datavantModel.getDatavantConsentMeta().get(0));
                MainApp.storageComponents.getApiClient().setRePromptFlag(datavantModel.getDatavantConsentMeta().get(0).consentId, true);
                startActivityForResult(intent, 1002);
            }
            else {
                MainApp.storageComponents.getApiClient().setAssociatedConsent(cohort.getAssociatedConsentList().get(consentIndex));
                MainApp.storageComponents.getApiClient().setRePromptFlag(cohort.getAssociatedConsentList().get(consentIndex).consentId, false);
                startActivityForResult(intent, 1001);
            }
        }
        else {
            AppLogger.debugClass(MultipleConsentTaskActivity.class, "startConsentById: No Associated Consent");
        }
    }


    /**
     * RESULT_CANCELED tells the caller the run was dropped, and clearing the step result discards
     * any answers collected so far.
     */
    protected void discardResultsAndFinish()
    {
        setResult(RESULT_CANCELED);
        MainApp.storageComponents.getApiClient().setStepResult(null);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than RESULT_OK and RESULT_CANCELED reach none of these branches, so
        // the activity stays open.
        if (requestCode == 1001 && resultCode == RESULT_OK)
        {
            proceedToNextConsent(cohort);
        }
        else if (requestCode == 1002 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            this.finish();
        }
        else if (resultCode == RESULT_CANCELED)
        {
            MainApp.storageComponents.getApiClient().setStepResult(null);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back asks for confirmation instead of leaving straight away.
        showConfirmExitDialog();
    }



    //************* ACTIVITY OVERRIDES ************************//

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiconsent);
        // The cohort picker is shown on every creation, including after recreation.
        showFragment(CohortFragment.newInstance(this::onCohortSelected));
        // A recreated activity goes on with the chosen cohort and the consent it had reached.
        if (savedInstanceState != null)
        {
            cohort = MainApp.storageComponents.getApiClient().getCohort();
            consentIndex = savedInstanceState.getInt("consentIndex");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the index is saved; the cohort comes back from ApiClient in onCreate.
        outState.putInt("consentIndex", consentIndex);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated through Sydalio's wrapped inflater and then localized.
        MenuInflater inflater = Sydalio.wrapMenuInflater(this, getMenuInflater());
        inflater.inflate(R.menu.rsb_task_menu, menu);
        Sydalio.localizeMenu(inflater, R.menu.rsb_task_menu, menu);



        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The clear item and the Up button both lead to the discard confirmation, not a direct
            // exit.
            case R.id.rsb_clear_menu_item:
                showConfirmExitDialog();
                return true;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
