/*
 * Handles the addBundle instruction by passing the trimmed instruction content to
 * MultiMessages.addBundle.
 */
package net.renlenix.viewml.processors;

import net.renlenix.utils.MultiMessages;
import net.renlenix.viewml.annotations.VInstruction;

import org.xml.sax.SAXException;

@VInstruction("addBundle")
public class AddBundleProcessor implements Processor
{
	@Override
	public void process(String data) throws SAXException 
	{
		MultiMessages.addBundle(data.trim());
	}
}
