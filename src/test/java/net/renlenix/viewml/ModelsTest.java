/*
 * Tests models and property wiring. @VModel classes name sets of Property fields, and @VAttribute
 * gives a field another name. A model element wraps a template in a ModelHandler that can hold
 * extra properties. @Vml fields of elements and of @Injectable classes receive referenced objects.
 * bind links two properties in one direction or both, listen runs an action on each change, and if
 * skips its content when a model property is false. The static properties are shared by all tests
 * in the run.
 */
package net.renlenix.viewml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.renlenix.liteprops.Property;
import net.renlenix.viewml.annotations.Injectable;
import net.renlenix.viewml.annotations.VAttribute;
import net.renlenix.viewml.annotations.VElement;
import net.renlenix.viewml.annotations.VModel;
import net.renlenix.viewml.annotations.Vml;
import net.renlenix.viewml.handlers.ModelHandler;
import net.renlenix.viewml.internal.ModelsLoader;
import net.renlenix.viewml.internal.Referencer;

public class ModelsTest
{
	@VModel("m-person")
	public static class Person
	{
		public Property<Integer> age = new Property<>();
		/**
		 * Reached from markup as m-person::fullName, not by its field name.
		 */
		@VAttribute("fullName")
		public static Property<String> nameProperty = new Property<>();
		public static Property<Boolean> shown = new Property<>();
		public static Property<Boolean> hidden = new Property<>();
	}

	@VModel("m-card")
	public static class Card
	{
		@VAttribute("title")
		public static Property<String> heading = new Property<>();
		public static Property<String> subtitle = new Property<>();
	}

	/**
	 * Holder is not an element, yet its static field is filled from the reference m-person-model.
	 */
	@Injectable
	public static class Holder
	{
		@Vml("m-person-model")
		public static Person person;
	}

	@VElement("m-form")
	public static class Form
	{
		@Vml("m-first")
		public Field first;
	}

	@VElement("m-field")
	public static class Field
	{
		public Property<String> text = new Property<>();
	}

	public interface Titled
	{
		/**
		 * An interface field is static, so every TitledField shares this one property.
		 */
		Property<String> title = new Property<>();
	}

	@VElement("m-titled")
	public static class TitledField implements Titled
	{
	}

	@VElement("m-recorder")
	public static class Recorder
	{
		public List<Object> values = new LinkedList<>();

		/**
		 * Named to match the oldValue and newValue arguments in the listen actions.
		 */
		public void record(Object oldValue, Object newValue)
		{
			values.add(oldValue);
			values.add(newValue);
		}
	}

	@Test
	public void injectsInstanceAndStaticFields() throws Exception
	{
		Form form = new VmlParser().parse("<m-form><m-field reference='m-first'/>"
				+ "<model template='m-person' reference='m-person-model'/></m-form>");
		assertSame(Referencer.getReference("m-first"), form.first);
		assertSame(((ModelHandler) Referencer.getReference("m-person-model")).getTemplate(), Holder.person);
	}

	@Test
	public void modelsHoldProperties() throws Exception
	{
		// The instantiate instruction registers a new Person as m-bob. With a class, "7" becomes
		// the Integer 7; without one, "Bo" stays a String.
		ModelHandler model = new VmlParser().parse("<?instantiate m-person as m-bob?><model template='m-person'>"
				+ "<property name='score' class='java.lang.Integer' value='7'/><property name='nick' value='Bo'/></model>");
		assertEquals(7, model.getPropertyValue("score"));
		assertEquals("Bo", model.getPropertyValue("nick"));
		model.setProperty("score", 8);
		// age is not an added property, so the value goes to the template's own age field.
		model.setProperty("age", 30);
		assertEquals(8, model.getProperty("score").get());
		assertEquals(30, ((Person) model.getTemplate()).age.get());
		assertTrue(Referencer.getReference("m-bob") instanceof Person);
	}

	@Test
	public void bindsInEachDirection() throws Exception
	{
		new VmlParser().parse("<m-form>"
				+ "<m-field reference='m-to'/><m-field reference='m-from'/><m-field reference='m-both'/>"
				+ "<m-field reference='m-to-source'><bind sourceProperty='text' targetObject='m-to' targetProperty='text' direction='To'/></m-field>"
				+ "<m-field reference='m-from-source'><bind sourceProperty='text' targetObject='m-from' targetProperty='text' direction='From'/></m-field>"
				+ "<m-field reference='m-both-source'><bind sourceProperty='text' targetObject='m-both' targetProperty='text' direction='Both'/></m-field>"
				+ "</m-form>");
		// With To, a change of the target does not reach the source, which keeps "to".
		text("m-to-source").set("to");
		text("m-to").set("back");
		assertEquals("back", text("m-to").get());
		assertEquals("to", text("m-to-source").get());
		// With From, a change of the target reaches the source.
		text("m-from").set("from");
		assertEquals("from", text("m-from-source").get());
		// With Both, a change on either side reaches the other.
		text("m-both-source").set("one");
		assertEquals("one", text("m-both").get());
		text("m-both").set("two");
		assertEquals("two", text("m-both-source").get());
	}

	private static Property<String> text(String reference) throws VmlException
	{
		return ((Field) Referencer.getReference(reference)).text;
	}

	@Test
	public void listenRunsItsActionOnChange() throws Exception
	{
		new VmlParser().parse("<m-form><m-recorder reference='m-rec'/><m-field reference='m-listened'>"
				+ "<listen property='text' action='m-rec.record(oldValue, newValue)'/></m-field>"
				+ "<m-titled><listen property='title' action='m-rec.record(oldValue, newValue)'/></m-titled></m-form>");
		text("m-listened").set("new");
		Titled.title.set("top");
		// Each property starts at null, so every change records null and then the new value. title
		// is found through the interface that TitledField implements.
		assertEquals(Arrays.asList(null, "new", null, "top"), ((Recorder) Referencer.getReference("m-rec")).values);
	}

	@Test
	public void listenFailsOnUnknownSourceOrPropertyAndNeedsNoAction() throws Exception
	{
		VmlParser parser = new VmlParser();
		// An unknown source reference, element property or model property each fail while parsing.
		assertThrows(VmlException.class, () -> parser.parse("<m-form><m-field><listen source='m-nobody' property='text' action='a'/></m-field></m-form>"));
		assertThrows(VmlException.class, () -> parser.parse("<m-form><m-field><listen property='nothing' action='a'/></m-field></m-form>"));
		assertThrows(VmlException.class, () -> parser.parse("<m-form><listen property='m-card::nothing' action='a'/></m-form>"));
		// listen without an action parses, and a later change does not throw.
		parser.parse("<m-form><listen property='m-card::subtitle'/></m-form>");
		Card.subtitle.set("no action");
	}

	@Test
	public void modelPropertyAliasesAreFound() throws Exception
	{
		new VmlParser().parse("<m-form><m-recorder reference='m-alias-rec'/>"
				+ "<listen property='m-person::fullName' action='m-alias-rec.record(oldValue, newValue)'/>"
				+ "<bind sourceClass='m-person' sourceProperty='fullName' targetProperty='m-card::title' direction='From'/></m-form>");
		// title is Card's name for heading, and the From binding carries the change into Person's
		// fullName, where the listen records it.
		Card.heading.set("Ann");
		assertEquals("Ann", Person.nameProperty.get());
		assertEquals(Arrays.asList(null, "Ann"), ((Recorder) Referencer.getReference("m-alias-rec")).values);
		assertEquals("heading", ModelsLoader.getModelAttributeField("m-card::title"));
	}

	@Test
	public void ifSkipsContentWhenFalse() throws Exception
	{
		// Set before parsing because if reads the property while the document is parsed.
		Person.shown.set(true);
		Person.hidden.set(false);
		new VmlParser().parse("<m-form><if property='m-person::hidden'><m-field reference='m-skipped'/></if>"
				+ "<if property='m-person::shown'><m-field reference='m-kept'/></if></m-form>");
		// The skipped content is never built, so its reference stays unset and the lookup gives
		// null.
		assertNull(Referencer.getReference("m-skipped"));
		assertNotNull(Referencer.getReference("m-kept"));
	}
}
