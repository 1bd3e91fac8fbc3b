/*
 * Hosts the change-password screen. The base context is wrapped with Sydalio so localized strings
 * apply, the toolbar gets an up arrow and a translated title, and the fragment supplied by the
 * event tracker is added to the container. A tap that ends outside the focused text field hides
 * the soft keyboard, and the up arrow behaves like the back button.
 */
package com.thread.TURBO.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import app.base.BaseActivity;

import org.talberia.backbone.utils.ViewUtils;

public class ChangePasswordActivity extends BaseActivity {
    /**
     * The window token used to close the keyboard comes from the decor view, so the window and the
     * decor view must both be non-null before the input method manager is asked.
     */
    private void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Only the end of a touch (ACTION_UP) is checked, and only while a plain EditText has
        // focus; views whose class name starts with android.webkit are left alone.
        if (v != null && event.getAction() == MotionEvent.ACTION_UP && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates so it can be
            // compared with getLeft/getRight/getTop/getBottom. For example, with a screen x of
            // 100, a left of 20 and a raw x of 150, x becomes 70, which counts as inside when
            // right is at least 70.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        // The event is always passed on, so hiding the keyboard never swallows the tap.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment);

        // Apply the changes to the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Sydalio.setupToolbar(this, toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(Sydalio.getString(this, R.string.change_password));
        }

        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again here would stack a second copy.
        if (savedInstance == null) {
            Fragment fragment = ViewUtils.createFragment(MainApp.appComponents.getEventTracker().getChangePasswordFragment());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
