/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up texts in the resource bundles registered under short names, for the current locale.
 * A key that no bundle of the current locale holds comes back unchanged.
 */
public class Localizer
{
	private static final Map<String, String> resources = new HashMap<String, String>();
	private static final List<Locale> locales = new ArrayList<Locale>();
	private static volatile Locale currentLocale = Locale.getDefault();

	private Localizer()
	{
	}

	/**
	 * Registers the bundle family baseName under name; registering it again replaces it.
	 */
	public static synchronized void addResource(String name, String baseName)
	{
		resources.put(name, baseName);
	}

	/**
	 * Makes a locale available for switchCurrentLocale; adding it twice changes nothing.
	 */
	public static synchronized void addLocale(Locale locale)
	{
		if (!locales.contains(locale))
			locales.add(locale);
	}

	/**
	 * Switches to one of the added locales; a locale that was not added is ignored.
	 */
	public static synchronized void switchCurrentLocale(Locale locale)
	{
		if (locales.contains(locale))
			currentLocale = locale;
	}

	/**
	 * Returns the text for key in the bundle registered as resource, in the current locale. The
	 * family has no base bundle, so a locale without its own bundle, an unknown resource or a
	 * missing key all give the key itself.
	 */
	public static String localize(String resource, String key)
	{
		String baseName;
		synchronized (Localizer.class)
		{
			baseName = resources.get(resource);
		}
		if (baseName == null || key == null)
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
