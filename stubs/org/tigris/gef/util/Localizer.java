/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.util;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up texts in the resource bundles registered under short names, for the current locale.
 * A key that no bundle of the current locale holds comes back unchanged.
 */
public class Localizer
{
	private static final Map<String, String> resources = new ConcurrentHashMap<String, String>();
	private static volatile Locale currentLocale = Locale.getDefault();

	private Localizer()
	{
	}

	/**
	 * Registers the bundle family baseName under name; registering it again replaces it.
	 */
	public static void addResource(String name, String baseName)
	{
		resources.put(name, baseName);
	}

	/**
	 * Any locale can be switched to, so there is nothing to record.
	 */
	public static void addLocale(Locale locale)
	{
	}

	public static void switchCurrentLocale(Locale locale)
	{
		currentLocale = locale;
	}

	/**
	 * Returns the text for key in the bundle registered as resource, in the current locale. The
	 * family has no base bundle, so a locale without its own bundle, an unknown resource or a
	 * missing key all give the key itself.
	 */
	public static String localize(String resource, String key)
	{
		String baseName = resources.get(resource);
		if (baseName == null)
			return key;
		try
		{
			return ResourceBundle.getBundle(baseName, currentLocale).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
