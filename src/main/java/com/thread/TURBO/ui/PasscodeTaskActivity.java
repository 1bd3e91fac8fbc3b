/*
 * Runs a passcode task as a step-based view task, hiding the up arrow and the clear menu item on
 * every step and dismissing the soft keyboard when a tap lands outside the focused text field.
 * When the "PassCodeCreation" step is saved with action 1 and a non-empty result, that result is
 * stored as the pin through the storage access and also cached under the passcode preference key,
 * and only then does the step action run. The pin prompt in onDataAuth appears only when a pin
 * already exists; otherwise the data is reported ready at once.
 */
package com.thread.TURBO.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.utils.TextUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class PasscodeTaskActivity extends ViewTaskActivity
{
    /**
     * Builds the launch intent. The task goes under the "ViewTaskActivity.ExtraTask" key, the same
     * key the sibling task activities use.
     */
    public static Intent newIntent(Context context, Task task)
    {
        Intent intent = new Intent(context, PasscodeTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    /**
     * Does nothing when the current layout has no clear menu item.
     */
    private void hideClearMenuItem() {
        if (findViewById(R.id.rsb_clear_menu_item) != null) {
            findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft keyboard through the decor view's window token. Does nothing if the activity,
     * its window or its decor view is null.
     */
    private void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Acts only on a finger lift while an EditText has focus. Text fields whose class lives in
        // android.webkit are skipped.
        if (v != null &&
                ev.getAction() == MotionEvent.ACTION_UP &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the coordinates of the view's parent so it can be
            // compared with getLeft/getTop. Example: left 10, top 20, screen location (10, 120),
            // raw tap (200, 50) gives x = 200 + 10 - 10 = 200 and y = 50 + 20 - 120 = -50. Since
            // -50 is above the top of 20, the keyboard is hidden.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() ||
                    y > v.getBottom()) {
                hideKeyboard(this);
            }
        }
        // The touch is always passed on, so hiding the keyboard never consumes the tap.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // Back never reaches the superclass. It only clicks the clear menu item when that item
        // exists and is shown, so once hideClearMenuItem has set it to GONE, back does nothing.
        View v = findViewById(R.id.rsb_clear_menu_item);
        if (v != null && v.isShown()) {
            v.performClick();
        }
    }

    @Override
    public void onDataAuth()
    {
        //only ask for the pin if one is set
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result)
    {
        //
        // First persist step
        //
        onSaveStepResult(step.getIdentifier(), result);
        // Only action 1 on the PassCodeCreation step creates a pin. That step's result is cast to
        // String, so any other result type throws a ClassCastException here.
        if (action == 1
                && step.getIdentifier().equals("PassCodeCreation")) {
            String passCode = (String) result.getResult();
            // An empty passcode skips both writes, so the stored pin and the cached passcode are
            // always written together.
            if (!TextUtils.isEmpty(passCode)) {
                MainApp.storageComponents.getStorageAccess().createPinCode(this, passCode);
                PreferenceCache.put(PrefKeys.passCode, passCode);
            }
        }
        // The step action runs after the save, whether or not a pin was created.
        onExecuteStepAction(action);
    }

    @Override
    protected void showStep(Step step) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, neither the up arrow nor the clear item is touched before the
        // base class shows the step.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);

            //force the hiding of the clear menu item
            hideClearMenuItem();
        }

        super.showStep(step);
    }
}
