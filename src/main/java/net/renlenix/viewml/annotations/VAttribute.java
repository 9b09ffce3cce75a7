package net.renlenix.viewml.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Attribute manager interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
@Inherited
public @interface VAttribute
{
	/**
	 * Value.
	 *
	 * @return the string
	 */
	String value();
	
	/**
	 * Type class.
	 *
	 * @return the type class
	 */
	Class<?> type() default String.class;
}
