/*
 * Runs a configured action: either one reflected method called with string arguments, or a group
 * of sub-actions run in order. invoke turns each string into a value for its parameter type. It
 * tries a reference from Referencer, then an entry of the shared map, then the string itself or a
 * parsed number or boolean. When the method's last parameter is an array, the trailing values are
 * packed into it. The same map is passed down to every sub-action, and reflective call errors are
 * printed rather than thrown.
 */
package net.renlenix.viewml;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renlenix.viewml.internal.Referencer;

public class VmlAction
   {
   private String name;
   private MethodInformation method;
   private VmlAction[] subActions;
   private Object[] arguments;

   public VmlAction(MethodInformation method, String[] arguments)
      {
      super();
      this.method = method;
      this.arguments = arguments;
      // A null method gets the label "null", so messages and toString still have a name.
      this.name = (method == null) ? "null" : method.getName();
      }

   public VmlAction(VmlAction ... actions)
      {
      super();
      // Only this constructor sets subActions, and invoke checks them before method, so a group
      // never calls a method itself.
      subActions = actions;
      }

   public void invoke()
      {
      invoke(null);
      }

   public void invoke(Map<String, Object> map)
      {
      if (map == null) 
         {
         // A fresh map keeps the lookups below working and is then shared by all sub-actions of
         // this call.
         map = new HashMap<>();
         }
      try
         {
         if (subActions != null)
            {
            for (VmlAction action : subActions)
               {
               action.invoke(map);
               }
            }            
         else if (method != null)
            {
            Object args[] = null;
            if (arguments != null)
               {
               args = new Object[arguments.length];
               List<Class<?>> types = method.getTypes();
               for (int i = 0; i < arguments.length; i++)
                  {
                  if ((arguments[i] instanceof String) && !types.isEmpty())
                     {
                     // arguments past the last parameter, or in its array, are elements of that array
                     Class<?> type = types.get(Math.min(i, types.size() - 1));
                     // Example: for f(String, int[]) with arguments {"a","1","2"}, index 0 gets
                     // String and indexes 1 and 2 get int.
                     if ((i >= types.size() - 1) && type.isArray())
                        {
                        type = type.getComponentType();
                        }
                     Object content = map.get(arguments[i]);
                     try
                        {
                        // A VmlException here is ignored, which leaves the slot null so the map
                        // and parsing fallbacks below decide the value.
                        args[i] = Referencer.getReference((String) arguments[i]);
                        }
                     catch (VmlException e)
                        {
                        }
                     if (args[i] == null)
                        {
                        // A primitive parameter accepts the map value without an assignability
                        // check, because Method.invoke unboxes a matching wrapper.
                        if ((content != null) && (type.isPrimitive() || type.isAssignableFrom(content.getClass())))
                           {
                           args[i] = content;
                           }
                        else if (type.equals(String.class))
                           {
                           args[i] = arguments[i];
                           }
                        else if (type.equals(Integer.class) || type.equals(int.class))
                           {
                           // A string that is not a number throws NumberFormatException, which is
                           // not among the caught exceptions and leaves invoke. A type matching no
                           // branch leaves the slot null.
                           args[i] = Integer.parseInt((String) arguments[i]);
                           }
                        else if (type.equals(Double.class) || type.equals(double.class))
                           {
                           args[i] = Double.parseDouble((String) arguments[i]);
                           }
                        else if (type.equals(Float.class) || type.equals(float.class))
                           {
                           args[i] = Float.parseFloat((String) arguments[i]);
                           }
                        else if (type.equals(Long.class) || type.equals(long.class))
                           {
                           args[i] = Long.parseLong((String) arguments[i]);
                           }
                        else if (type.equals(Boolean.class) || type.equals(boolean.class))
                           {
                           args[i] = Boolean.parseBoolean((String) arguments[i]);
                           }
                        }
                     }
                  else
                     {
                     args[i] = arguments[i];
                     }
                  }
               }
            int typesSize = method.getTypes().size();
			boolean lastIsArray = args != null && typesSize > 0 && method.getTypes().get(typesSize - 1).isArray();
            if (lastIsArray)
               {
               Object[] realArgs = new Object[method.getTypes().size()];
               // The array holds every argument from the last parameter on. With 3 arguments and 2
               // parameters it gets 3 - 2 + 1 = 2 elements.
               Object vargs = Array.newInstance(method.getTypes().get(typesSize - 1).getComponentType(), 
               		arguments.length - typesSize + 1);
               for (int i = 0; i < method.getTypes().size() - 1; i++)
                  {
                  realArgs[i] = args[i];
                  }
               for (int i = 0; i < arguments.length - typesSize + 1; i++)
                  {
            	  // Array.set unwraps boxed values when the component type is primitive, such as
            	  // an Integer into an int array.
            	  Array.set(vargs, i , args[i + typesSize - 1]);
                  }
               realArgs[typesSize - 1] = vargs;
               method.invoke(realArgs);
               }
            else
               {
               method.invoke(args);
               }
            }
         }
      catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
         {
         // Reflective failures are only reported on standard error, labelled with the action name,
         // and the caller sees a normal return.
         System.err.println("invoke error on " + name + " : " + e.getLocalizedMessage());
         }
      }

   public String getName()
      {
      return name;
      }

   public void setName(String name)
      {
      this.name = name;
      }

   @Override
   public String toString()
      {
      return name;
      }
   }
