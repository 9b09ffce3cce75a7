/*
 * Stand-in for the maker's utils library, which cannot be had here:
 * an exception that reports itself on standard error when it is made.
 */
package net.renlenix.utils.exception;

public class LntException extends Exception
{
	public LntException(String message, Throwable cause)
	{
		super(message, cause);
		System.err.println(message + " : " + cause);
	}
}
