/*
 * Runs the documents task and decides where back and discard lead. showStep records the current
 * step id and whether the activity was opened from a document notification, and sets the up arrow
 * and the clear menu item for each step. discardResultsAndFinish and onBackPressed read those
 * fields to return to the dashboard, finish normally, or start the documents task again.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * This class is responsible for showing the documents task and controlling the navigation
 *  between its steps.
 */
public class DocumentsActivity extends ViewTaskActivity {


    public boolean sendingDocument = false;
    /**
     * Both fields are set in showStep, so they stay at their defaults (false and null) until the
     * first step is shown.
     */
    private boolean fromDocumentNotification;
    private String currentStepId;

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, DocumentsActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Returns to the dashboard when opened from a document notification. Otherwise the documents
     * task is started again, unless the current step is the document list, search or empty step.
     */
    @Override
    protected void discardResultsAndFinish() {
        // Before any step has been shown the id is null and discarding does nothing.
        if (currentStepId != null) {
            if (fromDocumentNotification) {
                // Return to the dashboard
                Intent intent = new Intent(this, MainActivity.class);
                // While a call is in progress, the telehealth video activity's class name is
                // passed to MainActivity under "telehealth_caller_activity".
                if (MainApp.appComponents != null && MainApp.appComponents.getResourceManager() != null && MainApp.appComponents.getResourceManager().isCallInProgress())
                    intent.putExtra("telehealth_caller_activity", THVideoViewActivity.class.getName());
                startActivity(intent);
                finish();
            } else if (currentStepId.equals("Id_Document_List") || currentStepId.equals("Id_Search_Document") || currentStepId.equals("Id_No_Document")) {
                super.discardResultsAndFinish();
            } else {
                // From any other step, a new documents task is started from the task provider and
                // this one is closed.
                startActivity(DocumentsActivity.newIntent(this,
                        MainApp.appComponents.getTaskProvider()
                                .getTask("TaskProvider.TASK_ID_DOCUMENTS")));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromDocumentNotification) {
            // Return to the dashboard
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Clear the task through its menu item
            findViewById(R.id.rsb_clear_menu_item).performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        // On screens with a density of 1.5 or less the title is held to one line; at 2.0 it may
        // wrap.
        if (density <= 1.5) {
            tvTitle.setSingleLine(true);
        }
    }

    @Override
    public void onDataAuth() {
        // Authenticate only when a pin code is set, otherwise the data is ready right away
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    public boolean isDocumentNotification() {
        // True only when the "DOCUMENT_NOTIFICATION" extra equals "Document", ignoring case; a
        // missing extra gives false.
        return (getIntent() != null && getIntent().getStringExtra("DOCUMENT_NOTIFICATION") != null && getIntent().getStringExtra("DOCUMENT_NOTIFICATION").equalsIgnoreCase("Document"));
    }

    @Override
    protected void showStep(Step step) {
        // Both values are refreshed on every step, since discardResultsAndFinish and onBackPressed
        // depend on them.
        fromDocumentNotification = isDocumentNotification();
        currentStepId = step.getIdentifier();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            switch (step.getIdentifier()) {
                case "id_e_signature_document": {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
                }
                case "Id_Document": {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    break;
                }
                case "Id_Document_Sent": {
                    // The sent step hides the clear item, and the default case shows it again,
                    // because the visibility otherwise carries over from one step to the next.
                    if (findViewById(R.id.rsb_clear_menu_item) != null)
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
                }
                default: {
                    if (findViewById(R.id.rsb_clear_menu_item) != null)
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.VISIBLE);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    break;
                }
            }
        }
        super.showStep(step);
    }

}
