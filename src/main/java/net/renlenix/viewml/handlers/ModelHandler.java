/*
 * Collects a model's properties from two places: the Property fields of a template class instance
 * and the property elements nested in the model element. Lookups by name check the template fields
 * first and fall back to the nested property elements, so a field hides a nested property of the
 * same name. getPropertyValue, setProperty and getProperty all follow that order; an unknown name
 * yields null or is ignored.
 */
package net.renlenix.viewml.handlers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.renlenix.liteprops.Property;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.ModelsLoader;

import org.xml.sax.SAXException;

/**
 * A model artifact.
 */
@VElement("model")
public class ModelHandler
   {
   /**
    * Nested property elements, by name; a later element with the same name replaces an earlier
    * one.
    */
   private Map<String, PropertyHandler> properties = new HashMap<>();
   /**
    * Property objects read from the template's fields, keyed by their exposed name.
    */
   private Map<String, Property<?>> internals = new HashMap<>();
   private Object template;

   @VAttribute("template")
   private void template(String value) throws SAXException
      {
      try
         {
      	// The template attribute is a model name resolved through ModelsLoader, and the class
      	// needs a no-argument constructor.
      	String modelClassName = ModelsLoader.getModelClassName(value);
         Class<?> cl = ModelHandler.class.getClassLoader().loadClass(modelClassName);
         template = cl.newInstance();
         
   		// Only fields declared on the class itself are scanned, and only those whose type is a
   		// Property.
   		for (Field field : cl.getDeclaredFields())
   		   {
            if (Property.class.isAssignableFrom(field.getType()))
      	      {
      		   field.setAccessible(true);
      		   String name = field.getName();
      		   
      	      // An annotated field takes the annotation's value as its name; otherwise a leading
      	      // underscore is dropped, so _age is exposed as age.
      	      if (field.getAnnotation(VAttribute.class) != null)
      		      {
      		      name = field.getAnnotation(VAttribute.class).value();
      		      }
      	      else if (name.startsWith("_"))
   		         {
   		         name = name.substring(1);
   		         }

      		   // The Property instance held by this template object is stored, so setting a value
      		   // through the model changes that same object.
      		   internals.put(name, (Property<?>) field.get(template));
            	}
   		   }
         }
      catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NullPointerException e)
         {
         // Lookup, loading, instantiation, field access and null failures are all reported as one
         // SAXException naming the template value.
         throw new SAXException("Can't find model template : " + value, e);
         }
      }

   @VEnd
   private void onEnd(PropertyHandler property) throws VmlException
      {
      // A property element whose class failed to load has no Property and is left out.
      if ((property != null) && (property.getName() != null) && (property.getProperty() != null))
      	{
      	properties.put(property.getName(), property);
      	}
      }

   /**
    * Gets the property value.
    *
    * @param name the property name
    * @return the property value
    */
   public Object getPropertyValue(String name)
      {
      Object value = null;
      Property<?> property = internals.get(name);
      if (property == null)
         {
         PropertyHandler handler = properties.get(name);
         if (handler != null)
            {
            value = handler.getPropertyValue();
            }
         }
      else
         {
         value = property.get();
         }
      return value;
      }

   @SuppressWarnings("unchecked")
   public void setProperty(String name, Object value)
      {
      Property<Object> property = (Property<Object>) internals.get(name);
      // An unknown name is ignored.
      if (property == null)
         {
         PropertyHandler handler = properties.get(name);
         if (handler != null)
            {
            handler.setPropertyValue(value);
            }
         }
      else
         {
         property.set(value);
         }
      }

   /**
    * Gets the property.
    *
    * @param name the property name
    * @return the property
    */
   public Property<?> getProperty(String name)
   	{
      Property<?> value = internals.get(name);
      if (value == null)
         {
         PropertyHandler handler = properties.get(name);
         if (handler != null)
            {
            value = handler.getProperty();
            }
      	}
      return value;
      }

   public Object getTemplate()
      {
      return template;
      }
   }
