package net.renlenix.viewml.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

import net.renlenix.tools.scan.Scanner;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.annotations.Injectable;
import net.renlenix.viewml.annotations.Vml;
import net.renlenix.viewml.handlers.ModelHandler;

/**
 * The Class Injecter.
 */
public final class Injecter
{
	
	/** The list of classes to be injected. */
	private static List<Class<?>> toBeInjected = new LinkedList<>();
	
	/**
	 * Retrieves the list of classes to be injected.
	 */
	static
	{
		// The Injectable classes are collected once when the class is first used.
		parseInjecteds();
	}

	/**
	 * Instantiates a new injecter.
	 */
	private Injecter()
	{
		// only static methods here
	}

	/**
	 * Inject all classes tagged as injectable.
	 */
	public static void inject() throws VmlException
	{
		// Sets the static Vml fields of every collected class.
		for (Class<?> classToInject : toBeInjected)
		{
			injectClass(classToInject);
		}
	}

	/**
	 * Parses the injecteds.
	 */
	private static void parseInjecteds()
	{
		List<String> classNames = Scanner.getNamesOfClassesWithAnnotation(Injectable.class.getName());
		
		for (String className : classNames)
		{
			try
			{
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				if (cl.getAnnotation(Injectable.class) != null)
				{
					// Keeps each class once even if the scan reports it several times.
					if (! toBeInjected.contains(cl))
					{
						toBeInjected.add(cl);
					}
				}				
			}
			catch(ClassNotFoundException exc)
			{
				// should not happen
			}
		}
	}

	/**
	 * Inject.
	 *
	 * @param  object the the class object to be injected
	 * @throws VmlException the VML exception
	 */
	public static void inject(Object object) throws VmlException
	{
		if (object != null)
		{
			Class<?> parsedClass = object.getClass();
			injectAsClass(object, parsedClass);
		}
	}

	/**
	 * Inject as class.
	 *
	 * @param  object      the the class object to be injected
	 * @param  parsedClass the current class
	 * @throws VmlException the VML exception
	 */
	private static void injectAsClass(Object object, Class<?> parsedClass) throws VmlException
	{
		if ((object != null) && (parsedClass != null))
		{
			// Check variables
			Field[] fields = parsedClass.getDeclaredFields();
			for (Field field : fields)
			{
				// Instance injection sets every Vml field, static or not, at each level up to
				// Object.
				if (field.isAnnotationPresent(Vml.class) )
				{
					field.setAccessible(true);
	
					Vml vml = field.getAnnotation(Vml.class);
					String source;
					// An empty Vml value means the field name is the reference name.
					if ("".equals(vml.value()))
					{
						source = field.getName();
					}
					else
					{
						source = vml.value();
					}
					
					Object value = Referencer.getReference(source);
					
					try
					{
						field.set(object, value);
					}
					catch (IllegalArgumentException | IllegalAccessException exc)
					{
						// Access or type mismatches are rethrown as VmlException.
						throw new VmlException(exc);
					}
				}
			}
			if (! Object.class.equals(parsedClass))
			{
				injectAsClass(object, parsedClass.getSuperclass());
			}
		}
	}

	/**
	 * Inject class statics.
	 *
	 * @param  parsedClassName the class to be injected
	 * @throws VmlException the VML exception
	 */
	public static void injectClass(String parsedClassName) throws VmlException
	{
		try
		{
			// Resolved with the class loader of VmlParser, not the system loader used by the
			// scans.
			Class<?> cl = VmlParser.class.getClassLoader().loadClass(parsedClassName);
			injectClass(cl);
		}
		catch (ClassNotFoundException exc)
		{
			throw new VmlException(exc);
		}
	}

	/**
	 * Inject classes statics.
	 *
	 * @param  parsedClasses the classes to be injected
	 * @throws VmlException the VML exception
	 */
	public static void injectClasses(Class<?>... parsedClasses) throws VmlException
	{
		for (Class<?> parsedClass : parsedClasses)
		{
			injectClass(parsedClass);
		}
	}

	/**
	 * Inject class statics.
	 *
	 * @param  parsedClass the class to be injected
	 * @throws VmlException the VML exception
	 */
	public static void injectClass(Class<?> parsedClass) throws VmlException
	{
		if (parsedClass != null)
		{
			// Check variables
			Field[] fields = parsedClass.getDeclaredFields();
			for (Field field : fields)
			{
				if (field.isAnnotationPresent(Vml.class) && Modifier.isStatic(field.getModifiers()))
				{
					field.setAccessible(true);
	
					Vml vml = field.getAnnotation(Vml.class);
					String source;
					if ("".equals(vml.value()))
					{
						source = field.getName();
					}
					else
					{
						source = vml.value();
					}
					
					Object value = Referencer.getReference(source);
					
					try
					{
						// Static injection stores a ModelHandler's template instead of the
						// handler. Instance injection stores the reference unchanged.
						if (value instanceof ModelHandler)
						{
							value = ((ModelHandler)value).getTemplate();
						}
						field.set(null, value);
					}
					catch (IllegalArgumentException | IllegalAccessException exc)
					{
						throw new VmlException(exc);
					}
				}
			}
			if (! Object.class.equals(parsedClass))
			{
				// Also sets static Vml fields declared in superclasses.
				injectClass(parsedClass.getSuperclass());
			}
		}
	}
}
