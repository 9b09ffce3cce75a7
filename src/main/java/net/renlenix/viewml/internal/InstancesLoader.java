package net.renlenix.viewml.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renlenix.tools.scan.Scanner;
import net.renlenix.viewml.annotations.VInstance;

/**
 * The Class InstancesLoader.
 */
public final class InstancesLoader
{

	/** The instance map : associate an instance name with a class. */
	private static Map<String, Class<?>> instanceMap;
	
	/**
	 * Parse vml instances available.
	 */
	static
	{
		parseInstances();
	}

	/**
	 * Instantiates a new InstancesLoader.
	 */
	private InstancesLoader()
	{
		// only static elements here
	}

	/**
	 * Parses the vml classes searching for instances.
	 */
	private static void parseInstances()
	{
		instanceMap = new HashMap<>();
		
		List<String> classNames = Scanner.getNamesOfClassesWithAnnotation(VInstance.class.getName());
		
		for (String className : classNames)
		{
			try
			{
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				if (cl.getAnnotation(VInstance.class) != null)
				{
					String elementName = cl.getAnnotation(VInstance.class).value();
					// A duplicate instance name keeps the last class scanned.
					instanceMap.put(elementName, cl);
				}				
			}
			catch(ClassNotFoundException exc)
			{
				// should not happen
			}
		}
	}

	/**
	 * Instanciate class by instance name.
	 *
	 * @param  instanceName the instance name
	 * @return      the object instance
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 */
	public static Object instanciateClass(String instanceName) throws InstantiationException, IllegalAccessException
	{
		Class<?> cl = instanceMap.get(instanceName);
		if (cl == null)
		{
			// An unknown name is reported with the same exception type as a failed construction.
			throw new InstantiationException(instanceName + " is unknown");
		}
		// Every call creates a new object. The class needs a no-argument constructor that
		// newInstance can reach.
		return cl.newInstance();
	}
}
