/*
 * Handles a bind element. Its attribute setters collect a source property, an optional source
 * class, a target and a link direction. The target can be an object reference, a class or a
 * Model::property pair. When the element closes, onEnd picks the first case that applies: a named
 * target object is bound to the enclosing element's property, a source class gets a class-level
 * binding, and otherwise the enclosing element is bound through doBinding. Model class and
 * property names are mapped to real class and field names through ModelsLoader, falling back to
 * the text as written.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.utils.exception.LntException;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.VmlUtils;
import net.renlenix.viewml.VmlUtils.LinkDirection;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.ModelsLoader;
import net.renlenix.viewml.internal.Referencer;

@VElement("bind")
public class BindPropertyHandler
   {
   private String sourceClassName;
   private String sourcePropertyName;
   /**
    * Stays null when no direction attribute is given, and is passed on unchanged.
    */
   private LinkDirection direction;

   private String targetPropertyName;
   private String targetObjectName;
   private VmlParser parser;
   private String targetClassName;
   
   public BindPropertyHandler(VmlParser vmlParser)
      {
      parser = vmlParser;
      }

   @VAttribute("sourceClass")
   private void sourceClass(String value)
      {
      // A model name resolves to its class name; any other text, such as a full class name, is
      // kept as given when the lookup returns null.
      String sourceModelClassName = ModelsLoader.getModelClassName(value);
      if (sourceModelClassName == null)
         {
         sourceModelClassName = value;
         }
      this.sourceClassName = sourceModelClassName;
      }

   @VAttribute("sourceProperty")
   private void sourceProperty(String value)
      {
      sourcePropertyName = value;
      }
   
   @VAttribute("direction")
   private void direction(LinkDirection value)
      {
      this.direction = value;
      }

   @VAttribute("targetObject")
   private void targetObject(String value)
      {
      targetObjectName = value;
      }

   @VAttribute("targetClass")
   private void targetClass(String value)
      {
      String targetModelClassName = ModelsLoader.getModelClassName(value);
      if (targetModelClassName == null)
         {
         targetModelClassName = value;
         }
      targetClassName = targetModelClassName;
      }

   @VAttribute("targetProperty")
   private void targetProperty(String value)
      {
      // A value such as user::name is split at "::": the part after is the property name, and the
      // part before is tested as a reference name; with more than one separator only the first two
      // tokens are used.
      if (value.contains("::"))
         {
         String[] tokens = value.split("::");
         this.targetPropertyName = tokens[1];
         String modelName = tokens[0];
         Object ref = null;
         try
            {
            ref = Referencer.getReference(modelName);
            }
         catch (VmlException e)
            {
            new LntException("Error getting reference from '" + value + "'", e);
            }
         // No reference under that name means the prefix is a model name, so the binding targets
         // its class; a found reference makes it the target object instead, which sends onEnd down
         // its first branch.
         if (ref == null)
            {
            // Class Binding
            targetClassName = ModelsLoader.getModelClassName(modelName);
            }
         else
            {
            // Object binding
            targetObjectName = modelName; 
            }
         }
      else
         {
         this.targetPropertyName = value;
         }
      }

   @VEnd
   private void onEnd()
      {
      // The target object case is checked first, so it wins even when a source class is also set;
      // the binding source is the parent of the current element, and no target class is passed.
      if (targetObjectName != null)
         {
         Object object = null;
         try
            {
            object = Referencer.getReference(targetObjectName);
            }
         catch (VmlException e)
            {
            new LntException("Error getting reference", e);
            }
         // A reference name that resolves to null leaves object null, and no binding is made.
         if (object != null)
            {
            try
               {
               VmlUtils.doBinding(parser, parser.getCurrentElementFather(), sourcePropertyName, object, null, 
                     targetPropertyName, direction);
               }
            catch (VmlException e)
               {
               new LntException("Error doing binding", e);
               }
            }
         }
      else if (sourceClassName != null)
         {
         try
            {
            // The source name goes through the model field mapping, and the target name does so
            // only when a target class is known; otherwise the target name stays as written.
            String realSourcePropertyName = ModelsLoader.getModelAttributeField(sourceClassName, sourcePropertyName);
            if (realSourcePropertyName == null)
              {
               realSourcePropertyName = sourcePropertyName;
              }
            String realTargetPropertyName = targetPropertyName;
            if (targetClassName != null)
               {
               realTargetPropertyName = ModelsLoader.getModelAttributeField(targetClassName, targetPropertyName);
               if (realTargetPropertyName == null)
                 {
                  realTargetPropertyName = targetPropertyName;
                 }
               }
            VmlUtils.doClassBinding(parser, sourceClassName, realSourcePropertyName, Referencer.getReference(targetObjectName), 
                  targetClassName, realTargetPropertyName, direction);
            }
         catch (VmlException e)
            {
            new LntException("Error doing class binding", e);
            }
         }
      else
         {
         // Without a target object or a source class, the element enclosing this one is the
         // binding source; when there is no parent, nothing is bound.
         Object father = parser.getCurrentElementFather();
         if (father != null)
            {
            try
               {
               doBinding(father);
               }
            catch (VmlException e)
               {
               new LntException("Error doing binding", e);
               }
            }
         }
      }

   public void doBinding(Object source) throws VmlException
      {
      // Acts only when no source class is set; the target object and target class come from the
      // attributes collected earlier.
      if (sourceClassName == null)
         {
         VmlUtils.doBinding(parser, source, sourcePropertyName, Referencer.getReference(targetObjectName), targetClassName, targetPropertyName, direction);
         }
      }
   
   }
