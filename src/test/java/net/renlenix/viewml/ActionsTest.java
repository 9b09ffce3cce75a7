/*
 * Tests how action strings are resolved and run. "manager::name" finds a static @VAction method of
 * a @VManager class, a bare name finds a @VAction method in any class, and "reference::name" runs
 * an annotated method on a referenced element. "reference.method(args)" calls a public method with
 * its arguments converted to the parameter types, and ";" joins several actions into one. Every
 * method appends to the shared calls list, which is emptied before each test, so each assertion
 * checks both which methods ran and their order.
 */
package net.renlenix.viewml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.renlenix.liteprops.Property;
import net.renlenix.viewml.annotations.VAction;
import net.renlenix.viewml.annotations.VChange;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VInstance;
import net.renlenix.viewml.annotations.VManager;
import net.renlenix.viewml.internal.ActionsLoader;
import net.renlenix.viewml.internal.ChangesLoader;
import net.renlenix.viewml.internal.InstancesLoader;
import net.renlenix.viewml.listeners.ActionListener;

public class ActionsTest
{
	/**
	 * Static so the static manager methods and the parser-made Button instances all record into
	 * one list.
	 */
	static List<String> calls = new LinkedList<>();

	@VManager("a-app")
	public static class App
	{
		@VAction("hello")
		public static void hello()
		{
			calls.add("hello");
		}

		@VAction("bye")
		public static void bye()
		{
			calls.add("bye");
		}

		@VChange("changed")
		public static void changed(Object value)
		{
			calls.add("changed " + value);
		}
	}

	public static class Plain
	{
		@VAction("a-plain")
		public static void plain()
		{
			calls.add("plain");
		}
	}

	/**
	 * Registered by name for InstancesLoader.instanciateClass, which must return a new Thing for
	 * "a-thing".
	 */
	@VInstance("a-thing")
	public static class Thing
	{
	}

	@VElement("a-button")
	public static class Button
	{
		public String label;
		/**
		 * A Property that VmlUtils.doListen finds by the field name "text".
		 */
		public Property<String> text = new Property<>();

		public void setLabel(String value)
		{
			label = value;
		}

		@VAction("click")
		public void click()
		{
			calls.add("click " + label);
		}

		/**
		 * Covers each conversion: in "greet(bob, 3, 0.5, true, a-go)" the last argument is a
		 * reference, so other is the button itself and other.label is "Go".
		 */
		public void greet(String name, int times, double ratio, boolean loud, Button other)
		{
			calls.add(name + " " + times + " " + ratio + " " + loud + " " + other.label);
		}

		/**
		 * Varargs: "list(a, 2)" gives rest [2], while the direct call with "a", "2", "3" gives [2,
		 * 3].
		 */
		public void list(String first, int... rest)
		{
			calls.add(first + " " + Arrays.toString(rest));
		}
	}

	@BeforeEach
	public void clear()
	{
		calls.clear();
	}

	@Test
	public void executesManagerPlainAndObjectActions() throws Exception
	{
		// Execute elements run while parsing, in document order; "a-ok::click" already sees the
		// label OK and the reference a-ok set on the enclosing button.
		new VmlParser().parse("<a-button label='OK' reference='a-ok'><execute action='a-app::hello'/>"
				+ "<execute action='a-plain'/><execute action='a-ok::click'/></a-button>");
		assertEquals(List.of("hello", "plain", "click OK"), calls);
	}

	@Test
	public void groupedActionRunsEach() throws Exception
	{
		new VmlParser().parse("<a-button reference='a-group'><execute action='a-app::hello;a-app::bye'/></a-button>");
		// The names who and n in the argument list are looked up in the map, so the call records
		// "ann [4]" after hello.
		ActionsLoader.getAction("a-app::hello;a-group.list(who, n)").invoke(Map.of("who", "ann", "n", 4));
		assertEquals(List.of("hello", "bye", "hello", "ann [4]"), calls);
	}

	@Test
	public void parameterizedActionsGetTypedArguments() throws Exception
	{
		new VmlParser().parse("<a-button label='Go' reference='a-go'>"
				+ "<execute action='a-go.greet(bob, 3, 0.5, true, a-go)'/><execute action='a-go.click()'/>"
				+ "<execute action='a-go.list(a, 2)'/></a-button>");
		// Builds the action by hand: the strings after the first are gathered into the int array.
		new VmlAction(new MethodInformation(new Button(), Button.class.getMethod("list", String.class, int[].class)),
				new String[] { "a", "2", "3" }).invoke();
		assertEquals(List.of("bob 3 0.5 true Go", "click Go", "a [2]", "a [2, 3]"), calls);
	}

	@Test
	public void listenersRunActions() throws Exception
	{
		// Runs the action whatever command the event carries.
		new ActionListener("a-app::hello").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "hello"));
		Button button = new Button();
		VmlUtils.doListen(new VmlParser(), button, "text", "a-app::bye");
		// Going from null to "changed" is a change, so the listener runs bye once.
		button.text.set("changed");
		assertEquals(List.of("hello", "bye"), calls);
	}

	@Test
	public void unknownActionsAreReported() throws Exception
	{
		assertThrows(VmlException.class, () -> ActionsLoader.getAction("a-app::nothing"));
		assertThrows(VmlException.class, () -> ActionsLoader.getAction("a-nobody.click()"));
		// A wrong argument count does not throw: click with one argument never runs, so calls
		// stays empty.
		new VmlAction(new MethodInformation(new Button(), Button.class.getMethod("click")), new String[] { "a" }).invoke();
		new VmlAction(new MethodInformation(new Button(), Button.class.getMethod("setLabel", String.class)),
				new String[] { "a", "b" }).invoke();
		assertEquals(List.of(), calls);
	}

	@Test
	public void changesAndInstancesAreFoundByName() throws Exception
	{
		// The change method gets only the new value, so it records "changed new".
		ChangesLoader.getChange("a-app::changed").changed("old", "new");
		assertEquals(List.of("changed new"), calls);
		assertTrue(InstancesLoader.instanciateClass("a-thing") instanceof Thing);
		// Without the manager prefix the change is not found; an unknown instance name fails with
		// InstantiationException, not VmlException.
		assertThrows(VmlException.class, () -> ChangesLoader.getChange("changed"));
		assertThrows(InstantiationException.class, () -> InstancesLoader.instanciateClass("a-nothing"));
	}
}
