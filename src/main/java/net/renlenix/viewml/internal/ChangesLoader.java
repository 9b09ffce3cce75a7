package net.renlenix.viewml.internal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.renlenix.tools.scan.Scanner;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.annotations.VChange;
import net.renlenix.viewml.annotations.VManager;
import net.renlenix.viewml.listeners.ChangeListener;

/**
 * The Class ChangesLoader.
 */
public final class ChangesLoader
{

	/** The changes map : associate a change name with a listener. */
	private static Map<String, ChangeListener> changesMap;

	/** The objectChangesMap : associate an object class with a method list. */
	private static Map<Class<?>, Map<String, Method>> objectChangesMap;

	/**
	 * Parse changes available in VML classes.
	 */
	static
	{
		try
		{
			// Runs once on first use and creates both maps used by get, getChange and
			// addChangesFor.
			parseChanges();
		}
		catch(VmlException exc)
		{
			new LntException("Error parsing changes", exc);
		}
	}

	/**
	 * Instantiates a new changes loader.
	 */
	private ChangesLoader()
	{
		// only static elements here
	}

	/**
	 * Gets the change listener associated to the name.
	 *
	 * @param  name the name of the change
	 * @return      the change listener
	 */
	public static ChangeListener get(String name)
	{
		return changesMap.get(name);
	}

	/**
	 * Gets the change listener associated to the name.
	 *
	 * @param  action the name of the change
	 * @return      the change listener
	 * @throws VmlException 
	 */
	public static ChangeListener getChange(String action) throws VmlException
	{
		// Unlike get, an unknown name throws instead of returning null.
		ChangeListener ret = get(action);
		if (ret == null)
		{
			throw new VmlException(action + " is unknown");
		}
		return ret;
	}

	/**
	 * Parses the vml classes searching changes.
	 */
	private static void parseChanges() throws VmlException
	{
		
		// A class found by both scans is parsed twice, which only rewrites the same keys.
		changesMap = new HashMap<>();
		objectChangesMap = new HashMap<>();
		
		List<String> classNames = new LinkedList<>();
		classNames.addAll(Scanner.getNamesOfClassesWithAnnotation(VManager.class.getName()));
		classNames.addAll(Scanner.getNamesOfClassesWithMethodAnnotation(VChange.class.getName()));
		
		for (String className : classNames)
		{
			try
			{
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				String managerName = null;
				if (cl.getAnnotation(VManager.class) != null)
				{
					managerName = cl.getAnnotation(VManager.class).value();
				}				
				parseChanges(cl, managerName, cl);
			}
			catch(ClassNotFoundException exc)
			{
				// should not happen
			}
		}
	}
	
	/**
	 * Parses the changes for one class and its super-classes.
	 *
	 * @param  ref          the manager reference
	 * @param  managerName  the manager name
	 * @param  cl           the level class
	 * @throws VmlException the VML exception
	 */
	private static void parseChanges(Class<?> ref, String managerName, Class<?> cl) throws VmlException
	{
		if (cl != Object.class)
		{
			// Superclass changes go in first so that a subclass change with the same name replaces
			// them.
			parseChanges(ref, managerName, cl.getSuperclass());
		}
		for (Method action : cl.getDeclaredMethods())
		{
			if (action.getAnnotation(VChange.class) != null)
			{
				String actionName = action.getAnnotation(VChange.class).value();
				// Only static methods with exactly one parameter become shared listeners with no
				// target. Every other VChange method, static ones included, is kept per scanned
				// class and bound to an object in addChangesFor.
				if(Modifier.isStatic(action.getModifiers()) && action.getParameterCount() == 1)
				{
					action.setAccessible(true);
					ChangeListener listener = new ChangeListener(null, action);
					if (managerName != null)
					{
						changesMap.put(managerName + "::" + actionName, listener);
					}
					else
					{
						changesMap.put(actionName, listener);
					}
				}
				else
				{
					Map<String, Method> methods = objectChangesMap.get(ref);
					if (methods == null)
					{
						methods = new HashMap<>();
						objectChangesMap.put(ref, methods);
					}
					methods.put(actionName, action);
				}
			}
		}
	}

	/**
	 * Registers the object change listeners under "name::change" names.
	 *
	 * @param  name   the object name
	 * @param  object the object
	 * @throws VmlException the VML exception
	 */
	public static void addChangesFor(String name, Object object) throws VmlException
	{
		// Matches the exact runtime class only. Names are "name::change", and a later call with
		// the same name overwrites.
		Map<String, Method> methods = objectChangesMap.get(object.getClass());
		if (methods != null)
		{
			for (String methodName : methods.keySet())
			{
				String completeName = name + "::" + methodName;
				changesMap.put(completeName, new ChangeListener(object, methods.get(methodName)));
			}
		}
		
	}
}
