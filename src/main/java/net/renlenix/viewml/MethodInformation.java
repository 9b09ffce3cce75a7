/*
 * Wraps a reflected method together with an optional receiver object, and records the method's
 * parameter types in declaration order so callers can convert arguments before calling invoke.
 * With the one-argument constructor the receiver is null, which works only for static methods,
 * because Method.invoke ignores the receiver for them.
 */
package net.renlenix.viewml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedList;
import java.util.List;

public class MethodInformation
   {
   private Object target;
   private Method method;
   private List<Class<?>> types;
   
   public MethodInformation(Method meth)
      {
      this(null, meth);
      }
   
   public MethodInformation(Object object, Method meth)
      {
      target = object;
      method = meth;
      types = new LinkedList<>();
      for (Parameter param : meth.getParameters())
         {
         types.add(param.getType());
         }
      }

   /**
    * Returns the internal list itself, so any change a caller makes is seen by this wrapper.
    */
   List<Class<?>> getTypes()
      {
      return types;
      }

   public void invoke(Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
      {
      method.invoke(target, args);
      }

   public String getName()
      {
      return method.getName();
      }

   }
