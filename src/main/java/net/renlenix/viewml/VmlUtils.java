package net.renlenix.viewml;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.renlenix.liteprops.Property;
import net.renlenix.utils.MultiMessages;
import net.renlenix.viewml.handlers.ModelHandler;
import net.renlenix.viewml.internal.ActionsLoader;
import net.renlenix.viewml.internal.ModelsLoader;
import net.renlenix.viewml.internal.Referencer;

/**
 * Utility methods for property binding, listening and value typing.
 * 
 */
public final class VmlUtils
{

	public static enum LinkDirection {To, From, Both}
	
	/**
	 * Instantiates a new Vml utils.
	 */
	private VmlUtils()
	{
		// nothing to do
	}
	
	public static void doClassBinding(VmlParser parser, String sourceClass, String sourcePropertyName, Object targetObject, String targetClassName, String targetPropertyName, LinkDirection direction) throws VmlException
	{
		try {
			// The class is loaded with this class's loader, and a null object restricts the lookup
			// to static fields.
			Class<?> cl = VmlUtils.class.getClassLoader().loadClass(sourceClass);
			Property<?> sourceProperty = getProperty(null, sourcePropertyName, cl);
			doInternalBinding(parser, sourceProperty, sourcePropertyName, targetObject, targetClassName, targetPropertyName, direction);
		} catch (ClassNotFoundException exc) {
			throw new VmlException(MultiMessages.get("VmlException.binding.unable",
					sourcePropertyName, sourceClass, direction.name(), targetPropertyName, targetClassName));
		}
	}
	
	public static void doListen(VmlParser parser, Object sourceObject, String sourcePropertyName, String action) throws VmlException
	{
		// check source is property
		Property<?> sourceProperty = getProperty(sourceObject, sourcePropertyName, sourceObject.getClass());

		// set listener
		VmlAction listener = ActionsLoader.getAction(action);
		// An unknown action name adds no listener and raises no error.
		if (listener != null)
		{
			// The old and new values are ignored; the action runs on every change.
			sourceProperty.addListener((o, n) -> listener.invoke());
		}
	}
	
	public static void doBinding(VmlParser parser, Object sourceObject, String sourcePropertyName, Object targetObject, String targetClassName, String targetPropertyName, LinkDirection direction) throws VmlException
	{
		// check source is property
		Property<?> sourceProperty = getProperty(sourceObject, sourcePropertyName, sourceObject.getClass());
		doInternalBinding(parser, sourceProperty, sourcePropertyName, targetObject, targetClassName, targetPropertyName, direction);
	}
	
	// private binding
	private static void doInternalBinding(VmlParser parser, Property<?> sourceProperty, String sourcePropertyName, Object targetObject, String targetClassName, String targetPropertyName, LinkDirection direction) throws VmlException
	{
		boolean done = false;
		String targetClName = targetClassName;
		Property<?> targetProperty = null;
		
		if (targetObject != null)
		{
			// if the target object is a model, looks for a Property
			if (targetObject instanceof ModelHandler)
			{
				// Model targets resolve properties by name through the handler, not by reflection.
				targetProperty = ((ModelHandler)targetObject).getProperty(targetPropertyName);
			}
			else
			{
				// check target is property
				targetProperty = getProperty(targetObject, targetPropertyName, targetObject.getClass());
			}
			// This name is only used for the error message.
			targetClName = targetObject.getClass().getName();
		}
		else if (targetClName != null)
		{
			// check target class is property
			try {
				Class<?> realClass =  VmlUtils.class.getClassLoader().loadClass(targetClassName);
				targetProperty = getProperty(null, targetPropertyName, realClass);
			} catch (ClassNotFoundException exc) {
				throw new VmlException(MultiMessages.get("TXMLException.binding.unable",
						sourcePropertyName, targetClassName, direction.name(), targetPropertyName, targetClassName));
			}
		}
		else if (targetPropertyName != null)
		{
			// check target is property in referencer
			targetProperty = (Property<?>) Referencer.getReference(targetPropertyName);
		}
		
		if ((targetProperty != null) && (sourceProperty != null))
		{
			done = doLink(sourceProperty, targetProperty, direction);
		}
		// A missing source or target, or incompatible types for From and Both, all end in this
		// exception.
		if (!done)
		{
			throw new VmlException(MultiMessages.get("TXMLException.binding.unable",
					sourcePropertyName, targetClName, direction.name(), targetPropertyName, targetClName));
		}
	}
	
	/**
	 * Do link.
	 *
	 * @param sourceProperty the source property
	 * @param targetProperty the target property
	 * @param direction the direction
	 * @return true, if successful
	 */
	public static boolean doLink(Property sourceProperty, Property targetProperty, LinkDirection direction)
	{
		boolean done = false;
		Object targetBean = targetProperty.get();
		Object sourceBean = sourceProperty.get();
		// Null values on either side pass. Otherwise the target's runtime class must be the
		// source's class or a subclass of it. For example, a Number source with an Integer target
		// is valid, but not the reverse. Only From and Both use this check; To links regardless.
		boolean valid = (sourceBean == null) || (targetBean == null) || sourceBean.getClass().isAssignableFrom(targetBean.getClass());

		switch (direction)
		{
			case To:
				{
					// Any earlier binding of the target is dropped before it is linked to the
					// source.
					targetProperty.unbind();
					targetProperty.link(sourceProperty);
					done = true;
				}
				break;

			case From:
				// check if types are compatible
				if (valid)
				{
					sourceProperty.unbind();
					sourceProperty.link(targetProperty);
					done = true;
				}
				break;

			case Both:
				// check if types are compatible
				if (valid)
				{
					// Unlike To and From, nothing is unbound before a two-way binding.
					sourceProperty.bind(targetProperty);
					done = true;
				}
				break;

			default:
				break;
		}
		return done;
	}
	
	/**
	 * Gets the property.
	 *
	 * @param object the object
	 * @param propertyName the property name
	 * @return the property
	 */
	public static Property<?> getProperty(Object object, String propertyName) throws VmlException
	{
		if (object instanceof Class<?>)
		{
			// A Class argument means a static property of that class.
			return getProperty(null, propertyName, (Class<?>)object);
		}
		return getProperty(object, propertyName, object.getClass());
	}

	/**
	 * Gets the property.
	 *
	 * @param object the object
	 * @param property the property
	 * @param theClass the the class
	 * @return the property
	 */
	public static Property<?> getProperty(Object object, String property, Class<?>theClass) throws VmlException
	{
		if (object instanceof ModelHandler)
		{
			return ((ModelHandler)object).getProperty(property);
		}

		Class<?> cl = theClass;
		Property<?> prop = null;
		if (cl == null)
		{
			cl = object.getClass();
		}
		// try as a field
		try 
		{
			// Lookup order is the exact field name, then the name plus "Property" (e.g. "text",
			// then "textProperty"), then the superclass chain up to Object, then the declared
			// interfaces.
			Field field = cl.getDeclaredField(property);
			field.setAccessible(true);
			// With a null object only a static field can be read. This is how class bindings reach
			// static properties.
			prop = (Property<?>)field.get(object);
		}
		catch (NoSuchFieldException exc)
		{
			// try as a field with suffix
			try 
			{
				Field field = cl.getDeclaredField(property + "Property");
				field.setAccessible(true);
				prop = (Property<?>)field.get(object);
			}
			catch (NoSuchFieldException exc2)
			{
				if (!Object.class.equals(cl))
				{
					// try super-class, which an interface has not
					try
					{
						// An interface has no superclass, and passing null would make the
						// recursive call fall back to object.getClass() and restart the search.
						// Interfaces therefore skip straight to the interface scan below.
						prop = cl.isInterface() ? null : getProperty(object, property, cl.getSuperclass());
					}
					catch (VmlException exc3)
					{
						// not in the super-classes
					}
					// if super fails, seek interfaces
					if (prop == null)
					{
						for (Class<?> c : cl.getInterfaces())
						{
							// The first interface that yields a property wins, and later
							// interfaces are not searched.
							if (prop == null)
							{
								try
								{
									prop = getProperty(object, property, c);
								}
								catch (VmlException exc3)
								{
									// not in this interface
								}
							}
						}
					}
				}
			}
			catch (IllegalArgumentException | IllegalAccessException | SecurityException exc2)
			{
				// nothing to do
			}
		}
		catch (IllegalArgumentException | IllegalAccessException | SecurityException exc)
		{
			// nothing to do
		}
		// Access failures are swallowed above, so they end here as the same not-found exception.
		if (prop == null)
		{
			throw new VmlException(MultiMessages.get("TXMLException.find.property.unable", property, cl.getName()));            
		}
		return prop;
	}
	
	/**
	 * Gets the property.
	 *
	 * @param modelName the model name and property name, separated by "::"
	 * @return the property
	 */
	public static Property<?> getProperty(String modelName) throws VmlException
	{
		// get model class and propertyName
		String[] tokens = modelName.split("::");
		// The text needs exactly one "::" (e.g. "Model::prop"). "a::b::c" or text without a
		// separator returns null.
		if (tokens.length == 2)
		{
			return getProperty(null, ModelsLoader.getModelClassName(tokens[0]), tokens[1]);
		}
		return null;
	}
	
	/**
	 * Gets the property.
	 *
	 * @param target the target
	 * @param className the class name
	 * @param propertyName the property name
	 * @return the property
	 */
	public static Property<?> getProperty(Object target, String className, String propertyName) throws VmlException
	{
		return getProperty(target, className, propertyName, null);
	}
	
	/**
	 * Gets the property.
	 *
	 * @param theTarget the target
	 * @param className the class name
	 * @param propertyName the property name
	 * @param baseClass the class to search in
	 * @return the property
	 */
	private static Property<?> getProperty(Object theTarget, String className, String propertyName, Class<?> baseClass) throws VmlException
	{
		Object target = theTarget;
		Class<?> cl = baseClass;
		
		if (cl == null)
		{
			if (className != null)
			{
				// seek class in referencer list
				Object ref = Referencer.getReference(className);
				// A Referencer entry takes precedence over a class of the same name, and its
				// object becomes the instance read from.
				if (ref == null)
				{
					// seek class in application class loader
					try {
						cl =  VmlUtils.class.getClassLoader().loadClass(className);
					} catch (ClassNotFoundException exc) {
						// An unknown class yields null rather than an exception, so callers must
						// check for null.
						return null;
					}
				}
				else
				{
					target = ref;
					cl = target.getClass();// use target class
				}
			}
		}
		
		// check in source class
		Property<?> prop = null;
		try 
		{
			Field field = cl.getDeclaredField(propertyName);
			field.setAccessible(true);
			prop = (Property<?>)field.get(target);
		}
		catch (NoSuchFieldException exc)
		{
			if (!Object.class.equals(cl))
			{
				// This lookup only tries the exact field name up the superclass chain: no
				// "Property" suffix and no interfaces. cl is non-null from here on, so className
				// is not resolved again.
				prop = getProperty(target, className, propertyName, cl.getSuperclass());
			}
		}
		catch (IllegalArgumentException | IllegalAccessException | SecurityException exc)
		{
			// nothing to do
		}
		if (prop == null)
		{
			throw new VmlException(MultiMessages.get("TXMLException.find.property.unable", propertyName, cl.getName()));            
		}
		return prop;
	}
	
	/**
	 * Gets the boolean value.
	 *
	 * @param value the value
	 * @return the boolean value
	 */
	public static boolean getBooleanValue(String value)
	{
		boolean ret = false;
		Property<?> property = null;
		try {
			property = getProperty(value);
		} catch (VmlException exc) {
			// Any lookup failure counts as false rather than an error.
			return false;
		}
		if (property != null)
		{
			ret = getBooleanValue(property);
		}
		return ret;
	}

	/**
	 * Gets the boolean value.
	 *
	 * @param property the property
	 * @return the boolean value
	 */
	public static boolean getBooleanValue(Property<?> property)
	{
		boolean ret = false;
		if (property != null)
		{
			// Only Boolean.TRUE counts. A null or non-Boolean value gives false.
			ret = Boolean.TRUE.equals(property.get());
		}
		return ret;
	}
	
	/**
	 * Try to change String to actual type.
	 *
	 * @param method the method
	 * @param valueText the value text
	 * @return the object
	 */
	public static Object typeValue(Method method, String valueText) throws VmlException
	{
		// check last element that should be the value
		Class<?> targetClass = method.getParameterTypes()[method.getParameterCount() - 1];
		// The last parameter decides the type, e.g. int for set(String key, int value).
		return typeValue(targetClass, valueText);
	}
	
	/**
	 * Try to change String to actual type.
	 *
	 * @param targetClass the target class
	 * @param valueText the value text
	 * @return the object
	 */
	public static Object typeValue(Class<?> targetClass, String valueText) throws VmlException
	{
		Object value = null;
		
		// change text according to value type
		if (Boolean.class.equals(targetClass) || boolean.class.equals(targetClass))
		{
			// Any text other than "true" (ignoring case) gives false, never an error.
			value = Boolean.parseBoolean(valueText);
		}
		else if (Integer.class.equals(targetClass) || int.class.equals(targetClass))
		{
			// A malformed number throws an unchecked NumberFormatException, not a VmlException.
			value = Integer.parseInt(valueText);
		}
		else if (Long.class.equals(targetClass) || long.class.equals(targetClass))
		{
			value = Long.parseLong(valueText);
		}
		else if (Float.class.equals(targetClass) || float.class.equals(targetClass))
		{
			value = Float.parseFloat(valueText);
		}
		else
		{
			value = typeOtherValue(targetClass, valueText);
		}
		
		return value;
	}

	private static Object typeOtherValue(Class<?> targetClass, String valueText) throws VmlException
	{
		Object value = null;
		// change text according to value type
		if (Double.class.equals(targetClass) || double.class.equals(targetClass))
		{
			value = Double.parseDouble(valueText);
		}
		else if (String.class.equals(targetClass))
		{
			// check if it is defined in i18n dictionnary
			value = MultiMessages.get(valueText);
		}
		else if (Byte.class.equals(targetClass) || byte.class.equals(targetClass))
		{
			// decode accepts "0x1F", "#1F" and octal "010". "0x1F" gives 31, while "0x80" is out
			// of byte range and throws.
			value = Byte.decode(valueText);
		}
		else
		{
			value = typeComplexValue(targetClass, valueText);
		}
		return value;
	}

	private static Object typeComplexValue(Class<?> targetClass, String valueText) throws VmlException
	{
		Object value = null;
		// change text according to complex value type using value of
		if (targetClass.isEnum())
		{
			try {
				// The text must match a constant name exactly. An unknown name fails inside
				// valueOf and is reported as a VmlException.
				Method meth = targetClass.getMethod("valueOf", String.class);
				meth.setAccessible(true);
				value = meth.invoke(null, valueText);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException exc) {
				throw new VmlException("can not convert value : " + valueText + " to " + targetClass.getName());
			}
		}
		else
		{
			// try to find matching type from constructor
			try {
				// Any type with a public String constructor is accepted, e.g. BigDecimal("1.5").
				Constructor<?> con = targetClass.getConstructor(String.class);
				if (con != null)
				{
					value = con.newInstance(valueText);
				}
			}  catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException exc) {
				throw new VmlException("can not convert value : " + valueText + " to " + targetClass.getName());
			}
		}
		return value;
	}
}
