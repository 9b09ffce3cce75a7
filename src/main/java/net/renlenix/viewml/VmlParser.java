package net.renlenix.viewml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.renlenix.utils.MultiMessages;
import net.renlenix.viewml.handlers.Handler;
import net.renlenix.viewml.handlers.TransparentHandler;
import net.renlenix.viewml.internal.ElementsLoader;
import net.renlenix.viewml.internal.Injecter;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The Class VmlParser, that does the parsing job (SAX).
 */
public class VmlParser
   {
   /**
    * Stack of ancestors, used at its head. The head is the parent of the current element, and each
    * enter pushes one entry that the matching exit pops.
    */
   private LinkedList<Object> elements = new LinkedList<>();
   private Object currentElement;
   /**
    * First element created from the document, returned by parse; the given root does not count.
    */
   private Object innerRoot;
   private Handler handler;

   /**
    * Parse.
    *
    * @param <T> the generic type
    * @param path the path
    * @return the parsed root element
    * @throws VmlException the VML exception
    */
   public <T> T parse(String path) throws VmlException
      {
      return parse(null, path);
      }

   /**
    * Parse.
    *
    * @param <T> the generic type
    * @param root the root.
    * @param path the path
    * @return the parsed root element
    * @throws VmlException the VML exception
    */
   @SuppressWarnings("unchecked")
   public <T> T parse(Object root, String path) throws VmlException
      {
      return (T) parseHandledResource(new Handler(this), root, path);
      }

   /**
    * Parse.
    *
    * @param <T> the generic type
    * @param root the root
    * @param reader the reader
    * @return the parsed root element
    * @throws VmlException the VML exception
    */
   @SuppressWarnings("unchecked")
   public <T> T parse(Object root, Reader reader) throws VmlException
      {
      // A null reader becomes a null source, which parse rejects with a VmlException.
      return (T) parse(new Handler(this), root, (reader == null) ? null : new InputSource(reader));
      }

   /**
    * Parses the handled resource.
    *
    * @param sh the handler.
    * @param root the root
    * @param path the path
    * @return the object
    * @throws VmlException the VML exception
    */
   private Object parseHandledResource(Handler sh, Object root, String path) throws VmlException
      {
      if (path == null)
         {
         throw new VmlException(MultiMessages.get("TXMLException.parameter.null",
               "path", "parseHandledResource", getClass().getName()));
         }

      // Load resource as a class resource
      URL res = getClass().getResource(path);

      // Load resource as a class resource, alternate way
      if ((res == null) && (path.startsWith("/") == false))
         {
         // A relative path is first resolved against the package of this object's class, then from
         // the classpath root. For VmlParser, "views/a.vml" tries net/renlenix/viewml/views/a.vml,
         // then /views/a.vml.
         res = getClass().getResource("/" + path);
         }

      // the parser reads the bytes itself, so that it follows the document's encoding
      InputSource reader;
      if (res != null)
         {
         try
            {
            reader = new InputSource(res.openStream());
            }
         catch (IOException e)
            {
            throw new VmlException(MultiMessages.get("TXMLException.parsing.error",
                  e.getLocalizedMessage()), e);
            }
         }
      else
         {
         // Load resource as a file, or use the path itself as content
         File f = new File(path);
         URI uri = f.toURI();

         try
            {
            res = uri.toURL();
            reader = new InputSource(res.openStream());
            }
         catch (IOException e)
            {
            // When no file can be opened, the path text itself is parsed as the document, e.g.
            // parse("<root/>").
            reader = new InputSource(new StringReader(path));
            }
         }

      // Should be known now or never. Lets report an error if no input stream is written.
      if (res == null)
         {
         // res is still null only when the path could not be turned into a URL.
         throw new VmlException(MultiMessages.get("TXMLException.stream.null",
               path, "parseHandledResource", getClass().getName()));
         }

      // do not catch exceptions as the caller's job is to catch it ...
      return parse(sh, root, reader);
      }

   /**
    * Parses the reader content.
    *
    * @param sh the handler.
    * @param root the root.
    * @param reader the reader.
    * @return the object
    * @throws VmlException the VML exception
    */
   @SuppressWarnings("unchecked")
   private <T> T parse(Handler sh, Object root, InputSource reader) throws VmlException
      {
      // State is reset per call. The root is pushed so that exiting the top element makes the root
      // current again.
      handler = sh;
      innerRoot = null;
      currentElement = root;
      elements.push(currentElement);
      if (reader == null)
         {
         throw new VmlException(MultiMessages.get("TXMLException.stream.null",
               "reader", "parse", getClass().getName()));
         }

      try
         {
         // Now parse the script.
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // Namespace awareness makes SAX report local names without prefixes.
         spf.setNamespaceAware(true);
         // External entities are not resolved, so a document cannot pull in outside files or URLs
         // through them.
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = spf.newSAXParser();

         XMLReader xmlReader = saxParser.getXMLReader();
         xmlReader.setContentHandler(sh);
         xmlReader.parse(reader);
         // Runs once after the whole document, after the per-element injections done in exit.
         Injecter.inject();
         // The first created element, not the given root; null if the document created none.
         return (T) innerRoot;
         }
      catch (SAXException e)
         {
         // A VmlException raised inside the handler arrives wrapped in a SAXException and is
         // rethrown unwrapped.
         Throwable cause = e.getCause();
         if (cause instanceof VmlException)
            {
            throw ((VmlException) cause);
            }
         throw new VmlException(MultiMessages.get("TXMLException.parsing.error",
               e.getLocalizedMessage()), e);
         }
      catch (IOException | ParserConfigurationException e)
         {
         throw new VmlException(MultiMessages.get("TXMLException.parsing.error",
               e.getLocalizedMessage()), e);
         }
      }

   /**
    * Enters a new element
    *
    * @param localName the element name
    * @return the object
    * @throws VmlException the exception that occurred
    */
   public Object enter(String localName) throws VmlException
      {
      // Any element can be handled in verbose or not. Here, we consider that each element
      // is translated into a class name which constructor is called. This can be overridden
      // in the ElementsLoader class.
      // The new element will then automatically be registered as the current element and
      // attributes as well as characters will be passed to it.

      // creation new object
      Object object = null;

      // use declared ways
      if (currentElement != null)
         {
         Class<?> parentClass = currentElement.getClass();
         // A child method declared on the parent class wins over the element map.
         object = createFromParent(parentClass, localName);
         }
      if (object == null)
         {
         // try to find the element in elements map
         Class<?> cl = ElementsLoader.getElementClass(localName);

         // try to find a constructor taking the parent or the parser
         if (cl != null)
            {
            Constructor<?> correctCon = null;
            Constructor<?> parserCon = null;
            for (Constructor<?> con : cl.getConstructors())
               {
               // Prefers a constructor taking exactly the parent's class, else one taking the
               // parser.
               if ((con.getParameterCount() == 1) && (currentElement != null)
                     && (con.getParameters()[0].getType().equals(currentElement.getClass())))
                  {
                  correctCon = con;
                  }
               else if ((con.getParameterCount() == 1) && (con.getParameters()[0].getType().equals(VmlParser.class)))
                  {
                  parserCon = con;
                  }
               }
            
            correctCon = findAssignableConstructor(correctCon, parserCon, cl);
            object = newElement(correctCon, parserCon, localName);
            
            if (object == null)
               {
               // no such constructor, so let's try to find a default constructor
               try
                  {
                  Constructor<?> cons = cl.getDeclaredConstructor();
                  // Declared no-argument constructors are used even when they are not public.
                  cons.setAccessible(true);
                  object = cons.newInstance();
                  }
               catch (InstantiationException | IllegalAccessException
                     | IllegalArgumentException | SecurityException | NoSuchMethodException | InvocationTargetException e)
                  {
                  throw new VmlException("can not interpret element start : " + localName, e);
                  }
               }
            }
         }

      // element should now exist, so we may register its father, register it and verify parsed manager
      elements.push(currentElement);
      // An unknown element still pushes an entry but leaves the current element as is, so its exit
      // pops the same object back and the stack stays balanced.
      finalizeEnter(object, localName);
      return object;
      }

	/**
	 * Only searches when neither exact constructor was found. Returns the first public
	 * one-argument constructor whose parameter accepts the parent; the order of getConstructors is
	 * unspecified.
	 */
	private Constructor<?> findAssignableConstructor(Constructor<?> correctCon, Constructor<?> parserCon, Class<?> cl)
	   {
	   // fall back to a constructor whose parameter accepts a superclass of the parent
	   if ((correctCon == null) && (parserCon == null) && (currentElement != null))
	      {
	      for (Constructor<?> con : cl.getConstructors())
	         {
	         if (con.getParameterCount() == 1)
	            {
	            if (con.getParameters()[0].getType().isAssignableFrom(currentElement.getClass()))
	               {
	               return con;
	               }
	            }
	         }
	      }
      return correctCon;
	   }

	/**
	 * The parent constructor wins over the parser one; returns null when neither exists.
	 */
	private Object newElement(Constructor<?> correctCon, Constructor<?> parserCon, String localName) throws VmlException
	   {
	   Object object = null;
	   if (correctCon != null)
	      {
	      try
	         {
	         object = correctCon.newInstance(currentElement);
	         }
	      catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
	         {
	         throw new VmlException("can not interpret element start : " + localName);
	         }
	      }
	   else if (parserCon != null)
	      {
	      try
	         {
	         object = parserCon.newInstance(this);
	         }
	      catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
	         {
	         throw new VmlException("can not interpret element start : " + localName);
	         }
	      }
	   return object;
	   }

	private void finalizeEnter(Object object, String localName) throws VmlException
	   {
	   if (object != null)
	      {
	      // The parser is handed to the element before it becomes the current element.
	      Method setManager = ElementsLoader.getManager(object.getClass());
	      if (setManager != null)
	         {
	         try
	            {
	            setManager.invoke(object, this);
	            }
	         catch (IllegalAccessException  | IllegalArgumentException | InvocationTargetException e)
	            {
	            throw new VmlException("can not interpret element start : " + localName);
	            }
	         }
	      currentElement = object;
	      // Only the first element created becomes the inner root.
	      if (innerRoot == null)
	         {
	         innerRoot = currentElement;
	         }
	      }
	   }

   /**
    * Returns null when the parent class declares no child method for this name, so enter falls
    * back to the element map.
    */
   private Object createFromParent(Class<?> parentClass, String localName) throws VmlException
      {
      Method childMethod = ElementsLoader.getChildMethod(parentClass, localName);
      if (childMethod != null)
         {
         try
            {
            return childMethod.invoke(currentElement);
            }
         catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
            {
            throw new VmlException("can not interpret element start : " + localName);
            }            
         }
      
      return null;
      }
   
   /**
    * Exits the current element.
    *
    * @param localName the element name
    * @return the object
    * @throws VmlException the exception that occurred
    */
   public Object exit(String localName) throws VmlException
      {
      // When an element end is found:
      // - the element is injected
      // - the element's self end method is called, if any
      // - the father is notified through its child end method, if any
      // - the current is removed and the father becomes the new current element
      
      if (currentElement == null)
         {
         return null;
         }
      
      // Injection runs before the self end method, so that method sees the injected element.
      Injecter.inject(currentElement);

      Class<?> cl = currentElement.getClass();
      Method selfEnd = ElementsLoader.getSelfEndMethod(cl);
      if (selfEnd != null)
         {
         try
            {
            selfEnd.invoke(currentElement);
            }
         catch (InvocationTargetException e)
            {
            Throwable cause = e.getCause();
            if (cause instanceof VmlException)
               {
               throw ((VmlException) cause);
               }
            throw new VmlException("can not interpret element end : " + localName, cause);
            }
         catch (IllegalAccessException | IllegalArgumentException e)
            {
            throw new VmlException("can not interpret element end : " + localName);
            }
         }

      Object parent = elements.peek();
      // A TransparentHandler on the stack is passed over, and the entry below it is notified
      // instead.
      if ((parent != null) && (parent instanceof TransparentHandler))
         {
         parent = elements.get(1);
         }
      
      if (parent != null)
         {
         Method method = ElementsLoader.getChildEndMethod(parent.getClass(), cl);
         if (method != null)
            {
            // For an unknown element the head is the current element itself; this keeps it from
            // being passed to its own child end method.
            if (parent != currentElement)
               {
               try
                  {
                  method.invoke(parent, currentElement);
                  }
               catch (InvocationTargetException e)
                  {
                  Throwable cause = e.getCause();
                  if (cause instanceof VmlException)
                     {
                     throw ((VmlException) cause);
                     }
                  throw new VmlException("can not interpret element end : " + localName, cause);
                  }
               catch (IllegalAccessException | IllegalArgumentException e)
                  {
                  throw new VmlException("can not interpret element end : " + localName);
                  }
               }
            }
         }
      // Restores the parent pushed by the matching enter.
      currentElement = elements.pop();
      return currentElement;
      }

   /**
    * Interpret attribute.
    *
    * @param name the name of the attribute
    * @param value the value of the attribute
    * @throws VmlException the exception that occurred during parsing
    */
   public void interpretAttribute(String name, String value) throws VmlException
      {
      // Needs a current element. The "*" entry handles any attribute without its own method.
      Class<?> cl = currentElement.getClass();
      Map<String, Method> map = ElementsLoader.getAttributesMap(cl);
      if (map != null)
         {
         Method method = map.get(name);
         if (method == null)
            {
            method = map.get("*");
            }
         // An unmapped "reference" attribute is not reported.
         if ((method == null) && (("reference").equals(name) == false))
            {
            System.out.println("unmapped attribute : " + name + " in " + cl.getName());
            }
         if (method != null)
            {
            try
               {
               // Zero parameters treat the attribute as a flag, one takes the typed value, two
               // take name and value as for the "*" handler. Methods with more parameters are
               // skipped silently.
               switch (method.getParameterCount())
                  {
                  case 0:
                     method.invoke(currentElement);
                     break;
                  case 1:
                     method.invoke(currentElement, VmlUtils.typeValue(method, value));
                     break;
                  case 2:
                     method.invoke(currentElement, name, VmlUtils.typeValue(method, value));
                     break;
                  default:
                     break;
                  }
               }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
               {
               throw new VmlException("can not interpret attribute : " + name + " with value : " + value, e);
               }
            }
         }
      }

   /**
    * Manage characters.
    *
    * @param concatChars the concat chars
    * @throws VmlException the VML exception
    */
   public void manageChars(String concatChars) throws VmlException
      {
      // Needs a current element; elements without a characters method ignore the text.
      Class<?> cl = currentElement.getClass();
      Method method = ElementsLoader.getCharactersMethod(cl);
      if (method != null)
         {
         try
            {
            method.invoke(currentElement, concatChars);
            }
         catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
            {
            throw new VmlException(e);
            }
         }
      }

   /**
    * Gets the current element.
    *
    * @return the current element
    */
   public Object getCurrentElement()
      {
      return currentElement;
      }

   /**
    * Gets the current element father.
    *
    * @return the current element father
    */
   public Object getCurrentElementFather()
      {
      // The head of the stack, which is the parent pushed when the current element was entered.
      return elements.peek();
      }

   /**
    * Gets the root.
    *
    * @return the root
    */
   public Object getInnerRoot()
      {
      return innerRoot;
      }

   /**
    * Gets the handler.
    *
    * @return the handler attached to the parser
    */
   public Handler getHandler()
      {
      return handler;
      }
   }
