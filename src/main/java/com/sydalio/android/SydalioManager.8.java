package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import b.SydalioMenuInflater;
import b.Logger2;

import f2.AppStore;
import f2.SydalioCallback;
import f2.ResultCallback;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SydalioManager
{
    public static final String SYDALIO_LANG_KEY = "SydalioLanguage";

    public static boolean cacheFlagDefault = true;

    public static int batchSize = 997;
    public static int batchSize2 = 20;

    public static boolean enabled = true;

    public static final String[] TAG_PREFIXES = { "applnga:", "aplnga:" };

    // Handler to main/UI thread
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public Resources resources;
    public String baseUrl = "https://sdk-cdn.example";
    public String apiKey = null;
    public boolean draftMode2 = false;
    public boolean draftMode = false;
    public boolean debugMode = false;
    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<>();
    public AppStore appStore;
    public boolean active;
    public boolean busy = false;
    public SydalioSettings database = new SydalioSettings(null);
    public HandlerThread handlerThread = null;
    public Handler handler = null;

    public boolean listenOnLayoutChange = false;

    public boolean collectAll = false;
    public volatile boolean initDone = false;

    public boolean enabled2 = true;
    public boolean filterEnabled = true;

    public boolean draftModeEnabled = true;
    public boolean initialized = false;

    public MissingTranslationTimer missingTimer;
    public PinDialogTimer mauTimer;

    public String currentLanguage;
    public HashMap<Sydalio.PluralRule, String> pluralForms = null;
    public ViewGroup rootView = null;

    /**
     * Returns early, without saving, when the state does not change. Otherwise the new state is
     * saved and initDone is reset, so init(Context) has to run again whichever way the switch
     * goes.
     */
    public void setEnabled2(boolean enabledIn)
    {
        if( enabled2 == enabledIn )
        {
            Logger2.info( "Sydalio is already " + ( enabledIn ? "enabled." : "disabled." ) );
            return;
        }

        saveEnabledState( enabledIn );

        initDone = false;
        enabled2 = enabledIn;

        if( enabledIn )
        {
            Logger2.setLogLevel(4);
            Logger2.info( "Sydalio is now enabled." );

            if( !initDone )
                Logger2.info( "Call Sydalio.init(Context c) to initialize Sydalio." );
        }
        else
        {
            Logger2.info( "Sydalio is now disabled." );
            Logger2.setLogLevel( 7 );
        }
    }

    /**
     * Only the toolbar's first child is treated as the title view. An already tagged view is left
     * as is, so repeated calls neither reset the title nor retag.
     */
    public void tagSupportActionBar( AppCompatActivity activity, androidx.appcompat.widget.Toolbar toolbar )
    {
        try
        {
            View titleView = toolbar.getChildAt( 0 );
            if( titleView == null )
                return;
            Object currentTag = titleView.getTag( R.id.SYDALIO_TEXT_STRINGID_KEY );
            if( currentTag != null )
                return;

            int resourceId1;
            int resourceId2 = -1;
            try
            {
                ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo( activity.getComponentName(), 0 );
                resourceId2 = activityInfo.labelRes;
            }
            catch( Exception ignored )
            {
            }

            resourceId1 = resourceId2;
            // A labelRes of 0 means the activity has no own label, so the application label is
            // tried. With neither, nothing is set.
            if( resourceId1 <= 0 )
            {
                try
                {
                    ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), 0 );
                    resourceId1 = applicationInfo.labelRes;
                }
                catch( Exception ignored )
                {
                }
            }

            if( resourceId1 <= 0 )
                return;

            setActivityTitle( activity, resourceId1 );

            if( titleView instanceof TextView )
                titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( resourceId1 ) );

        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setSupportActionBar failed. ", e );
        }
    }

    public void applySupportSubtitle( androidx.appcompat.widget.Toolbar toolbar, Object value )
    {
        try
        {
            View titleView = toolbar.getChildAt( 1 );
            if( value instanceof Integer )
            {
                toolbar.setSubtitle( getString3( (Integer)value, "" ) );
                if( titleView instanceof TextView )
                    titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( (Integer)value ) );
            }
            else if( value instanceof CharSequence )
                toolbar.setSubtitle( (CharSequence)value );
        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setSupportActionBarSubtitle failed. ", e );
        }
    }

    public void setActivityTitle( Object activityObject, Object value )
    {
        CharSequence text;
        if( value instanceof Integer )
            text = getString3( (Integer)value, "" );
        else if( value instanceof CharSequence )
            text = (CharSequence)value;
        else
        {
            Logger2.warn( "activitySetTitle: id is not int or CharSequence" );
            return;
        }

        // Objects that are not an Activity are ignored without a log.
        Activity activity = null;
        if( activityObject instanceof AppCompatActivity )
            activity = (AppCompatActivity)activityObject;
        else if( activityObject instanceof Activity )
            activity = (Activity)activityObject;
        else
            return;

        activity.setTitle( text );
    }

    public void logDebugState( String method, String lineNumber )
    {
        String msg = "Method: %s\n" +
                "Line: %s\n" +
                "Local init complete: %s\n" +
                "Enabled: %s";

        String initOk = "Yes";
        String sydalioEnabled = "Yes";

        if( !initDone )
            initOk = "No";
        if( !enabled2 )
            sydalioEnabled = "No";

        msg = String.format( msg, method, lineNumber, initOk, sydalioEnabled);

        // With no database, its absence is added to the message in place of its state.
        if(database != null)
            database.logState();
        else
            msg = msg + "\n this.database is null";

        Logger2.log( msg );
    }

    public void filterMenu( Object inflater, int resId, Menu menu )
    {
        // Menus from SydalioMenuInflater are skipped here; menus from any other inflater are
        // localized.
        if( inflater instanceof SydalioMenuInflater )
            return;

        prepareMenu( resId, menu );
    }

    public void applyToolbarSetup( Object containerObject, Object toolbarObject )
    {
        // Only matching pairs are handled: an AppCompat toolbar with an AppCompatActivity, or a
        // framework toolbar with an Activity. Mixed pairs are ignored.
        if( toolbarObject instanceof androidx.appcompat.widget.Toolbar && containerObject instanceof AppCompatActivity )
            tagSupportActionBar( (AppCompatActivity)containerObject, (androidx.appcompat.widget.Toolbar)toolbarObject );
        else if( toolbarObject instanceof android.widget.Toolbar && containerObject instanceof Activity )
            setNativeActionBar( (Activity)containerObject, (android.widget.Toolbar)toolbarObject );
    }

    /**
     * Null removes the stored override; per the log, the system language returns only on restart.
     * Otherwise returns false for an unsupported language and changes nothing.
     */
    public boolean setLanguage( String language )
    {
        if( language == null )
        {
            // reset global override
            SharedPreferences.Editor editor = AppStore.preferences.edit();
            editor.remove( SYDALIO_LANG_KEY );
            editor.apply();

            Logger2.debug( "Language has been reset and will revert to system language on restart.");

            return true;
        }

        //Helper for incompatibilities in android language formats
        String parsedLanguage = AppStore.parseLanguage(language);
        // A non-empty entry in languageMapping replaces the parsed code before the support check.
        String mappedLanguage = AppStore.languageMapping.get(parsedLanguage);

        if(mappedLanguage!=null && !mappedLanguage.isEmpty())
        {
            parsedLanguage = mappedLanguage;
        }

        Logger2.debug( "Language change requested with %s, was parsed to %s",language, parsedLanguage);
        if( !database.isLanguageSupported( parsedLanguage ))
        {
            Logger2.warn( "Language %s not supported! Please make sure the language has been added in the Sydalio dashboard!", parsedLanguage );
            return false;
        }

        String currentLanguage = AppStore.preferences.getString( SYDALIO_LANG_KEY, null );

        Locale locale = AppStore.toLocale(parsedLanguage);
        Logger2.debug( "Language change requested to locale %s",locale);

        // Reapplied when either the stored code or the current default Locale differs. This way a
        // drifted device locale is corrected even if the stored language already matches. Returns
        // true in both branches.
        if( !parsedLanguage.equals( currentLanguage ) || !Locale.getDefault().equals( locale ) )
        {
            SharedPreferences.Editor editor = AppStore.preferences.edit();
            editor.putString( SYDALIO_LANG_KEY, parsedLanguage );
            editor.apply();

            applyDeviceLocale( locale );
            AppStore.onLanguageChanged();

            Logger2.debug( "Language changed to %s from %s", parsedLanguage, currentLanguage );
        }
        else
        {
            Logger2.debug( "Current language already is %s", parsedLanguage );
        }
        return true;
    }

    public void prepareMenu( int menuId, Menu menu )
    {
        localizeMenu( menuId, menu, true );
    }

    public MenuInflater wrapMenuInflater( Context context, MenuInflater inflater )
    {
        // The context is stored before the inflater is wrapped.
        initContext( context );
        return new SydalioMenuInflater( context, inflater );
    }

    public void captureScreenshot(String screenTag, final List<String> translationKeys, boolean sendAll, final ResultCallback<Boolean> callback )
    {
        captureScreenshotWithTag(screenTag, translationKeys, sendAll, null, callback);
    }


    public void captureScreenshotWithTag( String screenTag, final List<String> translationKeys, boolean sendAll, String tag, final ResultCallback<Boolean> callback )
    {
        Logger2.debug( "captureScreenshot called with parameters screenTag: %s", screenTag );
        // Outside draft mode, debug mode and UI tests the request is only logged. The callback is
        // never called in that case.
        if(!AppStore.checkDraftMode() && !isDraftMode() && !AppStore.checkDebugMode() && !AppStore.isRunningUiTests())
        {
            Logger2.error( "captureScreenshot can only be executed in draft mode or debug mode or while running UITests!" );
            return;
        }

        doCaptureScreenshot( screenTag, translationKeys, sendAll, tag, callback );
    }

    /**
     * Synchronized so only one sync is started at a time per manager. A non-null apiKey is passed
     * as the url for the first attempt. A failure there retries once against the base url, and
     * that retry reports straight to the caller's callback. With no apiKey, baseUrl is used with
     * no retry.
     */
    public synchronized void syncMissingTranslations( List<String> keys, List<String> languages, SydalioCallback callback )
    {
        String url = this.apiKey;
        if( url != null )
        {
            SydalioManager manager = this;
            syncTranslations( keys, languages, url, new SydalioCallback()
            {
                @Override
                public void onComplete( boolean success )
                {
                    if( !success )
                    {
                        // retry against the base url
                        SydalioManager.syncTranslationsWith( manager, keys, languages, SydalioManager.getBaseUrl( manager ), callback );
                    }
                    else if( callback != null )
                    {
                        callback.onComplete( true );
                    }
                }
            } );
        }
        else
        {
            syncTranslations( keys, languages, baseUrl, callback );
        }
    }

    //region LOCALIZE ALERT DIALOG

    public AlertDialog.Builder setAlertDialogTitle( AlertDialog.Builder builder, int id )
    {
        return builder.setTitle( getString3( id, null ) );
    }

    public androidx.appcompat.app.AlertDialog.Builder setAppCompatDialogTitle( androidx.appcompat.app.AlertDialog.Builder builder, int id )
    {
        return builder.i( getString3( id, null ) );
    }

    public AlertDialog.Builder setAlertDialogMessage( AlertDialog.Builder builder, int id )
    {
        return builder.setMessage( getString3( id, null ) );
    }

    public androidx.appcompat.app.AlertDialog.Builder setAppCompatMessage( androidx.appcompat.app.AlertDialog.Builder builder, int id )
    {
        return builder.q( getString3( id, null ) );
    }

    /**
     * Returns null if building fails, so chained calls on the result need a null check.
     */
    public androidx.appcompat.app.AlertDialog.Builder setAppCompatPositiveButton2( androidx.appcompat.app.AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener )
    {
        try
        {
            return builder.k( getString3( id, null ), onClickListener );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if building fails, so chained calls on the result need a null check.
     */
    public AlertDialog.Builder setAlertDialogNegativeButton( AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener )
    {
        try
        {
            return builder.setNegativeButton( getString3( id, null ), onClickListener );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    public Handler getMainHandler()
    {
        return mainHandler;
    }

    public boolean hasDraftAccess()
    {
        // Needs both the database's draft access and the local draft switch.
        return database.draftAccess && draftModeEnabled;
    }

    public String getString3( int id, String defaultString )
    {
        // Id 0 is refused with a warning and null. Until the database is loaded and the SDK
        // enabled, the bundled resource string is returned.
        if( id == 0 )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }

        if( database.loaded && enabled2 )
            return getString2( resources.getResourceEntryName( id ), defaultString, id );
        else
            return resources.getString( id );
    }

    public String getFormattedString( int id, String defaultString, Object... formatArgs )
    {
        if( id == 0 )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }
        if( database.loaded && enabled2 )
            return formatString( resources.getResourceEntryName( id ), defaultString, id, formatArgs );
        else
            return resources.getString( id, formatArgs );
    }

    /**
     * Any object with a public getString(int, Object[]) works through reflection. Failures return
     * "id: " plus the id, e.g. "id: 42", rather than throwing. A null context gives the same text.
     */
    public String getStringFrom( Object context, int id, Object... formatArgs )
    {
        String error = "id: " + id;
        if( context == null )
            return error;

        if( context instanceof Context )
            return ( (Context)context ).getString( id, formatArgs );
        else if( context instanceof Resources )
            return ( (Resources)context ).getString( id, formatArgs );
        else if( context instanceof Fragment )
            return ( (Fragment)context ).getString( id, formatArgs );
        else
        {
            try
            {
                Method m = context.getClass().getMethod( "getString", int.class, Object[].class );
                return (String)m.invoke( context, id, formatArgs );
            }
            catch( Exception e )
            {
                return error;
            }
        }
    }

    public String[] getStringArrayFrom( Object context, int id )
    {
        // This error text is "id: = " plus the id, as a one-element array.
        String[] error = new String[]{ "id: = " + id };
        if( context == null )
            return error;

        if( context instanceof Resources )
            return ( (Resources)context ).getStringArray( id );
        else
        {
            try
            {
                Method m = context.getClass().getMethod( "getStringArray", int.class );
                return (String[])m.invoke( context, id );
            }
            catch( Exception e )
            {
                return error;
            }
        }
    }

    public String getPlainStringFrom( Object context, int id)
    {
        String error = "id: " + id;

        if( context == null )
            return error;

        if( context instanceof Context )
            return ( (Context)context ).getString( id );
        else if( context instanceof Resources )
            return ( (Resources)context ).getString( id );
        else if( context instanceof Fragment )
            return ( (Fragment)context ).getString( id );
        else
        {
            try
            {
                Method m = context.getClass().getMethod( "getString", int.class );
                return (String)m.invoke( context, id );
            }
            catch( Exception e )
            {
                return error;
            }
        }
    }

    /**
     * Returns null when the database is not loaded or the SDK is disabled, so callers must fall
     * back themselves. Locales are tried in order: current language, then "zh-Hant" (or its mapped
     * name) for zh-Hant-HK only, then the base language, then the database default.
     */
    public String[] getStringArray2( String key, int fallbackId )
    {

        String[] bundleStrings = null;
        if( !database.loaded || !enabled2 )
            return bundleStrings;

        List<String> strings = new ArrayList<>();
        List<String> localesOrdered = new ArrayList<>();

        localesOrdered.add( AppStore.language );

        if( AppStore.language.equals( "zh-Hant-HK" ) )
            localesOrdered.add( AppStore.languageMapping.containsKey( "zh-Hant" ) ? AppStore.languageMapping.get( "zh-Hant" ) : "zh-Hant" );

        localesOrdered.add( AppStore.baseLanguage );
        localesOrdered.add( database.defaultLanguage );

        for( String loc : localesOrdered )
        {
            boolean stringEmpty = true;
            int resultIndex = 0;
            String temp2;
            // Reads key[0], key[1], … until a lookup returns null. Example: "days[0]"="Mon",
            // "days[1]"="Tue" and no "days[2]" give {"Mon","Tue"}. An "@string/" value is resolved
            // by the key after that 8-character prefix; if that gives null, the array ends there.
            do
            {
                String arrayKey = key + "[" + resultIndex + "]";
                temp2 = lookupString( arrayKey, -1, loc, false );

                if( temp2 != null && temp2.startsWith( "@string/" ) )
                    temp2 = getTranslation( temp2.substring( 8 ), null );

                if( temp2 != null )
                {
                    strings.add( temp2 );
                    if( !temp2.isEmpty() )
                        stringEmpty = false;
                }

                resultIndex++;

            } while( temp2 != null );

            // A locale with no entries, or with only empty strings, is skipped and the list reset
            // so the next locale starts clean.
            if( strings.size() == 0 || stringEmpty )
            {
                strings.clear();
                continue;
            }
            bundleStrings = strings.toArray( new String[0] );
            break;
        }

        if( bundleStrings == null )
        {
            // With no usable translation the bundled array resource is used, found by name when no
            // id was passed. Having neither throws NotFoundException instead of returning null.
            if( fallbackId <= 0 )
                fallbackId = resources.getIdentifier( key, "array", context.getPackageName() );
            if( fallbackId <= 0 )
                throw new Resources.NotFoundException( "Could not find array for '" + key + "'!" );

            bundleStrings = resources.getStringArray( fallbackId );
        }

        // Draft mode keeps the length but shows keys, e.g. a 2-item array "days" becomes
        // {"days[0]","days[1]"}.
        if( draftMode2 )
        {
            //use keys instead
            bundleStrings = new String[bundleStrings.length];
            for( int i = 0; i < bundleStrings.length; i++ )
                bundleStrings[i] = key + "[" + i + "]";
        }
        return bundleStrings;
    }

    public String getTranslation( String key, String defaultString )
    {
        return getString2( key, defaultString, -1 );
    }

    public boolean isEnabled3()
    {
        return enabled2;
    }

    public boolean isDraftMode()
    {
        return draftMode;
    }

    public boolean isInitialized()
    {
        return initDone;
    }


    public String formatString( String key, String defaultString, int resourceId, Object... formatArgs )
    {
        if( key == null )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }

        if( draftMode2 )
            return key;

        if(database.loaded && enabled2)
        {
            String text = getString2( key, defaultString, resourceId );

            boolean usePositionalFormat = true;
            try
            {
                // A single non-empty Map argument means named placeholders. In that case
                // positional formatting is skipped. An empty map falls through and is passed to
                // String.format like any other argument.
                if( formatArgs.length == 1 && formatArgs[0] != null && formatArgs[0] instanceof Map )
                {
                    Map values = (Map)formatArgs[0];
                    if(values.size() > 0)
                    {
                        text = replacePlaceholders( text, values );
                        usePositionalFormat = false;
                    }
                }
            }
            catch( Exception ex )
            {
                // ignore
            }

            try
            {
                // Formatting uses the app locale from resources, not the JVM default. A bad
                // pattern or argument list is logged and the unformatted text is returned.
                if( usePositionalFormat && formatArgs.length > 0 )
                    text = String.format( AppStore.getLocale( resources ), text, formatArgs );
            }
            catch( Exception e )
            {
                Logger2.error( "Error 160 - Error formatting string: %s", e.getLocalizedMessage(), e );
            }

            return text;
        }
        else
        {
            // Not loaded or disabled: the bundled resource string is used and formatArgs are not
            // applied.
            return getLocalString( key , resourceId );
        }
    }

    public String formatPlural( String key, String defaultString, int resourceId, Sydalio.PluralRule rule, Object... formatArgs )
    {
        if( key == null )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }
        if( database.loaded && enabled2 )
        {
            // pluralForms must be filled once the database is loaded; the plural key has the form
            // key[form], e.g. "apples[one]".
            String pluralForm = pluralForms.get( rule );
            String pluralKey = key + "[" + pluralForm + "]";

            if( draftMode2 )
                return pluralKey;

            String translation = formatString( pluralKey, defaultString, -1, formatArgs );
            // When the plural lookup gives back the plural key itself, the plain key is tried with
            // the same arguments.
            if( translation.equals(pluralKey) )
            {
                translation = formatString( key, defaultString, -1,  formatArgs );
            }
            return translation;
        }
        else
            return getLocalString(key , resourceId );
    }

    public HashMap<String, HashMap<String, String>> resolveTranslations( HashMap<String, HashMap<String, String>> translations, boolean storeMissing )
    {
        if( !database.loaded )
            return translations;

        // Changes the given map in place and returns that same map. Per key, a found translation
        // replaces the value. A non-empty value with no translation is kept and, when storeMissing
        // is set, recorded as missing. A key with neither is removed.
        for( Map.Entry<String, HashMap<String, String>> languageEntry : translations.entrySet() )
        {
            String language = languageEntry.getKey();
            List<String> emptyKeys = new ArrayList<>();
            for( Map.Entry<String, String> entry : languageEntry.getValue().entrySet() )
            {
                String key = entry.getKey();
                String value = entry.getValue();
                String translation = getStringForLanguage( key, -1, language );
                if( translation == null && value != null )
                {
                    if( storeMissing )
                        storeMissingEntry( language, key, value );
                    translation = "";
                }
                if( translation == null || translation.length() == 0 )
                {
                    if( value != null && value.length() != 0 )
                    {
                        if( storeMissing )
                            storeMissingEntry( language, key, value );
                    }
                    else
                    {
                        // nothing to show for this key, drop it below
                        emptyKeys.add( key );
                        value = translation;
                    }
                }
                else
                {
                    value = translation;
                }
                entry.setValue( value );
            }
            // Keys are removed only after the entry loop, because removing from the map while
            // iterating its entrySet would throw ConcurrentModificationException.
            for( String key : emptyKeys )
            {
                HashMap<String, String> languageMap = translations.get( languageEntry.getKey() );
                if( languageMap != null )
                    languageMap.remove( key );
            }
        }
        return translations;
    }

    /**
     * Blocks the caller until isInitialized() turns true, whether init runs on the background
     * handler or inline. Under Robolectric background threads are switched off, so the init
     * runnable runs on this thread before the wait and the loop exits at once.
     */
    public void init( Context context )
    {
        Logger2.log( "Sydalio init" );


        if( AppStore.isRobolectric() )
        {
            Logger2.info( "Robolectric found -> disable background threads!" );
            filterEnabled = false;
        }

        if( context == null )
        {
            Logger2.error( "Error 162 - context can not be null" );
            return;
        }

        Logger2.setContext( context );

        initContext( context );

        if( filterEnabled == true )
            executeAsync( initRunnable );
        else
            initRunnable.run();

        // wait for initialization to finish before returning from here
        synchronized( initRunnable )
        {
            try
            {
                // The loop re-checks the flag, so a wakeup that comes before init has finished
                // goes back to waiting. initDone is volatile so this thread sees the write made on
                // the init thread.
                while( !this.isInitialized() )
                    initRunnable.wait();
            }
            catch( InterruptedException intEx )
            {
                // An interrupt does not leave the SDK half set up: if init still has not finished,
                // it is run here on the calling thread.
                Logger2.info( "Init interrupted: " + intEx.getMessage() );

                // if we are still not initialized run the init here
                if( !this.isInitialized() )
                    initSdk( context );

            }
            catch( Exception e )
            {
                Logger2.error( "Error 173 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage() );
            }
        }
    }

    public boolean isLocalConverted()
    {
        return AppStore.preferences.getBoolean( "isLocalConverted", false );
    }

    public void setNativeActionBarTitle( Toolbar toolbar, Object value )
    {
        try
        {
            View titleView = toolbar.getChildAt( 0 );
            if( value instanceof Integer )
            {
                toolbar.setTitle( getString3( (Integer)value, "" ) );
                if( titleView instanceof TextView )
                    titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( (Integer)value ) );
            }
            else if( value instanceof CharSequence )
                toolbar.setTitle( (CharSequence)value );
        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setNativeActionBarTitle failed. ", e );
        }
    }

    public void setSupportActionBarTitle( androidx.appcompat.widget.Toolbar toolbar, Object value )
    {
        try
        {
            View titleView = toolbar.getChildAt( 0 );
            if( value instanceof Integer )
            {
                toolbar.setTitle( getString3( (Integer)value, "" ) );
                if( titleView instanceof TextView )
                    titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( (Integer)value ) );
            }
            else if( value instanceof CharSequence )
                toolbar.setTitle( (CharSequence)value );
        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setSupportActionBarTitle failed. ", e );
        }
    }

    public void setActionBarSubtitle( Object toolbarObject, Object value )
    {
        if( toolbarObject instanceof androidx.appcompat.widget.Toolbar )
            applySupportSubtitle( (androidx.appcompat.widget.Toolbar)toolbarObject, value );
        else if( toolbarObject instanceof Toolbar )
            setNativeActionBarSubtitle( (Toolbar)toolbarObject, value );
    }

    public class MissingTranslationTimer extends CountDownTimer
    {
        public SydalioManager owner;

        /**
         * Ticks every 1000 ms but onTick does nothing; only onFinish matters.
         */
        public MissingTranslationTimer( long millisInFuture, SydalioManager owner )
        {
            super( millisInFuture, 1000L );
            this.owner = owner;
        }

        @Override
        public void onTick( long millisUntilFinished )
        {

        }

        @Override
        public void onFinish()
        {
            int count = 0;
            // The pending collection is used as the lock both here and in the callback, so the
            // size read and the clear do not interleave with other holders of that lock.
            synchronized( SydalioManager.getMissingTranslations( owner ) )
            {
                count = SydalioManager.getMissingTranslations( owner ).size();
            }
            if( count > 0 )
            {
                Logger2.log( "Send missing Translations." );
                owner.syncMissingTranslations( null, null, new SydalioCallback()
                {
                    @Override
                    public void onComplete( boolean success )
                    {
                        // Pending translations are cleared only after a successful sync. A failed
                        // send keeps them for the next timer run.
                        if( success )
                        {
                            synchronized( SydalioManager.getMissingTranslations( owner ) )
                            {
                                Logger2.info( "Updated missing Translations." );
                                SydalioManager.getMissingTranslations( owner ).clear();
                            }
                        }
                    }
                } );
            }
            // Marked inactive as soon as the send has started, not when it completes.
            SydalioManager.setTimerActive( owner, false );
        }
    }

}
