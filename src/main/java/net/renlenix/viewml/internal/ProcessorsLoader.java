/*
 * Builds a registry that maps instruction names to processor instances, and looks processors up by
 * name. The static block fills it once, when the class is initialized. parseInstructions asks
 * Scanner for classes annotated with VInstruction and loads each one through the system class
 * loader. It keeps only those that implement Processor and stores one new instance under the
 * annotation's value, so each name shares one instance.
 */
package net.renlenix.viewml.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renlenix.tools.scan.Scanner;
import net.renlenix.utils.MultiMessages;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.annotations.VInstruction;
import net.renlenix.viewml.processors.Processor;

public final class ProcessorsLoader 
{
	private static Map<String, Processor> instructionMap;
	
	static 
	{
		try
		{
			parseInstructions();
		} 
		catch (VmlException e)
		{
			new LntException("Error parsing instructions", e);
		}
	}

	/**
	 * Disallow instances
	 */
	private ProcessorsLoader()
	{
	}

	public static Processor get(String name)
	{
		// Returns null for a name that no scanned processor declared.
		return instructionMap.get(name);
	}
	
	private static void parseInstructions() throws VmlException 
	{
		instructionMap = new HashMap<>();
		List<String> classNames = Scanner.getNamesOfClassesWithAnnotation(VInstruction.class.getName());
		for (String className : classNames) 
		{
			try 
			{
				// A class the system loader cannot find is skipped without error.
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				if(Processor.class.isAssignableFrom(cl) 
						&& cl.getAnnotation(VInstruction.class) != null)
				{
					String elementName = cl.getAnnotation(VInstruction.class).value();
					try
					{
						Processor processor = (Processor) cl.newInstance();
						// If two classes declare the same name, the one scanned later replaces the
						// earlier.
						instructionMap.put(elementName, processor);
					}
					catch (InstantiationException | IllegalAccessException e)
					{
						// One class that cannot be instantiated stops the whole scan.
						throw new VmlException(MultiMessages.get("TXMLException.parsing.error",
								new String [] { e.getLocalizedMessage() }), e);
					}
				}
			} 
			catch (ClassNotFoundException ignored) 
			{
			}
		}
	}
}
