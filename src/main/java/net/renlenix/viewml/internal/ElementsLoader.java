package net.renlenix.viewml.internal;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renlenix.tools.scan.Scanner;
import net.renlenix.utils.MultiMessages;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VCharacters;
import net.renlenix.viewml.annotations.VChild;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;

/**
 * The Class ElementsLoader.
 */
public final class ElementsLoader
{

	/** The children map : associate a child name with a method. */
	private static Map<Class<?>, Map<String, Method>> childrenMap = new HashMap<>();

	/**
	 * One VCharacters method per parsed class. The last one seen, from the most derived class,
	 * wins.
	 */
	private static Map<Class<?>, Method> charactersMap = new HashMap<>();
	/** The end map : associate a child class with an end method. */
	private static Map<Class<?>, Map<Class<?>, Method>> endMap = new HashMap<>();
	/**
	 * Zero-parameter VEnd method per parsed class.
	 */
	private static Map<Class<?>, Method> selfEndMap = new HashMap<>();
	
	/** The attributes map : associate an attribute name with a method. */
	private static Map<Class<?>, Map<String, Method>> attributesMap = new HashMap<>();
	
	/** The class map : associate an element name with a class. */
	private static Map<String, Class<?>> classMap;
	
	/** The manager setting method map. */
	private static Map<Class<?>, Method> managerSetting = new HashMap<>();

		/**
	 * Parse elements available in VML classes.
	 */
	static
	{
		try
		{
			parseElements();
		}
		catch(VmlException exc)
		{
			new LntException("Error parsing elements", exc);
		}
	}

	/**
	 * Instantiates a new element's loader.
	 */
	private ElementsLoader()
	{
		// only static elements here
	}

	/**
	 * Parses the class on demand, then returns its setManager(VmlParser) method, or null if none
	 * exists.
	 */
	public static Method getManager(Class<?> reference)
	{
		parse(reference);
		return managerSetting.get(reference);
	}

	/**
	 * Gets the self end method for the object.
	 *
	 * @param  clReference the class of the object
	 * @return      the method
	 */
	public static Method getSelfEndMethod(Class<?> clReference)
	{
		parse(clReference);
		return selfEndMap.get(clReference);
	}

	/**
	 * Gets the child end method for the object.
	 *
	 * @param  clReference the class of the parent object
	 * @param  child the class of the child
	 * @return      the method
	 */
	public static Method getChildEndMethod(Class<?> clReference, Class<?> child)
	{
		// Does not call parse, so entries exist only after the parent class was parsed through one
		// of the other getters.
		Map<Class<?>, Method> parentEndMap = endMap.get(clReference);
		return searchMethod(parentEndMap, child);
	}

	/**
	 * Walks from the child class up to Object. An end method taking type A therefore also serves a
	 * child of any subclass of A, and the most specific match wins.
	 */
	private static Method searchMethod(Map<Class<?>, Method> map, Class<?> refClass)
	{
		Method method = null;
		if (map != null)
		{
			method = map.get(refClass);
			if ((method == null) && (! Object.class.equals(refClass)))
			{
				method = searchMethod(map, refClass.getSuperclass());
			}
		}
		return method;
	}

	/**
	 * Gets the map of children relative to elements of the class.
	 *
	 * @param  clReference the class of the object
	 * @return      the children map
	 */
	public static Map<String, Method> getChildrenMap(Class<?> clReference)
	{
		parse(clReference);
		return childrenMap.get(clReference);
	}

	/**
	 * Gets the map of attributes relative to attributes of the class.
	 *
	 * @param  clReference the class of the object
	 * @return      the attributes map
	 */
	public static Map<String, Method> getAttributesMap(Class<?> clReference)
	{
		parse(clReference);
		return attributesMap.get(clReference);
	}

	/**
	 * Gets the characters method relative to the class.
	 *
	 * @param  clReference the class of the object
	 * @return      the characters method
	 */
	public static Method getCharactersMethod(Class<?> clReference)
	{
		parse(clReference);
		return charactersMap.get(clReference);
	}

	/**
	 * Gets an element class according to element name.
	 *
	 * @param  reference the element name
	 * @return      the class
	 */
	public static Class<?> getElementClass(String reference)
	{
		return classMap.get(reference);
	}
	
	/**
	 * Gets the child method of the parent class for the element name.
	 *
	 * @param  parentClass the class of the parent object
	 * @param  qName       the child element name
	 * @return      the child method, or null
	 * @throws VmlException the VML exception
	 */
	public static Method getChildMethod(Class<?> parentClass, String qName) throws VmlException
	{
		Map<String, Method> childrenMethodsMap = getChildrenMap(parentClass);
	    if (childrenMethodsMap != null) 
	    {
			// Null when the parent class declares no child method for that element name.
			Method method = childrenMethodsMap.get(qName);
			if (method != null)
			{
				return method;
			}
	    }
		return null;
	}
	
	/**
	 * Parses the class.
	 *
	 * @param  clReference the class reference
	 */
	private static void parse(Class<?> clReference)
	{
		try
		{
			parseClass(clReference);
		}
		catch (VmlException exc)
		{
			new LntException("Error parsing", exc);
		}		
	}
	
	/**
	 * Parses the class.
	 *
	 * @param  clReference the class reference
	 * @throws VmlException the VML exception
	 */
	private static void parseClass(Class<?> clReference) throws VmlException
	{
		// A class counts as parsed once either map holds it. Both maps are created before the
		// walk, so later getters reuse the cached results.
		if ((childrenMap.get(clReference) == null) && (attributesMap.get(clReference) == null))
		{
			Map<String, Method> attributesMethodsMap = new HashMap<>();
			attributesMap.put(clReference, attributesMethodsMap);

		    Map<String, Method> childrenMethodsMap = new HashMap<>();
			childrenMap.put(clReference, childrenMethodsMap);

			parseClass(clReference, clReference);
		}
	}
	
	/**
	 * Parses the class.
	 *
	 * @param  clReference the class reference
	 * @param  parsedClass  the current parsed class
	 * @throws VmlException the VML exception
	 */
	private static void parseClass(Class<?> clReference, Class<?> parsedClass) throws VmlException
	{
		if (! Object.class.equals(parsedClass))
		{
			// Superclasses first, so subclass methods overwrite inherited entries with the same
			// name.
			parseClass(clReference, parsedClass.getSuperclass());
		}
		
		Map<String, Method> attributesMethodsMap = attributesMap.get(clReference);
	    Map<String, Method> childrenMethodsMap = childrenMap.get(clReference);
	    
		// Check methods
		Method[] methods = parsedClass.getDeclaredMethods();
		for (Method method : methods)
		{
			manageInterpretAttribute(parsedClass, method, attributesMethodsMap);
			manageInterpretChild(parsedClass, method, childrenMethodsMap);
			// Characters and end methods are keyed by the reference class, so inherited ones apply
			// to it.
			manageInterpretCharacters(clReference, parsedClass, method);
			// setManager runs after each level. The most derived declaration is stored last and
			// wins.
			manageInterpretEnd(clReference, parsedClass, method);
		}
		
		// Check if there is a setManager method
		setManager(clReference, parsedClass);
	}
	
	/**
	 * Parses the vml classes searching elements.
	 */
	private static void parseElements() throws VmlException
	{
		
		// Element names map to classes only at class init. A duplicate name keeps the last class
		// scanned.
		classMap = new HashMap<>();
		
		List<String> classNames = Scanner.getNamesOfClassesWithAnnotation(VElement.class.getName());
		
		for (String className : classNames)
		{
			try
			{
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				if (cl.getAnnotation(VElement.class) != null)
				{
					String elementName = cl.getAnnotation(VElement.class).value();
					classMap.put(elementName, cl);
				}				
			}
			catch(ClassNotFoundException exc)
			{
				// should not happen
			}
		}
	}

	/**
	 * Manage interpret attribute.
	 *
	 * @param  parsedClass           the parsed class
	 * @param  method              the method
	 * @param  attributesMethodsMap the attributes methods map
	 * @throws VmlException the VML exception
	 */
	private static void manageInterpretAttribute(Class<?> parsedClass, Method method
			, Map<String, Method> attributesMethodsMap) throws VmlException
	{
		// Any method whose name starts with "set" counts as an attribute, annotated or not. Such a
		// method with three or more parameters makes parsing throw.
		if (method.isAnnotationPresent(VAttribute.class) || method.getName().startsWith("set"))
		{
			String methodElementName = method.getName();
			Class<?> type = null;
			if (method.isAnnotationPresent(VAttribute.class))
			{
				VAttribute attr = method.getAnnotation(VAttribute.class);
				type = attr.type();
				methodElementName = attr.value();
			}
			else
			{
				// Example: "setTextColor" gives attribute name "textColor".
				methodElementName = method.getName().substring(3, 4).toLowerCase() + method.getName().substring(4);
			}

			Class<?>[] parmTypes = method.getParameterTypes();
			switch (parmTypes.length)
			{
				case 0:
				{
					method.setAccessible(true);
					attributesMethodsMap.put(methodElementName, method);
				}
				break;
				
				// With an annotation type, a parameter that is a supertype of it, a primitive or
				// an enum is accepted. Any other parameter is skipped without error. Without an
				// annotation every single parameter is accepted.
				case 1:
				{
					// Check if the set method parameter type is compatible with annotation type
					if ((type == null) || (parmTypes[0].isAssignableFrom(type))
							|| (parmTypes[0].isPrimitive())
							|| (parmTypes[0].isEnum()))
					{
						method.setAccessible(true);
	
						attributesMethodsMap.put(methodElementName, method);
					}				
				}
				break;
				
				// First parameter must accept a String. The second is checked against the
				// annotation type as in the one-parameter case.
				case 2:
				{
					// Check if the set method parameter types are compatible with annotation type
					if (parmTypes[0].isAssignableFrom(String.class)
							&& ((type == null) || (parmTypes[1].isAssignableFrom(type))))
					{
						method.setAccessible(true);
	
						attributesMethodsMap.put(methodElementName, method);
					}				
				}
				break;

				default:
				{
					throw new VmlException(MultiMessages.get("TXMLException.method.parameters.badcount", new String[]{method.getName(), parsedClass.getName()}));
				}
			}
		}
	}
	
	/**
	 * Manage interpret child.
	 *
	 * @param  parsedClass        the parsed class
	 * @param  method           the method
	 * @param  childrenMethodsMap the children methods map
	 * @throws VmlException the VML exception
	 */
	private static void manageInterpretChild(Class<?> parsedClass, Method method
			, Map<String, Method> childrenMethodsMap) throws VmlException
	{
		if (method.isAnnotationPresent(VChild.class) )
		{
			VChild attr = method.getAnnotation(VChild.class);
			int parmCount = method.getParameterCount();
			// Child methods take no parameters. Any other count makes parsing throw.
			if (parmCount == 0)
			{
				method.setAccessible(true);
	
				String methodElementName = attr.value();
				childrenMethodsMap.put(methodElementName, method);
			}
			else
			{
				throw new VmlException(MultiMessages.get("TXMLException.method.parameters.badcount", new String[]{method.getName(), parsedClass.getName()}));
			}
		}
	}

	/**
	 * Manage interpret characters.
	 *
	 * @param  refClass           the object reference class
	 * @param  parsedClass        the parsed class
	 * @param  method           the method
	 * @throws VmlException the VML exception
	 */
	private static void manageInterpretCharacters(Class<?> refClass, Class<?> parsedClass, Method method) throws VmlException
	{
		if (method.isAnnotationPresent(VCharacters.class) )
		{
			int parmCount = method.getParameterCount();
			// Exactly one String parameter is required. Anything else makes parsing throw.
			if ((parmCount != 1) || ! method.getParameterTypes()[0].equals(String.class))
			{
				throw new VmlException(MultiMessages.get("TXMLException.method.parameters.badcount", new String[]{method.getName(), parsedClass.getName()}));
			}
			method.setAccessible(true);

			charactersMap.put(refClass, method);
		}
	}

	/**
	 * Sets the manager.
	 *
	 * @param clReference the class reference
	 * @param parsedClass the parsed class
	 * @throws VmlException the VML exception
	 */
	private static void setManager(Class<?> clReference, Class<?> parsedClass) throws VmlException
	{
		try
		{
			// Looks only in parsedClass itself, which is why it runs once per level of the
			// hierarchy.
			Method method = parsedClass.getDeclaredMethod("setManager", VmlParser.class);
			if (method != null)
			{
				method.setAccessible(true);
				managerSetting.put(clReference, method);
			}
		}
		catch (NoSuchMethodException | SecurityException exc)
		{
			// no usable setManager method in this class
		}
	}

	/**
	 * Manage interpret end.
	 *
	 * @param  refClass           the object reference class
	 * @param  parsedClass        the class of the method
	 * @param  method           the method
	 * @throws VmlException the VML exception
	 */
	private static void manageInterpretEnd(Class<?> refClass, Class<?> parsedClass, Method method) throws VmlException
	{
		if (method.isAnnotationPresent(VEnd.class) )
		{
			// No parameter means an end method for the element itself. One parameter means an end
			// method for a child of that parameter type.
			if (method.getParameterCount() == 0)
			{
				method.setAccessible(true);
				selfEndMap.put(refClass, method);
			}
			else if (method.getParameterCount() == 1)
			{
				method.setAccessible(true);
				
				Map<Class<?>, Method> methMap = endMap.get(refClass);
				if (methMap == null)
				{
					methMap = new HashMap<>();
					endMap.put(refClass, methMap);
				}
				// Keyed by the declared parameter type. searchMethod resolves children of
				// subclasses of that type.
				methMap.put(method.getParameterTypes()[0], method);
			}
			else
			{
				throw new VmlException(MultiMessages.get("TXMLException.method.parameters.badcount", new String[]{method.getName(), parsedClass.getName()}));
			}
		}
	}
}
