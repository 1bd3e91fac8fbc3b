package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import core.AppStore;
import core.ApplangaCallback;
import core.ResultCallback;
import util.Logger2;
import util.MenuItemMetadata;
import util.WebViewLocalizer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SydalioManager {
    public String apiKey = null;
    public boolean initialized = false;
    public boolean draftMode3 = false;
    public static boolean enabled = true;
    public static boolean cacheFlagDefault = true;
    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<>();

    public Resources resources;
    public boolean busy = false;

    public List<String> keys;
    public List<String> missingKeys;

    public Context context;

    public List<String> allowedHosts;
    public MissingTranslationTimer missingTimer;
    public PinDialogTimer mauTimer;
    public String currentLanguage;

    public AppStore appStore;
    public SydalioSettings database = new SydalioSettings(null);
    public boolean enabled2 = true;
    public boolean filterEnabled = true;
    public boolean draftModeEnabled = true;
    public boolean draftMode = false;
    public HashMap<Sydalio.PluralRule, String> pluralForms = null;
    public ViewGroup contentRoot = null;
    public ViewGroup overlayContainer = null;

    public static final Boolean TRUE_VALUE = Boolean.TRUE;
    public static final String[] TAG_PREFIXES = {"applnga:", "aplnga:"};

    public class CollectedString {
        public String key;
        public String value;

        /**
         * A value of -1 means the string has not been located on screen.
         */
        public int x = -1;
        public int y = -1;
        public int width = -1;
        public int height = -1;

        public CollectedString(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public CollectedString(String key, String value, int x, int y, int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }



        @Override
        public String toString() {
            return CollectedString.class.getSimpleName() + System.getProperty("line.separator")
                    + "key : " + key + System.getProperty("line.separator")
                    + "value : " + value + System.getProperty("line.separator")
                    + "x : " + x + System.getProperty("line.separator")
                    + "y : " + y + System.getProperty("line.separator")
                    + "width : " + width + System.getProperty("line.separator")
                    + "height : " + height;
        }
    }

    public class MissingTranslationTimer extends CountDownTimer {
        public SydalioManager owner;

        public MissingTranslationTimer(long millisInFuture, SydalioManager owner) {
            // Ticks come once a second but do nothing; only the end of the countdown matters.
            super(millisInFuture, 1000);
            this.owner = owner;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            int count;
            // The count is read while holding the list's own lock, the same lock used when the
            // list is cleared below.
            synchronized (getMissingTranslations(owner)) {
                count = getMissingTranslations(owner).size();
            }
            if (count > 0) {
                Logger2.verbose("Send missing Translations.");
                owner.syncMissingTranslations(null, null, new ApplangaCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        // The list is cleared only after a successful sync; on failure the entries
                        // stay so the next run sends them again.
                        if (success) {
                            synchronized (getMissingTranslations(owner)) {
                                Logger2.debug("Updated missing Translations.");
                                getMissingTranslations(owner).clear();
                            }
                        }
                    }
                });
            }
            // reset flag
            setTimerActive(owner, false);
        }
    }

    public interface GestureListener {
        void onGesture(MotionEvent e);
        boolean consumeSwipe();
    }

    public List<GestureListener> gestureListeners = new ArrayList<>();
    public List<ResultCallback<Object>> gestureCallbacks = new ArrayList<>();

    public void localizeBottomNavigationMenu(int resId, Menu menu) {
        Logger2.debug("localize BottomNavigationMenu!");
        // Passing false keeps the generic "localize Menu!" line out of the log.
        localizeMenu(resId, menu, false);
    }

    private boolean isInDraftMode() {
        // Defaults to false when the preference has never been written.
        return AppStore.preferences.getBoolean("isInDraftMode", false);
    }

    private boolean isSydalioEnabled() {
        // Defaults to true when the preference has never been written.
        return AppStore.preferences.getBoolean("SydalioIsEnabled", true);
    }

    private List<CollectedString> collectStringsInView(final View rootView) {
        if (rootView == null) {
            Logger2.error("collectStringsInView failed : view is null!");
            return null;
        }

        final List<CollectedString> collectedStringList = new ArrayList<>();
        try {
            walkViews(rootView, true, new ResultCallback<View>() {
                @Override
                public void onResult(View currentView) {
                    // Matching by class name avoids a compile-time dependency on the Compose
                    // classes.
                    boolean isAndroidCompose = currentView.getClass().getName().contains("AndroidComposeView");
                    if (isAndroidCompose) {
                        setActive(SydalioManager.this, true);
                    }

                    // Check if current View is a TextView
                    boolean isTextView = currentView instanceof TextView;
                    String tag = null;
                    tag = (String) currentView.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY);
                    boolean skipTranslation = getSkipTranslation(SydalioManager.this);
                    // In this mode only text whose trimmed value maps back to a key in the current
                    // language is collected, and that value is used as both key and value.
                    if (skipTranslation) {
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            // Non-TextView views are read through a public getText() method found
                            // by reflection; views without one throw and are skipped by the catch
                            // below.
                            CharSequence text = isTextView ? (CharSequence) textView.getText() : (CharSequence) currentView.getClass().getMethod("getText").invoke(currentView);
                            if (text != null) {
                                if (getInstance(SydalioManager.this).findKeyForValue(text.toString().trim(), getInstance(SydalioManager.this).currentLanguage) != null) {
                                    String value = text.toString().trim();
                                    collectedStringList.add(locateView(SydalioManager.this, value, value, currentView));
                                }
                            }
                        } catch (Exception e) {
                            Logger2.info("Screenshot Text Show Id Mode Exception: " + e.toString());
                        }
                    }
                    else if (tag != null && isValidKey(SydalioManager.this, tag)) {
                        Logger2.verbose("collect String from %s, tag for SYDALIO_TEXT_STRINGID_KEY is %s", currentView, tag);
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            CharSequence text = isTextView ? (CharSequence) textView.getText() : (CharSequence) currentView.getClass().getMethod("getText").invoke(currentView);
                            // A tagged view with no text is still collected, with an empty value,
                            // so the key and its position are reported.
                            if (text == null)
                                text = "";
                            collectedStringList.add(locateView(SydalioManager.this, tag, text.toString(), currentView));
                        } catch (Exception e) {
                            Logger2.error("Screenshot Text with key Exception: " + e.toString());
                        }
                    }
                    else {
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            // Untagged views are collected only when they are TextViews, with an
                            // empty key.
                            CharSequence text = isTextView ? (CharSequence) textView.getText() : null;
                            if (text != null) {
                                CollectedString collectedString = locateView(SydalioManager.this, "", text.toString(), currentView);
                                collectedStringList.add(collectedString);
                            }
                        } catch (Exception e) {
                            Logger2.error("Screenshot Text without key Exception: " + e.toString());
                        }
                    }

                    String hintTag = null;
                    hintTag = (String) currentView.getTag(R.id.SYDALIO_HINT_STRINGID_KEY);
                    boolean isTextInputLayoutPresent = AppStore.classMatches(currentView.getParent().getClass(), "TextInputLayout");
                    if (hintTag != null && isValidKey(SydalioManager.this, hintTag)) {
                        Logger2.verbose("collect String from %s, tag for SYDALIO_HINT_STRINGID_KEY is %s", currentView, hintTag);
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            CharSequence text = isTextView ? (CharSequence) textView.getHint() : (CharSequence) currentView.getClass().getMethod("getHint").invoke(currentView);
                            if (text == null)
                                text = "";
                            // Inside a TextInputLayout the hint is located on the parent, so the
                            // reported bounds are those of the whole layout.
                            collectedStringList.add(isTextInputLayoutPresent ? locateView(SydalioManager.this, hintTag, text.toString(), (View) currentView.getParent()) : locateView(SydalioManager.this, hintTag, text.toString(), currentView));
                        } catch (Exception e) {
                            Logger2.error("Screenshot Hint with key Exception: " + e.toString());
                        }
                    }
                    else {
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            CharSequence text = isTextView ? (CharSequence) textView.getHint() : null;
                            if (text != null) {
                                CollectedString collectedString = isTextInputLayoutPresent ? locateView(SydalioManager.this, "", text.toString(), (View) currentView.getParent()) : locateView(SydalioManager.this, "", text.toString(), currentView);
                                collectedStringList.add(collectedString);
                            }
                        } catch (Exception e) {
                            Logger2.error("Screenshot Hint without key Exception: " + e.toString());
                        }
                    }

                    if ((currentView.getClass().getSimpleName().equals("ActionMenuItemView"))) {

                        int menuId;
                        String entryName;
                        MenuItemMetadata stringMetadata;
                        try {
                            menuId = currentView.getId();
                            entryName = getResources2(SydalioManager.this).getResourceEntryName(menuId);
                            stringMetadata = AppStore.metadata.lookup(entryName);
                            if ((stringMetadata != null) && (stringMetadata.titleKey() != null)) {
                                String title = null;
                                try {
                                    // Access the MenuItemImpl object
                                    Field mItemDataField = currentView.getClass().getDeclaredField("mItemData");
                                    mItemDataField.setAccessible(true);
                                    Object MenuItemImpl = mItemDataField.get(currentView);

                                    // Access the 'mTitle' field of the MenuItemImpl object
                                    Field mFullTitleField = MenuItemImpl.getClass().getDeclaredField("mTitle");
                                    mFullTitleField.setAccessible(true);
                                    title = mFullTitleField.get(MenuItemImpl).toString();
                                }
                                catch (Exception e) {
                                }
                                if (title != null) {
                                    collectedStringList.add(locateView(SydalioManager.this, stringMetadata.titleKey(), title, currentView));
                                }
                            }

                            if (stringMetadata != null) {
                                if (stringMetadata.titleCondensedKey() != null) {
                                    String title = null;
                                    try {
                                        // Access the MenuItemImpl object
                                        Field mItemDataField = currentView.getClass().getDeclaredField("mItemData");
                                        mItemDataField.setAccessible(true);
                                        Object MenuItemImpl = mItemDataField.get(currentView);

                                        // Access the 'mTitleCondensed' field of the MenuItemImpl object
                                        Field mFullTitleField = MenuItemImpl.getClass().getDeclaredField("mTitleCondensed");
                                        mFullTitleField.setAccessible(true);
                                        title = mFullTitleField.get(MenuItemImpl).toString();
                                    }
                                    catch (Exception e) {}
                                    if (title != null) {
                                        collectedStringList.add(locateView(SydalioManager.this, stringMetadata.titleCondensedKey(), title, currentView));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Check if current View is a NavigationMenuView (Material Design)
                    if (currentView instanceof NavigationMenuView) {
                        try {
                            NavigationMenuView navigationMenuView = (((NavigationMenuView) currentView));
                            Menu menu = ((NavigationView) (navigationMenuView.getParent())).getMenu();
                            List<MenuItem> items = collectMenuItems(menu);

                            for (int i = 0; i < ((NavigationMenuView) currentView).getChildCount(); i++) {
                                // Each holder that is a NavigationMenuItemView or a TextView takes
                                // the next item from the front of the collected menu list, so
                                // holders and menu items must appear in the same order; holders of
                                // any other type take no item.
                                RecyclerView.ViewHolder viewHolder = ((NavigationMenuView) currentView).Y(i);
                                if (viewHolder != null) {
                                    View menuItemView = viewHolder.itemView; // If it's a TextView (means that is a submenu)
                                    TextView menuItemTitleTextView = null;
                                    MenuItem menuItem = null;
                                    if (menuItemView instanceof NavigationMenuItemView) {
                                        // If the item row has several TextView children, the last
                                        // one found becomes the title view.
                                        menuItem = items.remove(0);
                                        for (int j = 0; j < ((NavigationMenuItemView) menuItemView).getChildCount(); j++) {
                                            View child = ((NavigationMenuItemView) menuItemView).getChildAt(j);
                                            if (child instanceof TextView) {
                                                menuItemTitleTextView = (TextView) child;
                                            }
                                        }
                                    } else if (menuItemView instanceof TextView) {
                                        menuItem = items.remove(0);
                                        menuItemTitleTextView = (TextView) menuItemView;
                                    }

                                    if (menuItemTitleTextView != null && menuItem != null) {
                                        int menuId = menuItem.getItemId();
                                        String entryName = getResources2(SydalioManager.this).getResourceEntryName(menuId);
                                        MenuItemMetadata stringMetadata = AppStore.metadata.lookup(entryName);
                                        // This only tags the title view with its key; nothing is
                                        // added to the collected list here.
                                        menuItemTitleTextView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, stringMetadata
                                                .titleKey());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // tab titles
                    if (currentView.getClass().getSimpleName().equals("BottomNavigationItemView")) {
                        String buttonLargeTitle, buttonSmallTitle;
                        int menuId;
                        String entryName;
                        MenuItemMetadata stringMetadata;
                        try {
                            menuId = currentView.getId();
                            entryName = getResources2(SydalioManager.this).getResourceEntryName(menuId);
                            stringMetadata = AppStore.metadata.lookup(entryName);
                            if (stringMetadata != null) {
                                if (stringMetadata.titleKey() != null) {
                                    buttonLargeTitle = null;
                                    try {
                                        // Access the mLargeLabel TextView object
                                        Field mLargeLabelField = currentView.getClass().getDeclaredField("mLargeLabel");
                                        mLargeLabelField.setAccessible(true);
                                        TextView mLargeLabel = (TextView) mLargeLabelField.get(currentView);
                                        buttonLargeTitle = mLargeLabel.getText().toString();
                                    }
                                    catch (Exception e) {
                                    }
                                    if (buttonLargeTitle != null) {
                                        collectedStringList.add(locateView(SydalioManager.this, stringMetadata.titleKey(), buttonLargeTitle, currentView));
                                    }
                                }

                                if (stringMetadata.titleCondensedKey() != null) {
                                    buttonSmallTitle = null;
                                    try {
                                        // Access the mSmallLabel TextView object
                                        Field mSmallLabelField = currentView.getClass().getDeclaredField("mSmallLabel");
                                        mSmallLabelField.setAccessible(true);
                                        TextView mSmallLabel = (TextView) mSmallLabelField.get(currentView);
                                        buttonSmallTitle = mSmallLabel.getText().toString();
                                    }
                                    catch (Exception e) {
                                    }
                                    if (buttonSmallTitle != null) {
                                        collectedStringList.add(locateView(SydalioManager.this, stringMetadata.titleCondensedKey(), buttonSmallTitle, currentView));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            });
        } catch (Exception e) {
            Logger2.error("Exception while collecting strings : %s", e);
        }

        // Returns null only for a null root view; otherwise a list, possibly empty, or partial if
        // the walk threw.
        return collectedStringList;
    }

    // sync methods
    private synchronized boolean queueMissingTranslations() {
        Logger2.verbose("Queue send missing Translations.");
        // A second request while one is queued is refused and returns false, so at most one send
        // is pending.
        if (busy) {
            Logger2.info("Already queued...");
            return false;
        }

        busy = true;
        // Cancelling before starting restarts the countdown from its full length.
        missingTimer.cancel();
        missingTimer.start();
        return true;
    }

    public static List getMenuItems(SydalioManager applanmanager, Menu menu) {
        return applanmanager.collectMenuItems(menu);
    }

    public static List buildLanguageListOf(SydalioManager sydalio, List languageList) {
        return sydalio.buildLanguageList(languageList);
    }

    private void captureScreenshotNoCheck(String screenTag, List<String> stringList, boolean isUpdate, String filename, ResultCallback<Boolean> callback) {
        Logger2.info("captureScreenshotNoCheck called with parameters screenTag: %s", screenTag);
        if (screenTag != null && !screenTag.isEmpty()) {
            // Off the main thread the capture is deferred through postDelayed with no delay; the
            // root views are read when the task runs, not now.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callCaptureScreenshot(SydalioManager.this, AppStore.getRootViews(), screenTag, stringList, isUpdate, filename, callback);
                    }
                }, 0L);
            } else {
                captureScreenshot(AppStore.getRootViews(), screenTag, stringList, isUpdate, filename, callback);
            }
            return;
        }
        // With a null or empty tag nothing is captured and the callback is never called.
        Logger2.warn("No tag supplied! Supply a screen tag to upload a screenshot.");
    }

    public void localizeMenu(int resId, Menu menu, boolean logStart) {
        if (logStart) {
            Logger2.debug("localize Menu!");
        }
        String menuEntryName = resources.getResourceEntryName(resId);
        boolean isEnabled = database.enabled;
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            // Items without a positive id cannot be mapped to metadata and keep their existing
            // titles.
            if (item.getItemId() > 0) {
                String itemEntryName = resources.getResourceEntryName(item.getItemId());
                if (itemEntryName == null) {
                    Logger2.warn("Could not find menuId!");
                }
                MenuItemMetadata metadata = AppStore.metadata.lookupMenuItem(menuEntryName, itemEntryName);
                // Without metadata the item keeps whatever title it already has.
                if (metadata == null) {
                    Logger2.warn("Could not find menu metadata for: " + menuEntryName + " with id: " + itemEntryName);
                } else {
                    String titleKey = metadata.titleKey();
                    String titleCondensedKey = metadata.titleCondensedKey();
                    if (titleKey != null) {
                        item.setTitle(getStringByKey(titleKey, ""));
                    }
                    if (titleCondensedKey != null) {
                        item.setTitleCondensed(getStringByKey(titleCondensedKey, ""));
                    }
                }
                if (item.hasSubMenu()) {
                    // Submenus are looked up under the same menu entry name as the parent menu,
                    // and their start is not logged again.
                    localizeMenu(resId, item.getSubMenu(), false);
                }
            } else {
                Logger2.error("Menu item with title : '%s' has no id! Sydalio can translate menus only if each item has a different id - rebuild your project and review your gradle logs or Sydalio documentation.",
                        item.getTitle());
            }
        }
    }

    public void setLocalConverted(boolean converted) {
        SharedPreferences.Editor editor = AppStore.preferences.edit();
        // false removes the key rather than storing false, so a later read falls back to its
        // default; commit writes synchronously.
        if (converted) {
            editor.putBoolean("isLocalConverted", converted);
        } else {
            editor.remove("isLocalConverted");
        }
        editor.commit();
    }

    public void setNativeActionBar(Activity activity, Toolbar toolbar) {
        View childAt;
        try {
            childAt = toolbar.getChildAt(0);
            // A first child that already carries a key means the bar was already handled, so it is
            // not retagged.
            if (childAt == null || childAt.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) != null) {
                return;
            }
        } catch (Exception e) {
            Logger2.warn("Sydalio: setNativeActionBar failed. ", e);
            return;
        }
        int labelRes = -1;
        try {
            try {
                labelRes = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
            } catch (Exception e) {}
            // A label id of zero or less means the activity has none, so the application label is
            // tried next.
            if (labelRes <= 0) {
                try {
                    labelRes = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).labelRes;
                } catch (Exception e) {}
            }
            // With no label resource on either the activity or the application, the title is left
            // as is.
            if (labelRes <= 0) {
                return;
            }
            setActivityTitle(activity, labelRes);
            // The key is stored only when the first child is a TextView, since only text views are
            // tagged with keys.
            if (childAt instanceof TextView) {
                childAt.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName(labelRes));
            }
        } catch (Exception e) {
            Logger2.warn("Sydalio: setNativeActionBar failed. ", e);
        }
    }

    public String[] getStringArray(int resId) {
        // Both flags must be on; otherwise the array comes straight from the platform resources.
        if (database.enabled && enabled2) {
            return getStringArrayByName(resources.getResourceEntryName(resId), resId);
        }
        return resources.getStringArray(resId);
    }

    public void applyStoredLanguage() {
        String storedLanguage = AppStore.preferences.getString("SydalioLanguage", null);
        if (storedLanguage != null) {
            String language = AppStore.normalizeLanguage(storedLanguage);
            Locale locale = AppStore.toLocale(language);
            // The locale changes only when the stored language differs from the current default
            // and the database has that language.
            if (!locale.equals(Locale.getDefault()) && database.hasLanguage(language)) {
                Logger2.info("Sydalio stored language preference found, setting locale to %s from %s.", locale,
                        Locale.getDefault());
                applyDeviceLocale(locale);
            }
        }
        // Runs whether or not a stored language was found or applied.
        AppStore.refreshLanguage();
    }

    public void dispatchTouchEvent(MotionEvent event, Activity activity) {
        if (database.enabled && isTouchHandlingEnabled()) {
            // Masking drops the pointer index bits, so a second finger going down still reads as
            // ACTION_POINTER_DOWN.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                // the PIN dialog opens once the required number of fingers touch the screen
                int requiredPointers = !AppStore.isSingleTouchMode() ? 4 : 1;
                if (event.getPointerCount() == requiredPointers) {
                    PinDialogTimer timer = mauTimer;
                    if (!timer.mRunning) {
                        timer.startWithActivity(activity);
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // Lifting any single finger stops the PIN timer, so all required fingers have to
                // stay down until it finishes.
                mauTimer.stop();
            }
            // gestureListeners and gestureCallbacks are parallel lists: the callback at index i
            // belongs to the listener at index i, so both must be added and removed together.
            for (int i = 0; i < gestureListeners.size(); i++) {
                GestureListener listener = gestureListeners.get(i);
                listener.onGesture(event);
                if (listener.consumeSwipe()) {
                    gestureCallbacks.get(i).onResult(null);
                }
            }
        }
    }

    public AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int resId, DialogInterface.OnClickListener listener) {
        try {
            // Returns null if the lookup or the builder call throws, so callers must handle a null
            // builder.
            return builder.setPositiveButton(getString(resId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void localizeHint(View view, int resId) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence hint = textView.getHint();
            textView.setHint(getString(resId, hint != null ? hint.toString() : ""));
        } else {
            try {
                // Views that are not TextViews need public getHint() and setHint(CharSequence)
                // methods.
                CharSequence hint = (CharSequence) view.getClass().getMethod("getHint").invoke(view);
                view.getClass().getMethod("setHint", CharSequence.class).invoke(view, getString(resId, hint != null ? hint.toString() : ""));
            } catch (Exception e) {
                Logger2.error("Error localizing view (hint) : %s", e.toString());
                e.printStackTrace();
                // On failure the view is left untagged, so it is not reported with a hint key.
                return;
            }
        }
        // The tag holds the resource entry name, which is what the collection pass reads back as
        // the key.
        view.setTag(R.id.SYDALIO_HINT_STRINGID_KEY, resources.getResourceEntryName(resId));
    }

    public androidx.appcompat.app.AlertDialog.Builder setCompatDialogButton(androidx.appcompat.app.AlertDialog.Builder builder, int resId,
            DialogInterface.OnClickListener listener) {
        try {
            // Like setPositiveButton, this returns null on any failure.
            return builder.n(getString(resId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void localizeWebView(WebView view) {
        WebViewLocalizer.localize(view);
    }

    public void localizeText(TextView view, int resId) {
        CharSequence text = view.getText();
        // The current text is passed as the fallback value.
        view.setText(getString(resId, text != null ? text.toString() : ""));
        view.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resources.getResourceEntryName(resId));
    }

    /**
     * Toolbars of any other type are ignored.
     */
    public void setToolbarTitle(Object toolbar, Object title) {
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setCompatToolbarTitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        } else if (toolbar instanceof Toolbar) {
            setNativeToolbarTitle((Toolbar) toolbar, title);
        }
    }

    public void setActionBarSubtitle(Toolbar toolbar, Object subtitle) {
        try {
            View childAt = toolbar.getChildAt(1);
            // An Integer is taken as a string resource id and the second toolbar child is tagged
            // with its name; a CharSequence is set as given, untagged.
            if (subtitle instanceof Integer) {
                toolbar.setSubtitle(getString(((Integer) subtitle).intValue(), ""));
                if (childAt instanceof TextView) {
                    childAt.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY,
                            context.getResources().getResourceEntryName(((Integer) subtitle).intValue()));
                }
            } else if (subtitle instanceof CharSequence) {
                toolbar.setSubtitle((CharSequence) subtitle);
            }
        } catch (Exception e) {
            Logger2.warn("Sydalio: setActionBarSubtitle failed. ", e);
        }
    }

}
