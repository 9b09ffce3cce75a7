/*
 * Stand-in for the maker's tools library, which cannot be had here:
 * finds annotated classes on the classpath, handing the scan on to ClassGraph.
 */
package net.renlenix.tools.scan;

import java.util.List;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

public final class Scanner
{
	private Scanner()
	{
	}

	private static ScanResult scan()
	{
		return new ClassGraph().enableClassInfo().enableMethodInfo().enableAnnotationInfo()
				.ignoreClassVisibility().ignoreMethodVisibility().scan();
	}

	/**
	 * Gets the names of the classes that carry the annotation.
	 *
	 * @param annotationClassName the annotation class name
	 * @return the class names
	 */
	public static List<String> getNamesOfClassesWithAnnotation(String annotationClassName)
	{
		try (ScanResult result = scan())
		{
			return result.getClassesWithAnnotation(annotationClassName).getNames();
		}
	}

	/**
	 * Gets the names of the classes that have a method carrying the annotation.
	 *
	 * @param annotationClassName the annotation class name
	 * @return the class names
	 */
	public static List<String> getNamesOfClassesWithMethodAnnotation(String annotationClassName)
	{
		try (ScanResult result = scan())
		{
			return result.getClassesWithMethodAnnotation(annotationClassName).getNames();
		}
	}
}
