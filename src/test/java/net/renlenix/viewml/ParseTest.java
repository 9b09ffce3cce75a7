/*
 * Tests the core parse path. Element classes come from @VElement, and constructors take the parent
 * element or the running parser. Setters and @VAttribute methods receive converted attribute
 * values, "*" catches the rest, and @VCharacters receives the text. @VChild methods make children,
 * and @VEnd methods are called with no argument at the end and with each finished child. Input can
 * be markup text, a file path, a resource name or a Reader under a given parent. Also covered are
 * "$$_" references, unknown elements and failures reported as VmlException.
 */
package net.renlenix.viewml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VCharacters;
import net.renlenix.viewml.annotations.VChild;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.internal.Referencer;

public class ParseTest
{
	public enum Color { RED, BLUE }

	@VElement("p-window")
	public static class Window
	{
		public List<Object> children = new LinkedList<>();
		public VmlParser manager;
		public String title;
		public boolean ended;

		/**
		 * Takes a VmlParser, so assertWindow expects the very parser that ran.
		 */
		public void setManager(VmlParser parser)
		{
			manager = parser;
		}

		@VAttribute("title")
		private void title(String value)
		{
			title = value;
		}

		@VChild("p-menu")
		public Menu menu()
		{
			return new Menu(this);
		}

		@VEnd
		private void end()
		{
			ended = true;
		}

		@VEnd
		private void add(Object child)
		{
			children.add(child);
		}
	}

	@VElement("p-button")
	public static class Button
	{
		public Window window;
		public int width;
		public boolean enabled;
		public double weight;
		public Color color;
		public BigDecimal price;
		public String text;
		public Map<String, String> others = new HashMap<>();

		public Button(Window parent)
		{
			window = parent;
		}

		public void setWidth(int value)
		{
			width = value;
		}

		public void setEnabled(boolean value)
		{
			enabled = value;
		}

		public void setWeight(double value)
		{
			weight = value;
		}

		public void setColor(Color value)
		{
			color = value;
		}

		public void setPrice(BigDecimal value)
		{
			price = value;
		}

		/**
		 * Gets only the attributes no setter takes, so tooltip is the one entry.
		 */
		@VAttribute("*")
		private void other(String name, String value)
		{
			others.put(name, value);
		}

		@VCharacters
		private void text(String value)
		{
			text = value;
		}
	}

	@VElement("p-label")
	public static class Label
	{
		public VmlParser parser;

		/**
		 * Given the running parser instead of a parent.
		 */
		public Label(VmlParser vmlParser)
		{
			parser = vmlParser;
		}
	}

	@VElement("p-box")
	public static class Box
	{
	}

	@VElement("p-broken")
	public static class Broken
	{
		@VEnd
		private void end()
		{
			throw new IllegalStateException("broken end");
		}

		@VEnd
		private void add(Box box)
		{
			throw new IllegalStateException("broken child");
		}
	}

	public static class Menu
	{
		public Window window;

		public Menu(Window parent)
		{
			window = parent;
		}
	}

	private static void assertWindow(Window window, VmlParser parser)
	{
		assertEquals("Main", window.title);
		assertSame(parser, window.manager);
		assertTrue(window.ended);
		// Children arrive in document order: button, label, box and menu.
		assertEquals(4, window.children.size());
		Button button = (Button) window.children.get(0);
		assertSame(window, button.window);
		assertEquals(120, button.width);
		assertTrue(button.enabled);
		assertEquals(0.5, button.weight);
		assertEquals(Color.BLUE, button.color);
		assertEquals(new BigDecimal("9.99"), button.price);
		assertEquals(Map.of("tooltip", "Save it"), button.others);
		assertEquals("Save", button.text);
		assertSame(parser, ((Label) window.children.get(1)).parser);
		assertTrue(window.children.get(2) instanceof Box);
		assertSame(window, ((Menu) window.children.get(3)).window);
	}

	@Test
	public void parsesTextFilesResourcesAndReaders(@TempDir Path dir) throws Exception
	{
		String text = new String(ParseTest.class.getResourceAsStream("/parse.vml").readAllBytes());
		Path file = Files.writeString(dir.resolve("window.vml"), text);

		// The same content as text, file path and resource name; a new parser each time, since
		// assertWindow checks which parser was handed out.
		for (String path : new String[] { text, file.toString(), "parse.vml" })
		{
			VmlParser parser = new VmlParser();
			assertWindow(parser.parse(path), parser);
		}

		Window root = new Window();
		// With a root object, the root is the button's parent and gets it through @VEnd, and parse
		// returns the button.
		Button button = new VmlParser().parse(root, new StringReader("<p-button width='5'/>"));
		assertEquals(5, button.width);
		assertSame(root, button.window);
		assertEquals(List.of(button), root.children);
		// The XML entity &amp; is decoded before the text reaches @VCharacters.
		assertEquals("Fish & chips", ((Button) new VmlParser().parse(root, new StringReader("<p-button>Fish &amp; chips</p-button>"))).text);

		// The encoding named in the prolog is used: é is one ISO-8859-1 byte and still reads back
		// as é.
		Path latin = Files.write(dir.resolve("latin.vml"),
				"<?xml version='1.0' encoding='ISO-8859-1'?><p-button>Caf\u00e9</p-button>".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("Caf\u00e9", ((Button) new VmlParser().parse(new Window(), latin.toString())).text);
	}

	@Test
	public void referencesNameElements() throws Exception
	{
		// "$$_Box" is replaced by the parent's reference, so the box is registered as p-mainBox.
		Window window = new VmlParser().parse("<p-window reference='p-main'><p-box reference='$$_Box'/></p-window>");
		assertSame(window, Referencer.getReference("p-main"));
		assertSame(window.children.get(0), Referencer.getReference("p-mainBox"));
	}

	@Test
	public void unhandledElementIsPassedOver() throws Exception
	{
		// Unknown elements are skipped but their content is not: the p-box nested in the second
		// p-boks still becomes the window's second child.
		Window window = new VmlParser().parse(
				"<p-window reference='p-outer'><p-boks/><p-box reference='$$_Box'/><p-boks><p-box/></p-boks></p-window>");
		assertEquals(2, window.children.size());
		assertSame(window.children.get(0), Referencer.getReference("p-outerBox"));
	}

	@Test
	public void errorsAreVmlExceptions()
	{
		VmlParser parser = new VmlParser();
		// Each case fails differently: an unclosed tag, "wide" for an int, a null source, and
		// @VEnd methods that throw at the end or on a child.
		assertThrows(VmlException.class, () -> parser.parse("<p-window><p-box></p-window>"));
		assertThrows(VmlException.class, () -> parser.parse("<p-window><p-button width='wide'/></p-window>"));
		assertThrows(VmlException.class, () -> parser.parse((String) null));
		assertThrows(VmlException.class, () -> parser.parse("<p-broken/>"));
		assertThrows(VmlException.class, () -> parser.parse(new Broken(), new StringReader("<p-box/>")));
	}
}
