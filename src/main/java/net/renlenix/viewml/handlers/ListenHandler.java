/*
 * Registers a listener on a property so that a named action runs on every change. Attributes give
 * the source reference, the property and the action name; the property may be written
 * Model::property for a model class, and the action name may also come from the element's text. On
 * close, onEnd finds the property on the model class or on an object. It then adds a listener that
 * looks the action up by name and invokes it with the old and new values.
 */
package net.renlenix.viewml.handlers;

import java.util.HashMap;
import java.util.Map;

import net.renlenix.liteprops.Property;
import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.VmlUtils;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VCharacters;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.ActionsLoader;
import net.renlenix.viewml.internal.ModelsLoader;
import net.renlenix.viewml.internal.Referencer;

@VElement("listen")
public class ListenHandler
	{
	VmlParser manager;
	private String source;
	private String className;
	private String property;
	private String actionText;

	public ListenHandler(VmlParser parser)
		{
		manager = parser;
		}

	@VAttribute("source")
	private void theSource(String value)
		{
		source= value;
		}

	@VAttribute("property")
	private void theProperty(String value)
		{
		// For user::age the property becomes age and the class comes from the model user; only the
		// first two tokens are used.
		if (value.contains("::"))
         {
         String[] tokens = value.split("::");
         this.property = tokens[1];
         String modelName = tokens[0];
         className = ModelsLoader.getModelClassName(modelName);
         }
      else
			{
	      property = value;
			}
		}
	
	@VAttribute("action")
	@VCharacters
	private void handleAction(String value)
		{
		// A blank value is ignored, so whitespace text does not clear an action given as an
		// attribute; a later non-blank value replaces an earlier one.
		if ((value != null) && (! value.trim().isEmpty()))
			{
			actionText = value;
			}
		}

   @SuppressWarnings({ "unchecked", "rawtypes" })
	@VEnd
	private void onEnd() throws VmlException
		{
		// A model class set through the property attribute takes the class branch, and the source
		// attribute is then not read.
		if (className != null)
		   {
		   try
            {
            Class<?> cl = VmlUtils.class.getClassLoader().loadClass(className);
            String realPropertyName = ModelsLoader.getModelAttributeField(className, property);
            if (realPropertyName == null)
              {
               realPropertyName = property;
              }
            // A null object plus the class asks VmlUtils for the property at class level, using
            // its real field name.
            Property<?> sourceProperty = VmlUtils.getProperty(null, realPropertyName, cl);
            // Without an action name nothing is registered, though the property lookup still runs.
            if ((actionText != null) && (! actionText.trim().isEmpty()))
               {
               sourceProperty.addListener((o,n) ->
                     {
                     try
                        {
                        // The action is looked up at each change, not at registration, and
                        // receives the values under the keys oldValue and newValue.
                        Map<String, Object> args = new HashMap<>();
                        args.put("oldValue", o);
                        args.put("newValue", n);
                        ActionsLoader.getAction(actionText).invoke(args);
                        }
                     catch (VmlException e1)
                        {
                        new LntException("Error getting action " + actionText, e1);
                        }                        
                     });
               }
            }
         catch (ClassNotFoundException | VmlException e)
            {
            throw new VmlException("Error ending", e);
            }
		   }
		else
		   {
	      Object objectSource = null;
	      if (source != null)
   	      {
   	      try
               {
               objectSource = Referencer.getReference(source);
               }
            catch (VmlException e)
               {
               throw new VmlException("Error getting reference", e);
               }
   	      }
         // A named source that resolves to null is an error; only when no source is named does the
         // enclosing element become the source.
         if (objectSource == null)
           {
           if (source != null)
              {
              throw new VmlException(source + " is unknown");
              }
   	      objectSource = manager.getCurrentElementFather();
           }
   		
         Property<?> prop = null;
         try
            {
            prop = VmlUtils.getProperty(objectSource, property);
            }
         catch (VmlException e)
            {
            throw new VmlException("Error getting property", e);
            }
   		// A null property from getProperty is skipped without error.
   		if ((prop != null) && (prop instanceof Property<?>))
   		   {
   			Property<Object> sourceProperty = (Property<Object>) prop;
   			if ((actionText != null) && (! actionText.trim().isEmpty()))
   				{
   				sourceProperty.addListener((o,n) ->
   					{
   		         try
                  {
                  Map<String, Object> args = new HashMap<>();
                  args.put("oldValue", o);
                  args.put("newValue", n);
                  ActionsLoader.getAction(actionText).invoke(args);
                  }
               catch (VmlException e1)
                  {
                  new LntException("Error invoking action", e1);
                  }                        
   					});
   				}
   			}
		   }
		}

	}
