/*
 * Tests the built-in elements. reference stores a value, its text or another reference under a new
 * name, and include parses a resource into the enclosing holder. class makes an instance of a
 * named class, sets its attributes and fills the @Vml field whose name matches its reference.
 * Processing instructions load resource bundles that translate attribute values. Holder collects
 * each finished Part through @VEnd, and a Part gets its holder through its constructor.
 */
package net.renlenix.viewml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.annotations.Vml;
import net.renlenix.viewml.internal.Referencer;

public class ElementsTest
{
	@VElement("e-holder")
	public static class Holder
	{
		public List<Part> parts = new LinkedList<>();
		/**
		 * Filled with the object registered under "e-thing", here the instance built by the class
		 * element.
		 */
		@Vml("e-thing")
		public Thing thing;

		@VEnd
		private void add(Part part)
		{
			parts.add(part);
		}
	}

	@VElement("e-part")
	public static class Part
	{
		public Holder holder;
		public String label;
		public String tip;

		/**
		 * Also given the outer holder when the part comes from an included resource.
		 */
		public Part(Holder parent)
		{
			holder = parent;
		}

		public void setLabel(String value)
		{
			label = value;
		}

		public void setTip(String value)
		{
			tip = value;
		}
	}

	public static class Thing
	{
		public int size;
		public String label;

		public void setSize(int value)
		{
			size = value;
		}

		public void setLabel(String value)
		{
			label = value;
		}
	}

	@Test
	public void referenceTakesValueTextOrCopy() throws Exception
	{
		Holder holder = new VmlParser().parse("<e-holder reference='e-copied'><reference name='e-value' value='Hello'/>"
				+ "<reference name='e-text'>Hello text</reference><reference name='e-copy' copy='e-copied'/></e-holder>");
		assertEquals("Hello", Referencer.getReference("e-value"));
		assertEquals("Hello text", Referencer.getReference("e-text"));
		// copy stores the very object under the new name, not a duplicate.
		assertSame(holder, Referencer.getReference("e-copy"));
	}

	@Test
	public void includeBuildsIntoItsHolder() throws Exception
	{
		// The included resource holds one part labelled "inner", and the reference on include
		// names that part.
		Holder holder = new VmlParser().parse("<e-holder><include resource='include-part.vml' reference='e-included'/></e-holder>");
		Part part = holder.parts.get(0);
		assertEquals("inner", part.label);
		assertSame(holder, part.holder);
		assertSame(part, Referencer.getReference("e-included"));
	}

	@Test
	public void classElementMakesAnInstance() throws Exception
	{
		Holder holder = new VmlParser().parse("<e-holder><class class='" + Thing.class.getName()
				+ "' size='3' label='x' reference='e-thing'/></e-holder>");
		assertEquals(3, holder.thing.size);
		assertEquals("x", holder.thing.label);
		assertSame(holder.thing, Referencer.getReference("e-thing"));
	}

	@Test
	public void bundlesTranslateStrings() throws Exception
	{
		// e.greeting comes from the priority bundle, while e.only still resolves from the added
		// one.
		Holder holder = new VmlParser().parse("<?addBundle bundles.low?><?setPriorityBundle bundles.high?>"
				+ "<e-holder><e-part label='e.greeting' tip='e.only'/></e-holder>");
		assertEquals("Hello from high", holder.parts.get(0).label);
		assertEquals("Only low", holder.parts.get(0).tip);
	}
}
