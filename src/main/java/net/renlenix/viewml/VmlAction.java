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
      this.name = (method == null) ? "null" : method.getName();
      }

   public VmlAction(VmlAction ... actions)
      {
      super();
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
         map = new HashMap<>();
         }
      try
         {
         if (subActions != null)
            {
            for (VmlAction action : subActions)
               {
               action.invoke();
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
                  if (arguments[i] instanceof String)
                     {
                     Object content = map.get(arguments[i]);
                     try
                        {
                        args[i] = Referencer.getReference((String) arguments[i]);
                        }
                     catch (VmlException e)
                        {
                        }
                     if (args[i] == null)
                        {
                        if ((content != null) && (types.get(i).isAssignableFrom(content.getClass())))
                           {
                           args[i] = content;
                           }
                        else if (types.get(i).equals(String.class))
                           {
                           args[i] = arguments[i];
                           }
                        else if (types.get(i).equals(Integer.class) || types.get(i).equals(int.class))
                           {
                           args[i] = Integer.parseInt((String) arguments[i]);
                           }
                        else if (types.get(i).equals(Double.class) || types.get(i).equals(double.class))
                           {
                           args[i] = Double.parseDouble((String) arguments[i]);
                           }
                        else if (types.get(i).equals(Float.class) || types.get(i).equals(float.class))
                           {
                           args[i] = Float.parseFloat((String) arguments[i]);
                           }
                        else if (types.get(i).equals(Long.class) || types.get(i).equals(long.class))
                           {
                           args[i] = Long.parseLong((String) arguments[i]);
                           }
                        else if (types.get(i).equals(Boolean.class) || types.get(i).equals(boolean.class))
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
			boolean specCase = args != null && typesSize > 0 && method.getTypes().get(typesSize - 1).isArray();
            if ((args != null && method.getTypes().size() < args.length) || specCase)
               {
               Object[] realArgs = new Object[method.getTypes().size()];
               Object[] vargs = (Object[])Array.newInstance(method.getTypes().get(typesSize - 1).getComponentType(), 
               		arguments.length - typesSize + 1);
               for (int i = 0; i < method.getTypes().size() - 1; i++)
                  {
                  realArgs[i] = args[i];
                  }
               for (int i = 0; i < arguments.length - typesSize + 1; i++)
                  {
            	  Array.set(vargs, i , args[i + (arguments.length - (typesSize))]);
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
