/*
 * Runs a named action when an execute element closes: the action attribute holds the name, and
 * onEnd looks it up through ActionsLoader and invokes it without arguments.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.viewml.VmlAction;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.ActionsLoader;

@VElement("execute")
public class ExecuteHandler
   {
   private String script;
   
   public ExecuteHandler()
      {
      // do nothing
      }

   @VAttribute("action")
   private void referenceAction(String value)
      {
      script = value;
      }

   @VEnd
   private void onEnd() throws VmlException
      {
      // A missing or blank name does nothing, as does a name for which ActionsLoader returns no
      // action; lookup or invocation errors are printed and parsing goes on.
      if ((script != null) && (!script.trim().isEmpty()))
         {
            try
               {
               VmlAction action = ActionsLoader.getAction(script);
               if (action != null)
                  {
                  action.invoke();
                  }
               }
            catch (VmlException e)
               {
               e.printStackTrace();
               }
         }
      }
   
   }
