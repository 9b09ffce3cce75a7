package net.renlenix.viewml.handlers;

/**
 * A handler that exposes a component in place of itself.
 */
public interface TransparentHandler
   {
   /**
    * The object that stands in for the handler in the element tree. It may be null, e.g. for an
    * include that has not ended yet.
    */
   Object getComponent();
   }
