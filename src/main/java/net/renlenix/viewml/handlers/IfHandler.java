/*
 * Evaluates an if element's property attribute and, when it is false, tells the SAX handler to
 * skip the nested elements; as a transparent handler it exposes the parser's current element.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.VmlUtils;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;

/**
 * A handler that skips its inner elements when its property is false.
 */
@VElement("if")
public class IfHandler implements TransparentHandler
   {
   private VmlParser manager;

   public IfHandler(VmlParser parser)
      {
      manager = parser;
      }

   @VAttribute("property")
   private void property(String value) throws VmlException 
      {
      // The literal true, in any case, is accepted without calling getBooleanValue; any other
      // value is evaluated, and only a false result skips the content.
      if ("true".equalsIgnoreCase(value))
         {
         return;
         }
      if (!VmlUtils.getBooleanValue(value))
         {
         manager.getHandler().inactivate();
         }
      }

   @VEnd
   private void end() throws VmlException 
      {
      }


   @Override
   public Object getComponent()
      {
      return manager.getCurrentElement();
      }
   
   }
