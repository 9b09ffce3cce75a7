/*
 * Stores a named value in the Referencer when a reference element closes. The value comes from the
 * value attribute, the element's text, or a copy of an existing reference. A string starting with
 * $ is replaced by the reference it names, and the result is passed through MultiMessages before
 * being stored under the name.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.utils.MultiMessages;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VCharacters;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.Referencer;

/**
 * A reference.
 */
@VElement("reference")
public class ReferenceHandler
   {
   private String name;
   /**
    * Written by the value attribute, the text body and the copy attribute, so the last of these
    * applied wins.
    */
   private Object propertyValue;

   public ReferenceHandler(VmlParser parser)
      {
      }

   @VAttribute("name")
   private void name(String value)
      {
      name = value;
      }

   @VAttribute("value")
   @VCharacters
   private void value(String value)
      {
      // Blank text is ignored, so it cannot overwrite a value given as an attribute.
      if ((value != null) && (! value.trim().isEmpty()))
         {
         propertyValue = value;
         }
      }

   @VAttribute("copy")
   private void copy(String value)
      {
      try
         {
         propertyValue = Referencer.getReference(value);
         }
      catch (VmlException e)
         {
         new LntException("Error copying value", e);
         }
      }


   @VEnd
   private void onEnd()
      {
      if (propertyValue instanceof String)
         {
         // For $title the value becomes the object stored under title.
         if (((String)propertyValue).startsWith("$"))
            {
            try
               {
               propertyValue = Referencer.getReference(((String)propertyValue).substring(1));
               }
            catch (VmlException e)
               {
               new LntException("Error getting reference", e);
               }
            }
         propertyValue = MultiMessages.get((String)propertyValue);
         }
      try
         {
         Referencer.putReference(name, propertyValue);
         }
      catch (VmlException e)
         {
         new LntException("Error putting reference", e);
         }
      }

   }
