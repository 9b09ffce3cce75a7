/*
 * Contract for handlers that act on one instruction's text content.
 */
package net.renlenix.viewml.processors;

import org.xml.sax.SAXException;

public interface Processor
{
	void process(String content) throws SAXException;
}
