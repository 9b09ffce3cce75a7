/*
 * Checked exception thrown by the parser and by reference lookup, carrying a message, a cause, or
 * both.
 */
package net.renlenix.viewml;

public class VmlException extends Exception
   {

   public VmlException(String message)
      {
      super(message);
      }

   public VmlException(Throwable cause)
      {
      super(cause);
      }

   public VmlException(String message, Throwable cause)
      {
      super(message, cause);
      }

   }
