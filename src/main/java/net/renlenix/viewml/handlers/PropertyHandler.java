/*
 * Defines one typed property of a model. Name, class and value attributes are collected; on close
 * the class is loaded, the value text is converted to it, and a Property holding the value is
 * created. The class defaults to java.lang.String.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.liteprops.Property;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlUtils;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;

/**
 * A property in a model.
 */
@VElement("property")
public class PropertyHandler
   {
   private Property<Object> property;
   private String propertyValue;
   private String className = "java.lang.String";
   private String name;
   private String value = "";

   @VAttribute("name")
   private void theName(String theValue)
      {
      name = theValue;
      }

   @VAttribute("class")
   private void theClass(String theValue)
      {
      className = theValue;
      }

   @VAttribute("value")
   private void setValue(String theValue)
      {
      propertyValue = theValue;
      }

   /**
    * Gets the name.
    *
    * @return the name
    */
   public String getName()
      {
      return name;
      }

   /**
    * Gets the property.
    *
    * @return the property
    */
   public Property<Object> getProperty()
      {
      return property;
      }

   /**
    * Gets the property value.
    *
    * @return the property value
    */
   public Object getPropertyValue()
      {
      // Both accessors rely on onEnd having created the Property.
      return property.get();
      }

   public void setPropertyValue(Object theValue)
      {
      property.set(theValue);
      }

   @VEnd
   private void onEnd()
      {
      Class<?> theClass = null;
      try
         {
         theClass = PropertyHandler.class.getClassLoader().loadClass(className);
         }
      catch (ClassNotFoundException e1)
         {
         new LntException("Error loading " + className, e1);
         }
      // If the class cannot be loaded, no Property is created and getProperty stays null, which
      // ModelHandler uses to skip this element.
      if (theClass == null)
         {
         return;
         }

      Object theValue = null;
      try
         {
         theValue = VmlUtils.typeValue(theClass, propertyValue);
         }
      catch (VmlException e1)
         {
         new LntException("Error getting value", e1);
         }
      property = new Property<Object>();
      // Without a value attribute the Property is left unset rather than holding a converted null.
      if (propertyValue != null)
         {
         property.set(theValue);
         }
      }
   }
