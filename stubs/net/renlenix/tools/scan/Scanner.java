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

	/** One scan of the classpath, which does not change while the program runs, serves every call. */
	private static ScanResult result;

	private static synchronized ScanResult scan()
	{
		if (result == null)
		{
			result = new ClassGraph().enableClassInfo().enableMethodInfo().enableAnnotationInfo()
					.ignoreClassVisibility().ignoreMethodVisibility().scan();
		}
		return result;
	}

	/**
	 * Gets the names of the classes that carry the annotation.
	 *
	 * @param annotationClassName the annotation class name
	 * @return the class names
	 */
	public static List<String> getNamesOfClassesWithAnnotation(String annotationClassName)
	{
		return scan().getClassesWithAnnotation(annotationClassName).getNames();
	}

	/**
	 * Gets the names of the classes that have a method carrying the annotation.
	 *
	 * @param annotationClassName the annotation class name
	 * @return the class names
	 */
	public static List<String> getNamesOfClassesWithMethodAnnotation(String annotationClassName)
	{
		return scan().getClassesWithMethodAnnotation(annotationClassName).getNames();
	}
}
