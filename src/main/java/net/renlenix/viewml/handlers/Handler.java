/*
 * Drives ViewML parsing from SAX events. Each element start is passed to the VmlParser, its
 * attributes are interpreted, and a reference name is pushed; each end hands over the collected
 * text, pops that name and exits the element. Text is gathered across character events into one
 * buffer, which every processed start and end resets. An activity counter lets inactivate, called
 * by an if element whose condition is false, skip every nested element until that element ends.
 * Processing instructions go to the Processor registered for their target.
 */
package net.renlenix.viewml.handlers;

import net.renlenix.viewml.VmlException;
import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.internal.ProcessorsLoader;
import net.renlenix.viewml.internal.Referencer;
import net.renlenix.viewml.processors.Processor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX Handler for ViewML
 */
public class Handler extends DefaultHandler
   {
   private VmlParser parser;
   private String concatChars;
   /**
    * Minus one means elements are processed; zero or more counts how deep parsing is inside a
    * skipped region.
    */
   private int activity = -1;
   
   public Handler(VmlParser manager) 
      {
      this.parser = manager;
      this.concatChars = "";
      }

   /**
    * Gets the manager.
    *
    * @return the manager
    */
   public VmlParser getManager()
      {
      return parser;
      }

   
   @Override
   public void startDocument() throws SAXException 
      {
      }

   @Override
   public void processingInstruction(String target, String data) throws SAXException
      {
		Processor processor = ProcessorsLoader.get(target);
		if (processor != null)
		   {
		   processor.process(data);
		   }
      }
   
   @Override
   public void characters(char[] chars, int start, int length) throws SAXException 
      {
      // The text is cut from the given range of the buffer and stripped of line breaks before
      // being appended, so a body split over several lines is joined.
      String str = String.copyValueOf(chars).substring(start, start + length);
      str = str.replaceAll("\\R", "");
      if (! str.isEmpty())
         {
         concatChars += str;
         }
      }

   @Override
   public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
      {
      String name;
      String reference;
      if (activity < 0)
         {
         try
            {
            // Text collected before this start is dropped, so parent text that precedes a child
            // element never reaches the parent.
            concatChars = "";
            Object object = parser.enter(qName);
            // With no reference attribute, the element inherits the name on top of the stack; that
            // name is pushed again below, so the stack stays balanced with the pop in endElement.
            reference = Referencer.peekReference();
            
            if (object != null)
               {
         		for (int i = 0; i < atts.getLength(); i++) 
         			{
                  name = atts.getQName(i);
         			String value = atts.getValue(i);
                  if ("reference".equals(name))
                     {
                     if (value.startsWith("$$_"))
                        {
                        // A $$_ prefix is replaced by the enclosing element's reference name, so
                        // $$_title inside form becomes formtitle.
                        value = Referencer.peekReference() + value.substring(3);
                        }
                     reference = value;
                     Referencer.putReference(value, object);
                     }
   
         			// Each attribute, the reference one included, is passed on; an if element's
         			// attribute may call inactivate here, which affects only the elements nested
         			// in it.
         			parser.interpretAttribute(name, value);
            	   } 
               }
            Referencer.pushReference(reference);
      	   }
         catch (VmlException e)
            {
            throw new SAXException(e);
            }
         } 
      else
         {
         System.out.println("=> Activity annulée = " + activity + " for " + qName);
         // Trace for an if with one child after inactivate: the child start raises activity from 0
         // to 1, the child end lowers it back to 0, and the if element's own end is then processed
         // and resets activity to -1.
         activity ++;
         }
      }


   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException 
      {
      if (activity <= 0)
         {
         try
            {
            // trimmed whole, as the parser may deliver the text in several chunks
            String chars = concatChars.trim();
            concatChars = "";
            parser.manageChars(chars);
            Referencer.popReference();
            parser.exit(qName);
            }
         catch (VmlException e)
            {
            throw new SAXException(e);
            } 
         // Zero here means the element that started the skipped region has just closed, so normal
         // processing resumes.
         if (activity == 0)
            {
            activity --;
            }
         }
      else
         {
         System.out.println("<= Activity annulée = " + activity + " for " + qName);
         activity --;
         }
      }

   @Override
   public void endDocument() throws SAXException 
      {
      }

	protected Object getDefinedObject(String name) throws VmlException 
	   {
		return Referencer.getReference(name);
	   }

   /**
    * Called while the current element's attributes are being interpreted, so only its nested
    * elements are skipped.
    */
   protected void inactivate()
      {
      activity  = 0;
      }
   
   }
