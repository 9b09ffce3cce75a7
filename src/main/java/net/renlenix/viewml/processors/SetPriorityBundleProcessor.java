/*
 * Handles the setPriorityBundle instruction by passing the trimmed instruction content to
 * MultiMessages.setDefaultBundle.
 */
package net.renlenix.viewml.processors;

import net.renlenix.utils.MultiMessages;
import net.renlenix.viewml.annotations.VInstruction;

import org.xml.sax.SAXException;

@VInstruction("setPriorityBundle")
public class SetPriorityBundleProcessor implements Processor
{
	@Override
	public void process(String data) throws SAXException 
	{
		MultiMessages.setDefaultBundle(data.trim());
	}
}
