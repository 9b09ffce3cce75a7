package net.renlenix.viewml.internal;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renlenix.liteprops.Property;
import net.renlenix.tools.scan.Scanner;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VModel;

public final class ModelsLoader 
{
	private static Map<String, String> modelMap;
	/**
	 * Each fields map is stored under both the model name and the class name, so attribute lookups
	 * accept either.
	 */
	private static Map<String, Map<String, String>> modelPropertiesMap;

	static 
	{
		parseModels();
	}
	
	
	/**
	 * Disallow instances
	 */
	private ModelsLoader()
	{
	}

	/**
	 * This method gets the model class name given the model name.
	 * @param modelName the current model name
	 * @return the model class name
	 */
	public static String getModelClassName(String modelName)
	{
		return modelMap.get(modelName);
	}
	
	/**
	 * This method gets the attribute field name given the model name and the attribute name.
	 * @param modelName the current model name
	 * @param attributeName the attribute name
	 * @return the field name
	 */
	public static String getModelAttributeField(String modelName, String attributeName)
	{
		String field = null;
		Map<String, String> map = modelPropertiesMap.get(modelName);
		// An unknown model and an unknown attribute both yield null.
		if(map != null) field = map.get(attributeName);
		return field;
	}
	
	/**
	 * This method gets the attribute field name given the model name and the attribute name.
	 * @param name the both names compounded by "::"
	 * @return the field name
	 */
	public static String getModelAttributeField(String name)
	{
		// "person::age" gives ["person", "age"]; "a::b::c" or "person::" (trailing empty token
		// dropped) fail the length check and return null.
		String[] tokens = name.split("::");
		if(tokens.length != 2) return null;
		
		return getModelAttributeField(tokens[0], tokens[1]);
	}
	
	/**
	 * This method gets the models defined by annotations and store these in the models Map.
	 */
	private static void parseModels()
	{
		modelMap = new HashMap<>();
		modelPropertiesMap = new HashMap<>();
		List<String> classNames = Scanner.getNamesOfClassesWithAnnotation(VModel.class.getName());
		for (String className : classNames) 
		{
			try 
			{
				Class<?> cl = ClassLoader.getSystemClassLoader().loadClass(className);
				// A class reported by the scanner but unloadable is skipped silently; a repeated
				// model name keeps the class loaded last.
				if(cl.getAnnotation(VModel.class) != null)
				{
					String elementName = cl.getAnnotation(VModel.class).value();
					modelMap.put(elementName, className);

					Map<String, String>fieldsMap = new HashMap<>();
					modelPropertiesMap.put(elementName, fieldsMap);
					modelPropertiesMap.put(className, fieldsMap);

					for (Field field : cl.getDeclaredFields()) 
					{
					    // Only fields whose type is a Property and that carry @VAttribute become
					    // attributes; the map goes from attribute name to Java field name.
					    if (Property.class.isAssignableFrom(field.getType()) 
					    		&& field.getAnnotation(VAttribute.class) != null)
					    {
					    	field.setAccessible(true);
					    	String attributeName = field.getAnnotation(VAttribute.class).value();
							fieldsMap.put(attributeName, field.getName());
					    }
					}
				}
			} 
			catch (ClassNotFoundException ignored) 
			{
			}
		}
	}
}
