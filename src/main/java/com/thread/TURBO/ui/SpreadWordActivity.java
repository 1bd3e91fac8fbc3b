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

public class SpreadWordActivity extends BaseActivity {

    /**
     * Hides the soft keyboard by passing the decor view's window token to the input method
     * service; it does nothing if the activity, its window or the decor view is null.
     */
    private void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context base){
        // Wraps the base context with Sydalio before the framework attaches it, since the base
        // context of an activity can only be set once and this runs before onCreate.
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = this.getCurrentFocus();
        if (view != null) {
            // Reacts only to a finger lift while an EditText has focus, and leaves out edit fields
            // whose class lives under android.webkit.
            if (ev.getAction() == android.view.MotionEvent.ACTION_UP && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
                int scrcoords[] = new int[2];
                view.getLocationOnScreen(scrcoords);
                // Subtracting the view's screen position gives the touch point inside the view,
                // and adding left/top moves it into parent coordinates so it can be compared with
                // the view bounds; for example, view at screen x 100 with left 20 and a touch at
                // raw x 150 gives 150 + 20 - 100 = 70, which falls inside.
                float x = ev.getRawX() + view.getLeft() - scrcoords[0];
                float y = ev.getRawY() + view.getTop() - scrcoords[1];
                if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                    hideKeyboard(this);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // applangize
        Sydalio.setupToolbar(this, toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title comes through Sydalio.getString rather than the plain resource lookup.
            actionBar.setTitle(Sydalio.getString(this, R.string.spread_word));
        }

        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            // The fragment class is chosen at runtime by the event tracker, not fixed here.
            Fragment fragment = ViewUtils.createFragment(MainApp.appComponents.getEventTracker().getSpreadWordFragmentClass());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
