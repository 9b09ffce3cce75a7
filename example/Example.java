/*
 * Builds a window tree from a .vml source and prints it. Window and Button are bound to element
 * names by @VElement, and a button gets its parent window through its constructor. Setters take
 * attribute values, and the @VEnd method collects each finished button into its window. Demo
 * exposes a static action that a document can run as "demo::hello".
 */
import java.util.LinkedList;
import java.util.List;

import net.renlenix.viewml.VmlParser;
import net.renlenix.viewml.annotations.VAction;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VEnd;
import net.renlenix.viewml.annotations.VManager;

/**
 * Parses a .vml file and prints the tree it got.
 */
public class Example
{
	@VElement("window")
	public static class Window
	{
		private String title;
		private List<Button> buttons = new LinkedList<>();

		public void setTitle(String value)
		{
			title = value;
		}

		@VEnd
		private void add(Button button)
		{
			buttons.add(button);
		}

		@Override
		public String toString()
		{
			// A window without a title attribute prints as window "null", since title stays null.
			StringBuilder text = new StringBuilder("window \"" + title + "\"");
			for (Button button : buttons)
			{
				text.append("\n  ").append(button);
			}
			return text.toString();
		}
	}

	@VElement("button")
	public static class Button
	{
		private String label;

		/**
		 * The parser passes the enclosing window; this button does not keep it.
		 */
		public Button(Window window)
		{
		}

		public void setLabel(String value)
		{
			label = value;
		}

		@Override
		public String toString()
		{
			return "button \"" + label + "\"";
		}
	}

	@VManager("demo")
	public static class Demo
	{
		@VAction("hello")
		public static void hello()
		{
			System.out.println("action demo::hello ran");
		}
	}

	public static void main(String[] args) throws Exception
	{
		// The argument may be markup text, a file path or a resource name; with no argument the
		// relative default path is parsed.
		Window window = new VmlParser().parse(args.length > 0 ? args[0] : "example/window.vml");
		System.out.println(window);
	}
}
