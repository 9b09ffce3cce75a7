package net.renlenix.viewml.internal;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.handlers.TransparentHandler;

/**
 * Global name-to-object registry plus a stack tracking the reference currently being processed.
 */
public final class Referencer
{
	private static Map<String, Object> referenceMap = new HashMap<>();
	private static LinkedList<String> references = new LinkedList<>();
	
	/**
	 * Disallow instances
	 */
	private Referencer()
	{
	}

	/**
	 * This method stores an object under the given reference name.
	 *
	 * @param name the reference name
	 * @param newReference the object to reference
	 * @throws VmlException 
	 */
	public static void putReference(String name, Object newReference) throws VmlException 
	{
		Object object = null;
		// A null object, or a TransparentHandler whose component is null, is not stored and
		// registers no actions or changes.
		if(newReference != null)
		{
			object = newReference;
			if(newReference instanceof TransparentHandler)
			{
				// The wrapped component is stored, not the handler, so lookups and getName see the
				// component.
				object = ((TransparentHandler) newReference).getComponent();
			}
		}
		if(object != null)
		{
			referenceMap.put(name, object);
			ActionsLoader.addActionsFor(name, object);
			ChangesLoader.addChangesFor(name, object);
		}
	}

	/**
	 * This method gets the object stored under the given reference name.
	 *
	 * @param name the reference name
	 * @return the referenced object, or null
	 * @throws VmlException 
	 */
	public static Object getReference(String name) throws VmlException 
	{
		return referenceMap.get(name);
	}

	/**
	 * This method gets the reference name of the given object.
	 *
	 * @param target the referenced object
	 * @return the reference name
	 * @throws VmlException if the object is not referenced
	 */
	public static String getName(Object target) throws VmlException 
	{
		// Linear scan; if several names hold the same object, which one is returned depends on
		// HashMap order.
		for(Map.Entry<String, Object> entry : referenceMap.entrySet())
		{
			if(Objects.equals(target, entry.getValue())) return entry.getKey();
		}
		throw new VmlException("Key not found");
	}

	/**
	 * This method gets the reference names.
	 *
	 * @return the reference names set
	 * @throws VmlException 
	 */
	public static Set<String> getReferences() throws VmlException 
	{
		// This is the map's live key view, so later putReference calls show up in it.
		return referenceMap.keySet();
	}

	/**
	 * This method adds a reference to the reference stack.
	 *
	 * @param reference the reference
	 */
	public static void pushReference(String reference) 
	{
		if (reference == null)
		{
			// A null argument repeats the current top; on an empty stack this pushes null, which
			// peekReference reports as "".
			references.push(references.peek());
		}
		else
		{
			references.push(reference);
		}			
	}

	/**
	 * This method removes the current reference from the reference stack.
	 */
	public static void popReference() 
	{
		// Throws NoSuchElementException if the stack is empty, so every pop must follow a push.
		references.pop();			
	}

	/**
	 * This method gets the current reference from the reference stack without removing it.
	 * @return current reference
	 */
	public static String peekReference() 
	{
		String ret = references.peek();		
		return (ret == null) ? "" : ret;
	}
	
	
}
