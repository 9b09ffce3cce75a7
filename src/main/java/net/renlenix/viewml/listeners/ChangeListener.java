package net.renlenix.viewml.listeners;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.renlenix.viewml.VmlException;

/**
 * Invokes a one-argument method on the target with the new value whenever a change is reported.
 */
public class ChangeListener 
{
	private Object target;
	private Method method;
	
	/**
	 * Instantiation with target and method.
	 *
	 * @param object the target
	 * @param meth the method
	 * @throws VmlException 
	 */
	public ChangeListener(Object object, Method meth) throws VmlException 
	{
		target = object;
		method = meth;
	}
	
	/**
	 * On property change.
	 *
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	public void changed(Object oldValue, Object newValue) 
	{
		// The old value is ignored; reflection failures are only printed to stderr, never
		// propagated.
		try
		{
			method.invoke(target, newValue);

		} 
		catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e1)
		{
			System.err.println(e1.getLocalizedMessage());
		}			
	}

}
