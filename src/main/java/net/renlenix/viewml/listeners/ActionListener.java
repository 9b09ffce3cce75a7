package net.renlenix.viewml.listeners;

import java.awt.event.ActionEvent;

import net.renlenix.viewml.VmlAction;
import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.internal.ActionsLoader;

/**
 * The action is resolved once, at construction, and the event itself is not passed to it.
 */
public class ActionListener implements java.awt.event.ActionListener
{
	private VmlAction method;

	/**
	 * Instantiation with action name.
	 *
	 * @param actionName the action name
	 * @throws VmlException 
	 */
	public ActionListener(String actionName) throws VmlException 
	{
		method = ActionsLoader.getAction(actionName);
	}
	
	/**
	 * On action performed.
	 *
	 * @param e the action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		method.invoke();
	}
}
