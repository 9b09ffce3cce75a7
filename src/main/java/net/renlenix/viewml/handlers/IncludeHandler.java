/*
 * Parses another resource into the element that encloses an include element, using its own
 * VmlParser. It can register the included content's root under a reference name. The included
 * parser's current element becomes the component that this transparent handler exposes.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.Referencer;

/**
 * A handler that parses another resource into the current element.
 */
@VElement("include")
public class IncludeHandler implements TransparentHandler
   {
   private VmlParser manager;
   private String path;
   private String reference;
   private Object root;

   public IncludeHandler(VmlParser parser)
      {
      manager = parser;
      }

   @VAttribute("reference")
   private void reference(String value) 
      {
      reference = value;
      }

   @VAttribute("resource")
   private void resource(String value) 
      {
      path = value;
      }

   @VEnd
   private void end() throws VmlException 
      {
      // The included resource is parsed by its own VmlParser, with the enclosing element as the
      // root.
      VmlParser parser = new VmlParser();
      
      Object rootObject = manager.getCurrentElementFather();
      parser.parse(rootObject, path);
      if (reference != null)
         {
         Referencer.putReference(reference, parser.getInnerRoot());
         }
      root = parser.getCurrentElement();
      }


   @Override
   public Object getComponent()
      {
      // Null until end has run.
      return root;
      }
   
   }
