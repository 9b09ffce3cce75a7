/*
 * Builds an object of a class named by a class element. Every attribute is recorded, and the class
 * attribute loads the class and its map of attribute setters. On close, a new instance receives
 * each recorded attribute that has a one-parameter setter, and the instance is stored as a
 * reference when a reference attribute was recorded.
 */
package net.renlenix.viewml.handlers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlUtils;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.ElementsLoader;
import net.renlenix.viewml.internal.Referencer;

@VElement("class")
public class ClassHandler
   {
   private Class<?> embeddedClass;
   private Map<String, Method> attributesMap;
   
	private Map<String, String> foundAttributes = new HashMap<>();

   /**
    * Each attribute routed to the wildcard is kept by name for onEnd; a repeated name keeps the
    * last value.
    */
   @VAttribute("*")
	private void setAttribute(String key, String value) 
	   {
		foundAttributes.put(key, value);
	   }
	
   @VAttribute("class")
   private void setClass(String value) 
      {
      try
         {
         embeddedClass = ClassLoader.getSystemClassLoader().loadClass(value);
         // Links attribute names to the class's setter methods; onEnd reads this map.
         attributesMap = ElementsLoader.getAttributesMap(embeddedClass);
         }
      catch (ClassNotFoundException e)
         {
         // unknown class: leave embeddedClass unset
         }
      }

   @VEnd
   private void onEnd() throws VmlException 
      {
      if (embeddedClass == null)
         {
         return;
         }
      try
         {
         Object instance = embeddedClass.getDeclaredConstructor().newInstance();
         // HashMap iteration order applies, so setters are not called in document order;
         // attributes without a one-parameter setter are ignored.
         for (Map.Entry<String, String> attribute : foundAttributes.entrySet())
            {
            Method method = attributesMap.get(attribute.getKey());
            if ((method != null) && (method.getParameterCount() == 1))
               {
               method.invoke(instance, VmlUtils.typeValue(method, attribute.getValue()));
               }
            }
         if (foundAttributes.containsKey("reference"))
            {
            Referencer.putReference(foundAttributes.get("reference"), instance);
            }
         }
      catch (ReflectiveOperationException | IllegalArgumentException e)
         {
         // Constructor, access, invocation and argument conversion failures all surface as one
         // VmlException naming the class.
         throw new VmlException("can not build class : " + embeddedClass.getName(), e);
         }
      }

   }
