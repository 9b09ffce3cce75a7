package net.renlenix.viewml.handlers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.ElementsLoader;

@VElement("class")
public class ClassHandler
   {
   private Class<?> embeddedClass;
   private Map<String, Method> attributesMap;
   
	private Map<String, String> foundAttributes = new HashMap<>();

   @VAttribute("*")
	private void setAttribute(String key, String value) 
	   {
		foundAttributes.put(key, value);
	   }
	
   @VAttribute("class")
   private void setClass(String value) 
      {
      String cl = value;
      try
         {
         embeddedClass = ClassLoader.getSystemClassLoader().loadClass(cl);
         }
      catch (ClassNotFoundException e)
         {
         // unknown class: leave embeddedClass unset
         }
      }

   public void setManager(VmlParser parser)
      {
      attributesMap = ElementsLoader.getAttributesMap(embeddedClass);
      }

   @VEnd
   private void onEnd() throws VmlException 
      {
      }

   }
