/*
 * Handles the instantiate instruction, whose content reads "model as reference". It resolves the
 * model name through ModelsLoader, creates the class with its no-argument constructor and stores
 * the instance with Referencer.
 */
package net.renlenix.viewml.processors;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.annotations.VInstruction;
import net.renlenix.viewml.internal.ModelsLoader;
import net.renlenix.viewml.internal.Referencer;

import org.xml.sax.SAXException;

@VInstruction("instantiate")
public class InstanciateProcessor implements Processor
{
	@Override
	public void process(String data) throws SAXException 
	{
		int asPos = data.indexOf(" as ");
		// Content without " as ", or that begins with it, is ignored.
		if(asPos > 0)
		{
			String modelName = data.substring(0, asPos).trim();
			// For "Person as p", asPos is 6, giving "Person" and, after trimming, "p".
			String referenceName = data.substring(asPos + 3).trim();
			Class<?> cl;
			try 
			{
				cl = InstanciateProcessor.class.getClassLoader().loadClass(ModelsLoader.getModelClassName(modelName));
				Referencer.putReference(referenceName, cl.newInstance());
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException | VmlException e) 
			{
				throw new SAXException(data, e);
			}
		}
	}
}
