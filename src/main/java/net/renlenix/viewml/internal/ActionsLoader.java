package net.renlenix.viewml.internal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.renlenix.tools.scan.Scanner;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.MethodInformation;
import net.renlenix.viewml.VmlAction;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.annotations.VAction;
import net.renlenix.viewml.annotations.VManager;

/**
 * The Class ActionsLoader.
 */
public final class ActionsLoader
{

	/** The actions map : associate an action name with a method information. */
	private static Map<String, MethodInformation> actionsMap;

	/** The objectActionsMap : associate an object class with a method list. */
	private static Map<Class<?>, Map<String, Method>> objectActionsMap;

	/**
	 * Parse actions available in VML classes.
	 */
	static
	{
		try
		{
			// Runs once when the class is first used; both maps are created here, so get,
			// getAction and addActionsFor depend on this having run.
			parseActions();
		}
		catch(VmlException exc)
		{
			new LntException("Error parsing actions", exc);
		}
	}

	/**
	 * Instantiates a new actions loader.
	 */
	private ActionsLoader()
	{
		// only static elements here
	}

	/**
	 * Gets the action associated to the name.
	 *
	 * @param  name the name of the action
	 * @return      the action
	 */
	public static MethodInformation get(String name)
	{
		// Keys are a bare action name, "manager::action" for static actions of a VManager class,
		// or "name::action" as registered by addActionsFor. Returns null for an unknown name.
		return actionsMap.get(name);
	}

	/**
	 * Gets a VML action according to its description.
	 *
	 * @param  action the string description of the action.
	 * @return        the VML action
	 * @throws VmlException 
	 */
	public static VmlAction getAction(String action) throws VmlException
	{
		// Detect multiple actions : a ";" means multiple actions
		if (action.contains(";"))
		{
			// ";" is tested before "(" so that "a;ref1.m(x)" is cut into parts first and each part
			// is resolved on its own. Any part that fails makes the whole call throw.
			List<VmlAction> subs = new LinkedList<>();
			
			// split..
			String[] splitted = action.split(";");
			
			// for each one, try to get the action...
			for (String one : splitted)
			{
				subs.add(getAction(one));
			}
			
			// group in a ViewML action
			return new VmlAction(subs.toArray(new VmlAction[0]));
		}
		
		// Detect parameterized action : "(" in action string means parameters
		if (action.contains("("))
		{
			// default arguments if no parenthesis content
			String[] arguments = new String[0];

			// split action name vs parameters
			String[] splitted = action.split("\\(");
			// Example: "ref1.move(3, 4)" gives prefix "ref1.move" and splitted[1] "3, 4)". A
			// prefix without a dot, an unknown reference or no matching method all end in the "not
			// found" exception.
			String prefix = splitted[0].trim();
			
			// action can be a class or object method
			// these object must be in the references list
			Object target = null;
			
			// Is there a dot in the name like ref1.method ?
			if (prefix.contains("."))
			{
				// Yes => split in ref (ref1) and name (method)
				String ref = prefix.substring(0, prefix.indexOf("."));
				// Only the first dot splits, so "a.b.c" gives reference "a" and method name "b.c".
				String methName = prefix.substring(prefix.indexOf(".") + 1);
				
				// get the reference from the reference list
				target = Referencer.getReference(ref);
				
				// if reference presents
				if (target != null)
				{
					// if there are parameters ...
					if (splitted.length >= 2)
					{
						// Example: "3, 4)" gives "3, 4", then arguments {"3", "4"}. For "ref1.m()"
						// the text is ")", the split yields an empty array, and arguments stays
						// empty.
						String[] realArguments = splitted[1].split("\\)");
						if (realArguments.length > 0)
						{
							arguments = realArguments[0].split("\\s*,\\s*");
						}
					}
					Method method = null;
					// A Class reference selects static methods. Any other object selects instance
					// methods of its runtime class.
					boolean isAClass = target instanceof Class<?>;
					
					// get the real class either reference class or object class
					Class<?> cl = isAClass ? (Class<?>)target : target.getClass();
					
					// try to find the action method in each class, from the class up to its super-classes,
					// unless we reach the object class
					while ((method == null) && (! cl.equals(Object.class)))
					{
						// search in class methods
						for (Method meth : cl.getDeclaredMethods())
						{
							// encounter only static methods if target is a class and vice-versa
							if (Modifier.isStatic(meth.getModifiers()) == isAClass)
							{
								// check method name and argument count
									if (meth.getName().equals(methName) && (arguments.length == meth.getParameterCount()))
									{
										// OK, keep the method
										method = meth;
										
										// return new action instance
										return new VmlAction(new MethodInformation(target, method), arguments);
									}
							}
						}
						
						// check upper class
						if (method == null)
						{
							cl = cl.getSuperclass();
						}
					}
				}
			}
			
			// throw exception because no method found
			throw new VmlException(action + " not found");
		}
				
		// Retrieve the action as simple action...
		MethodInformation method = get(action);
		// Without "(" the whole string is a registered name, and the action carries no arguments.
		if (method == null)
		{
			// throw exception because no method found
			throw new VmlException(action + " is unknown");
		}
		
		// return new action instance
		return new VmlAction(method, null);
	}


	
	/**
	 * Parses the vml classes searching actions.
	 */
	private static void parseActions() throws VmlException
	{
		
		// Names from both scans are concatenated. A class found by both is parsed twice, which
		// only overwrites the same keys.
		actionsMap = new HashMap<>();
		objectActionsMap = new HashMap<>();
		
		List<String> classNames = new LinkedList<>();
		classNames.addAll(Scanner.getNamesOfClassesWithAnnotation(VManager.class.getName()));
		classNames.addAll(Scanner.getNamesOfClassesWithMethodAnnotation(VAction.class.getName()));
		
		for (String className : classNames)
		{
			try
			{
				// A name the system class loader cannot resolve is skipped silently.
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				String managerName = null;
				if (cl.getAnnotation(VManager.class) != null)
				{
					// Only VManager classes prefix their static action names.
					managerName = cl.getAnnotation(VManager.class).value();
				}				
				parseActions(cl, managerName, cl);
			}
			catch(ClassNotFoundException exc)
			{
				// should not happen
			}
		}
	}
	
	/**
	 * Parses the actions for one class and its super-classes.
	 *
	 * @param  ref          the manager reference
	 * @param  managerName  the manager name
	 * @param  cl           the level class
	 * @throws VmlException the VML exception
	 */
	private static void parseActions(Class<?> ref, String managerName, Class<?> cl) throws VmlException
	{
		if (cl != Object.class)
		{
			// Superclasses are registered first so that a subclass action with the same name
			// overwrites the inherited one.
			parseActions(ref, managerName, cl.getSuperclass());
		}
		for (Method action : cl.getDeclaredMethods())
		{
			if (action.getAnnotation(VAction.class) != null)
			{
				String actionName = action.getAnnotation(VAction.class).value();
				// Lets private annotated methods be invoked later.
				action.setAccessible(true);
				if(Modifier.isStatic(action.getModifiers()))
				{
					if (managerName != null)
					{
						actionsMap.put(managerName + "::" + actionName, new MethodInformation(action));
					}
					else
					{
						actionsMap.put(actionName, new MethodInformation(action));
					}
				}
				else
				{
					// Instance actions are keyed by the scanned class ref, not by the declaring
					// class, so inherited instance actions are bound under the subclass.
					Map<String, Method> methods = objectActionsMap.get(ref);
					if (methods == null)
					{
						methods = new HashMap<>();
						objectActionsMap.put(ref, methods);
					}
					methods.put(actionName, action);
				}
			}
		}
	}

	/**
	 * Registers the object actions under "name::action" names.
	 *
	 * @param name   the object name
	 * @param object the object
	 */
	public static void addActionsFor(String name, Object object)
	{
		// Lookup uses the exact runtime class. An object whose class was not scanned registers
		// nothing. Registering the same name again overwrites the earlier entries.
		Map<String, Method> methods = objectActionsMap.get(object.getClass());
		if (methods != null)
		{
			for (String methodName : methods.keySet())
			{
				String completeName = name + "::" + methodName;
				actionsMap.put(completeName, new MethodInformation(object, methods.get(methodName)));
			}
		}
		
	}
}
