package com.sydalio.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import common.Logger2;
import common.PluralRuleResolver;
import core.AppStore;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SydalioManager
{
	public String baseUrl = "https://sdkapicdn.sydalio.com";

	public String apiKey							= null;

	public boolean draftMode2 = false;

	public boolean initialized							= false;

	public static boolean cacheFlagDefault = true;

	public List<String> keys;
	public List<String> missingKeys;

	/**
	 * Maximum key length in UTF-8 bytes accepted for upload.
	 */
	public static int batchSize = 997;
	/**
	 * Byte length above which a key equal to its text is logged as too long.
	 */
	public static int batchSize2 = 20;

	public SydalioSettings database = new SydalioSettings(null);

	public HandlerThread handlerThread	= null;
	public Handler handler 			= null;

	public PinDialogTimer mauTimer 	= null;
	public MissingTranslationTimer missingTimer = null;

	public boolean collectAll 			= false;
	public boolean draftMode3			= false;

	public boolean active = false;
	public boolean debugMode = false;

	public Context context = null;
	public Resources resources = null;
	
	/**
	 * missing entries per language, collected until they are queued
	 */
	public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<String, HashMap<String, String>>();

	public static Runnable getInitRunnable(SydalioManager manager)
	{
		return manager.initRunnable;
	}

	public static void callResetState(SydalioManager manager)
	{
		manager.resetState();
	}

	public static void callStartSearchKeys(SydalioManager manager)
	{
		manager.startSearchKeys();
	}

	public static boolean callIsAllowedHost(SydalioManager manager, String apiKey)
	{
		return manager.isAllowedHost(apiKey);
	}

	public static boolean callToggleOverlay(SydalioManager manager)
	{
		return manager.toggleOverlay();
	}

	/**
	 * sets the default locale and applies it to the app and activity resources
	 */
	private void setDeviceLocale(Locale locale)
	{
		Locale.setDefault(locale);
		context.getApplicationContext().getResources();
		// The configuration is copied so the resources' current configuration is not changed in
		// place.
		Configuration configuration = new Configuration(resources.getConfiguration());
		AppStore.setConfigurationLocale(configuration, locale);
		// The context is rebuilt from the new configuration, so later lookups use the new locale.
		initContext(AppStore.applyConfiguration(context, configuration));

		ContextWrapper wrapper = AppStore.getActivityWrapper();
		Resources activityResources;
		// Without an activity wrapper only the application context is updated.
		if (wrapper != null)
		{
			activityResources = wrapper.getBaseContext().getResources();
			Configuration activityConfiguration = activityResources.getConfiguration();
			initContext(AppStore.updateConfiguration(wrapper, activityResources, activityConfiguration));
			AppStore.setConfigurationLocale(activityConfiguration, locale);
		}
		else
			activityResources = null;

		Logger2.error("setDeviceLocale :  defLocale " + Locale.getDefault()
				+ " activity locale " + (activityResources != null ? (Object) AppStore.getResourceLocale(activityResources) : " failed to access ")
				+ " appCxt locale " + AppStore.getResourceLocale(resources));
	}

	private boolean isBaseLanguage(String language)
	{
		return isSameLanguage(language, database.baseLanguage);
	}

	public static boolean isCollectAll(SydalioManager manager)
	{
		return manager.collectAll;
	}
	
	/**
	 * internal function
	 * takes the key/value pair and puts it into the cache and the serialize queue
	 */
	private boolean storeMissingEntry(final String language, String key, final String value)
	{

		// do we store into database?
		if(!isDraftMode() && !AppStore.isStoreEnabled())
			return false;

		// draft mode for key ? if not, we bail out here
		if(!draftMode && !AppStore.isKeyEnabled(key))
			return false;

		// we only store when missing entries are collected and
		// if the language is allowed
		if(!database.collect)  
			return false;
 
		if(!database.isKeyAllowed(language))
			return false;
		
		// some sanity checks
		if(key == null)
		{
			return false;
		}

		try
		{
			// check overall key length
			int l = key.getBytes("UTF-8").length;
			// Keys are measured in UTF-8 bytes, not characters, against batchSize (997): a
			// 500-character key of two-byte characters is 1000 bytes and is rejected.
			if(l > batchSize)
			{
				Logger2.warn("You are using an ID that is to large to be uploaded to Sydalio since the maximum ID length is %d Bytes while yours is %d. Please shorten the ID: %s", batchSize, l, key);
				return false;
			}

			// if key == text and the key is longer than recommended we log the info
			else
			{
				// Only an info log; a key that equals its text and is over batchSize2 (20) bytes
				// is still stored.
				if (
						key.equals(value) &&
						l > batchSize2
						)
					Logger2.info("Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. Please consider using a shorter key for this text", key);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// new line terminators are removed from the key
		String sep = System.getProperty("line.separator");
		// Separators are stripped rather than rejected, so "a\nb" is stored as "ab". A key made
		// only of separators becomes empty and is dropped.
		if(key.contains(sep))
		{
			key = key.replace(sep, "");
			if (key.isEmpty())
			{
				Logger2.info("storeMissingEntry key %s only consists of a new line, this is not supported", key);
				return false;
			}
			else
			{
				Logger2.info("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", key);
			}
		}

		// translationCache is guarded by locking on itself. Callers of getTranslationCache must
		// lock on it the same way.
		synchronized (translationCache)
		{
			HashMap<String, String> map = translationCache.get(language);
			if(map == null)
			{
				map = new HashMap<String, String>();
				translationCache.put(language, map);
			}

			// now store
			if(!map.containsKey(key))
			{
				Logger2.debug("storeMissingEntry storing now : language %s, key %s, value %s, collect : %s", language, key, value, database.collect);
				map.put(key, value);
			}
			else
			{
				return false;
			}
		}

		// Runs outside the lock and only after a new entry was added.
		queueMissingTranslations();

		return true;
	}

	public static boolean isEnabled2() {
		return cacheFlagDefault;
	}

	public static boolean setEnabled3(boolean enabledStatus) {
		cacheFlagDefault = enabledStatus;
		return cacheFlagDefault;
	}

	public static boolean getSkipTranslation(SydalioManager manager){return manager.draftMode2;}

	/**
	 * Returns the translation of a key for the given language
	 */
	private String getStringForLanguage(String key, int id, final String language)
	{
		return lookupString(key, id, language, true);
	}

	public static Resources getResources(SydalioManager manager)
	{
		return manager.resources;
	}

	private String getLocalString(String key, int id)
	{
		if (key.equals("mealSwap.error.chatText"))
			logDebugState("getStringLocal","1243");

		String result = key;


		try
		{
			// An id of zero or below means "look up by name".
			if(id <= 0)
			{
				id = resources.getIdentifier(key, "string", context.getPackageName());
			}

			if(id > 0)
			{
				result =  resources.getString(id);
			}
		}
		catch(Exception e)
		{
			// fall back to the key
		}

		if (key.equals("mealSwap.error.chatText"))
			Logger2.debug("getStringLocal returning: " + result);

		return result;
	}

	private String lookupString(String key, int id, final String language, boolean localFallback)
	{
		if (key.equals("mealSwap.error.chatText"))
			logDebugState("getStringWithLanguage", "1079");

		// With draftMode2 set, a call with localFallback returns the key itself instead of any
		// translation.
		if(localFallback && draftMode2)
				return key;

		String translatedString = null;

		// should we _not_ use the database and just return the local string
		if(!database.enabled)
			return getLocalString(key, id);

		if (isDraftMode())
		{
			SydalioSettings.CachedTranslation ct = database.getCachedTranslation(key, language);

			if (ct != null)
			{
				// Draft lookup order: draftValue, translatedValue, draftFallbackValue,
				// fallbackValue. Empty strings are skipped, except that the final fallbackValue is
				// taken as it is.
				if (useDraftValues)
				{
					if (ct.draftValue != null && ct.draftValue.length() > 0)
						translatedString = ct.draftValue;
					else if (ct.translatedValue != null && ct.translatedValue.length() > 0)
						translatedString = ct.translatedValue;
					else if (ct.draftFallbackValue != null && ct.draftFallbackValue.length() > 0)
						translatedString = ct.draftFallbackValue;
					else
						translatedString = ct.fallbackValue;
				}
				else
				{
					translatedString = null;
					if (ct.translatedValue != null && ct.translatedValue.length() > 0)
						translatedString = ct.translatedValue;
					else
						translatedString = ct.fallbackValue;
				}
			}
		}
		else
		{
			translatedString = database.lookupTranslation(key, language);
		}

		if (key.equals("mealSwap.error.chatText"))
			Logger2.debug("SydalioHF getStringWithLanguage returning: " + translatedString);

		// Null when draft mode finds no cached entry; callers treat null as "no entry" and an
		// empty string as "entry without text".
		return translatedString;
	}

	public static boolean callToggleOverlayCheck(SydalioManager manager)
	{
		return manager.toggleOverlay();
	}

	public HashMap<Sydalio.PluralRule, String> pluralForms = null;
	
	/**
	 * get translated string from the database or getString from resources
	 */
	private String getString2(String key, String value, int id)
	{
		if (key != null && key.equals("mealSwap.error.chatText"))
		{
			// draftMode3 enables extra logging for this one key for the rest of the call and is
			// cleared before returning.
			draftMode3 = true;
			logDebugState("getString", "1277");
		}

		if(key == null)
		{
			Logger2.info("A null key was used: "+value);
			return null;
		}

		// draftMode2 returns the raw key before any lookup or resource access.
		if (draftMode2)
			return key;

		// keys must not contain a newline
		String sep = System.getProperty("line.separator");
		// Unlike storeMissingEntry, a key left empty here is not dropped; it returns "" below.
		if(sep != null && key.contains(sep))
		{
			key = key.replace(sep, "");
			Logger2.info("storeMissingEntry key %s contains a new line, this is not fully supported, please use single line keys", key);
		}

		if(key.isEmpty())
			return "";
				
		// Either switch off sends every lookup straight to the app's own resources.
		if(!database.enabled || !enabled2)
		{
			return getLocalString(key, id);
		}
		
		if(value == null)
			value = "";

		String translatedString = null;

		String targetLanguage = AppStore.currentLanguage;
		String defLanguage = AppStore.deviceLanguage;
		String baseLanguage = database.baseLanguage;
		
		translatedString = getStringForLanguage(key, id, targetLanguage);

		// zh-Hant-HK falls back to zh-Hant
		if ((translatedString == null || translatedString.isEmpty()) && targetLanguage.equals("zh-Hant-HK"))
		{
			if (key.equals("mealSwap.error.chatText"))
				Logger2.debug("SydalioHF value null, trying zh-Hant-HK");

			translatedString = getStringForLanguage(key, id, AppStore.translations.containsKey("zh-Hant") ? AppStore.translations.get("zh-Hant") : "zh-Hant");
		}

		// if we have nothing for the current language, we try the device language
		if(!defLanguage.contentEquals(targetLanguage) && (translatedString == null || translatedString.isEmpty()))
		{
			if (key.equals("mealSwap.error.chatText"))
				Logger2.debug("SydalioHF value null, trying deviceLanguage");

			translatedString = getStringForLanguage(key, id, defLanguage);
		}

		// then the base language
		if (translatedString == null || translatedString.isEmpty())
		{
			if (key.equals("mealSwap.error.chatText"))
				Logger2.debug("SydalioHF value null, trying baseLanguage");

			translatedString = getStringForLanguage(key, id, baseLanguage);
		}

		// missing covers null and empty; missingInDatabase is true only for null, meaning no entry
		// at all rather than an empty one.
		boolean missing = translatedString == null || translatedString.isEmpty();
		boolean missingInDatabase = translatedString == null;

		// lets check if we have a value in the resources
		boolean foundValue = false;
		if(missing)
		{
			try
			{
				if(id <= 0)
				{
					id = resources.getIdentifier(key, "string", context.getPackageName());
				}

				if(id > 0)
				{
					translatedString = resources.getString(id);
					foundValue = true;
				}
			}
			catch(Exception e)
			{
				foundValue = false;
			}

			// if we still have an empty value, use the given value
			if(translatedString == null || translatedString.isEmpty())
			{
				translatedString = value;
			}

			// the given value is used, so store it as missing entry
			if(missingInDatabase && !value.isEmpty() && value.equals(translatedString))
			{
				storeMissingEntry(baseLanguage, key, value);
			}
		}

		// if we still have empty translated string, default to the key
		if(translatedString.isEmpty() && !foundValue)
		{
			if (draftMode3) {
				Logger2.debug("SydalioHF getString line 1371, translatedString was not found in DB and it was not found in resources: " + key);
			}
			translatedString = key;
		}
		
		if (draftMode3)
		{
			Logger2.debug("getString called - key: '%s' value: '%s'", key, translatedString);
		}

		// a value starting with "@string/" references another key
		if(translatedString.startsWith("@string/"))
		{
			// 8 is the length of "@string/", so "@string/title" yields "title".
			String ref = translatedString.substring(8);
			if (draftMode3)
			{
				Logger2.debug("String with reference found: key : %s, value : %s", key, translatedString);
			}
			
			if(!ref.equals(key))
			{
				String value2 = getTranslation(ref,null);
				// If the referenced key resolves only to itself, the original "@string/..." text
				// is kept.
				if (!ref.equals(value2))
					translatedString = value2;
			}

			// a key referencing itself is resolved from the local resources
			else
			{
				// Resolving a self-reference through getTranslation again would recurse on the
				// same key, so resources are used.
				translatedString = getLocalString(key, id);
			}
		}


		if (key.equals("mealSwap.error.chatText"))
		{
			Logger2.debug("SydalioHF, getString AlInternal 1391 returning final value: "+translatedString);
			draftMode3 = false;
		}

		return translatedString;
	}

	public static Context getContext(SydalioManager manager)
	{
		return manager.context;
	}

	public static MissingTranslationTimer getMissingTimer(SydalioManager manager)
	{
		return manager.missingTimer;
	}

	public static String getBaseUrl(SydalioManager manager)
	{
		return manager.baseUrl;
	}

	private String replacePlaceholders(String value, Map<String,String> placeholders)
	{
		for(Map.Entry<String,String> entry : placeholders.entrySet())
		{
			// Every occurrence of "%{name}" is replaced: with {"count":"3"}, "%{count} of
			// %{count}" becomes "3 of 3". A null value makes String.replace throw.
			value = value.replace("%{"+entry.getKey()+"}", entry.getValue());
		}

		return value;
	}

	public static List getKeys(SydalioManager manager)
	{
		return manager.keys;
	}

	/**
	 * 
	 * Collect overrides
	 * 
	 * @return HashMap<String,String>
	 *
	 */
	private HashMap<String,String> collectOverrides(
			Resources resources,
			Class localString,
			Class localPluralString,
			Class localArray)
	{
		HashMap<String,String> result = new HashMap<String,String>();

		String key2 = "";
		int intValue = 0;

		//
		//
		// STRINGS
		if (localString != null)
		{
			for(Field field : localString.getFields())
			{
				String key = field.getName();
				intValue = 0;

				try
				{
					// An ID_SYDALIO_OVERRIDE_ resource takes precedence over the field's own
					// string.
					String fullKey = "ID_SYDALIO_OVERRIDE_" + key;
					intValue = resources.getIdentifier(fullKey, "string", context.getPackageName());
					if (intValue == 0) {
						intValue = field.getInt(localString);
						// The field's id counts only if its resource entry name equals the field
						// name; otherwise it is skipped.
						key2 = resources.getResourceEntryName(intValue);
						if (!key.equals(key2))
							intValue = 0;
					}
				}
				catch(IllegalAccessException iae)
				{
					// When the field cannot be read, the id is looked up by name instead.
					intValue = resources.getIdentifier(key, "string", context.getPackageName());
				}
				catch(Exception e)
				{
					continue;
				}

				if (intValue != 0)
				{
					String result2 = "";

					try
					{
						result2 = resources.getString(intValue);
					}
					catch (Resources.NotFoundException nfe)
					{
						Logger2.error(nfe.toString());
						Logger2.error("Exception trying to get String with key(1) : %s and id : %s for locale : %s - %s", key, intValue, AppStore.getResourceLocale(resources).getLanguage(), nfe.getMessage());
						result2 = "";
					}

					// The string is read before this check, so a disabled key still costs a
					// resource lookup; a missing string is stored as "".
					if (!AppStore.isKeyEnabled(key))
						continue;

					result.put(key, result2);
				}
			}
		}


		// ////////////// //
		// PLURAL STRINGS //
		// ////////////// //

		if (localPluralString != null)
		{
			for(Field field : localPluralString.getFields())
			{
				String key = field.getName();
				intValue = 0;

				// getting the identifier by using java reflection
				try
				{
					int id = field.getInt(localPluralString);
					key2 = resources.getResourceEntryName(id);
					if (!key.equals(key2))
						intValue = 0;
					else
						intValue = id;
				}
				catch (Resources.NotFoundException nfe)
				{
					intValue = 0;
				}
				catch(IllegalAccessException iae)
				{
					intValue = resources.getIdentifier(key, "plurals", context.getPackageName());
				}
				catch(Exception e)
				{
					intValue = 0;
					continue;
				}

				if (intValue != 0)
				{
					// sample quantities, one string is collected per plural rule
					int[] keys = new int[] {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 50, 100, 101, 1000, 1001, 9999, -1};

					HashSet<Sydalio.PluralRule> obtainedRules = new HashSet<Sydalio.PluralRule>();
					for (int quantity : keys)
					{
						Sydalio.PluralRule pushRule = PluralRuleResolver.forQuantity(quantity);
						if (obtainedRules.contains(pushRule))
							continue;
						obtainedRules.add(pushRule);

						// pluralForms must be filled before this runs; the entry is stored as
						// key[form].
						key2 = key+"["+ pluralForms.get(pushRule) +"]";
						String result2 = "";

						try
						{
							result2 = resources.getQuantityString(intValue, quantity);
						}
						catch (Resources.NotFoundException nfe)
						{
							Logger2.error(nfe.toString());
							Logger2.error("Exception trying to get String with key(2) : %s and id : %s for locale : %s - %s", key, intValue, AppStore.getResourceLocale(resources).getLanguage(), nfe.getMessage());
							result2 = "";
						}

						if (!AppStore.isKeyEnabled(key))
							continue;


						result.put(key2, result2);
					}
				}
			}
		}

		// string arrays, every item is stored under key[index]
		if (localArray != null)
		{
			for(Field field : localArray.getFields())
			{
				String key = field.getName();

				if (!AppStore.isKeyEnabled(key))
					continue;

				intValue = 0;
				// getting the id of an array
				try
				{
					intValue = field.getInt(localArray);
					key2 = resources.getResourceEntryName(intValue);
					if (!key.equals(key2))
						intValue = 0;
				}
				catch(IllegalAccessException iae)
				{
					intValue = resources.getIdentifier(key, "array", context.getPackageName());
				}
				catch(Exception e){continue;}

				if(intValue != 0)
				{
					String[] result2 = null;

					try
					{
						result2 = resources.getStringArray(intValue);
					}
					catch (Resources.NotFoundException nfe)
					{
						Logger2.error(nfe.toString());
						Logger2.error("Exception trying to get StringArray with key(3) : %s and id : %s for locale : %s - %s", key, intValue, AppStore.getResourceLocale(resources).getLanguage(), nfe.getMessage());
						result2 = null;
					}


					if(result2 != null)
					{
						for(int i=0,max=result2.length;i<max;i++)
						{
							// Array items are stored as key[0], key[1], and so on; null items
							// leave a gap in the numbering.
							key2 = key+"["+i+"]";
							String value = result2[i];
							if(value != null)
							{
								result.put(key2, value);
							}
						}
					}
				}
			}
		}

		return result;
	}

	public static List getMissingKeys(SydalioManager manager)
	{
		return manager.missingKeys;
	}

	/**
	 * collects the items of a menu and of its submenus
	 */
	private List<MenuItem> collectMenuItems(Menu menu)
	{
		// Depth first: each item comes before the items of its submenu.
		List<MenuItem> items = new ArrayList<MenuItem>();
		for(int i = 0;i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			items.add(item);
			if(item.hasSubMenu())
				items.addAll(collectMenuItems(item.getSubMenu()));
		}
		return items;
	}

	public static HashMap getTranslationCache(SydalioManager manager)
	{
		return manager.translationCache;
	}

	public static CollectedString createCollectedString(SydalioManager manager, String key, String value, View view)
	{
		return manager.collectString(key, value, view);
	}

	/**
	 * creates a CollectedString with the screen position and size of the view
	 */
	private CollectedString collectString(String key, String value, View view)
	{
		int[] location = new int[2];
		// Screen coordinates, not coordinates relative to the parent view.
		view.getLocationOnScreen(location);
		int width = view.getWidth();
		int height = view.getHeight();
		int x = location[0];
		int y = location[1];
		return new CollectedString(key, value, x, y, width, height);
	}

	public class CollectedString
	{
		/**
		 * -1 marks position and size as unknown when the two-argument constructor is used.
		 */
		public int x = -1;
		public int y = -1;
		public int width = -1;
		public int height = -1;
		public String key;
		public String value;

		public CollectedString(String key, String value)
		{
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString()
		{
			return
					CollectedString.class.getSimpleName() + System.getProperty("line.separator") +
							"key : " + this.key + System.getProperty("line.separator") +
							"value : " + this.value + System.getProperty("line.separator") +
							"x : " + this.x + System.getProperty("line.separator") +
							"y : " + this.y + System.getProperty("line.separator") +
							"width : " + this.width + System.getProperty("line.separator") +
							"height : " + this.height;
		}

		public CollectedString(String key, String value, int x, int y, int width, int height)
		{
			this.key = key;
			this.value = value;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	public ViewGroup rootView = null;

	public boolean enabled2 = true;

	public boolean draftMode = false;

	public boolean useDraftValues = false;
}
