/*
 * Stand-in for the maker's utils library, which cannot be had here:
 * messages looked up in resource bundles and formatted with their arguments.
 */
package net.renlenix.utils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public final class MultiMessages
{
	private static ResourceBundle defaultBundle;
	private static List<ResourceBundle> bundles = new LinkedList<>();

	private MultiMessages()
	{
	}

	public static void setDefaultBundle(String baseName)
	{
		defaultBundle = ResourceBundle.getBundle(baseName);
	}

	public static void addBundle(String baseName)
	{
		bundles.add(ResourceBundle.getBundle(baseName));
	}

	/**
	 * Gets the text of a key, from the default bundle first, then from the added ones in their order.
	 *
	 * @param key the key
	 * @param args the arguments of the text
	 * @return the formatted text, or the key followed by its arguments when no bundle holds it
	 */
	public static String get(String key, Object... args)
	{
		List<ResourceBundle> all = new LinkedList<>(bundles);
		if (defaultBundle != null)
		{
			all.add(0, defaultBundle);
		}
		for (ResourceBundle bundle : all)
		{
			if ((key != null) && bundle.containsKey(key))
			{
				return MessageFormat.format(bundle.getString(key), args);
			}
		}
		return (args.length == 0) ? key : key + " " + Arrays.toString(args);
	}
}
