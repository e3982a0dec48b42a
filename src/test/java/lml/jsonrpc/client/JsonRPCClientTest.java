/*
 * Tests a typed JsonRPCClient subclass against an in-memory transporter, with no server involved.
 * Each test builds a new CalcClient around a lambda that stores the outgoing JSON in the request
 * field and returns a Response of a chosen type and value. The test then checks the typed value
 * the client returned, the JSON text it sent, or both. The request field is written only by the
 * transporter, so it is read after the call it belongs to. The cases cover the request shape,
 * Longs as digit strings, entity and polymorphic answers, lists and errors.
 */
package lml.jsonrpc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lml.jsonrpc.core.Response;
import lml.jsonrpc.core.ResponseType;
import lml.jsonrpc.core.transport.Transporter;

import org.junit.Test;

public class JsonRPCClientTest {
	
	/** the remote interface the client calls */
	interface Calc {
	}
	
	static class Note {
		Long id;
		String text;
		Date date;
	}
	
	abstract static class Shape {
	}
	
	static class Circle extends Shape {
		double radius;
	}
	
	static class CalcClient extends JsonRPCClient<Calc> {
		
		CalcClient(final Transporter transporter) {
			this.setTransporter(transporter);
			// The factory picks the subtype from the "type" property, and registerSubtype with no
			// label uses the simple name "Circle".
			this.addPolymorphicAdapter(RuntimeTypeAdapterFactory.of(Shape.class, "type").registerSubtype(Circle.class));
			// Shape first: it refuses an object without "type", which then falls to Note
			this.addEntityClass(Shape.class);
			this.addEntityClass(Note.class);
			// Registered so that an answer carrying a "className" but no "type" can still come
			// back as a Circle, as the third find expects.
			this.addEntityClass(Circle.class);
		}
		
		Integer add(final int a, final int b) throws Exception {
			// Arguments go as name/value pairs; the expected request lists them in the same order,
			// as {"name","value"} objects.
			return this.getInt("a", a, "b", b);
		}
		
		String echo(final String text) throws Exception {
			return this.getString("text", text);
		}
		
		/**
		 * The value "1" is a String while the int parameter needs an int, so the test expects
		 * NoSuchMethodException.
		 */
		Integer wrong(final int a) throws Exception {
			return this.getInt("a", "1");
		}
		
		Double ratio() throws Exception {
			// The test expects a Double here, read from the answer "0.5".
			return this.getFloat();
		}
		
		Boolean ok() throws Exception {
			return this.getBoolean();
		}
		
		Object find(final Long id) throws Exception {
			return this.getObject("id", id);
		}
		
		List all() throws Exception {
			return this.getList();
		}
		
		void clear() throws Exception {
			// With no pairs, the expected request carries "params":[].
			this.execute();
		}
		
		void save(final Note note, final Long revision) throws Exception {
			this.execute("note", note, "revision", revision);
		}
	}
	
	/** the last request sent */
	private String request;
	
	/** a transporter that records the request and answers with that type and value */
	private Transporter answer(final ResponseType type, final String value) {
		// Each call overwrites request, so a test sees only the latest request.
		return json -> {
			this.request = json;
			final Response response = new Response();
			response.setType(type);
			response.setValue(value);
			return response;
		};
	}
	
	private static Date date(final String text) throws Exception {
		// Uses the same pattern as EntityAdapter's date format, in the default time zone, so Dates
		// compare equal after a round trip.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text);
	}
	
	@Test
	public void typedCallSendsClassMethodAndParamsAndReadsTheAnswer() throws Exception {
		assertEquals(Integer.valueOf(3), new CalcClient(this.answer(ResponseType.RESULT, "3")).add(1, 2));
		// The className sent is the name of the type argument Calc, not of CalcClient.
		assertEquals("{\"className\":\"lml.jsonrpc.client.JsonRPCClientTest$Calc\",\"method\":\"add\","
				+ "\"params\":[{\"name\":\"a\",\"value\":1},{\"name\":\"b\",\"value\":2}]}", this.request);
		assertEquals("hi", new CalcClient(this.answer(ResponseType.RESULT, "\"hi\"")).echo("hi"));
		assertEquals(Double.valueOf(0.5), new CalcClient(this.answer(ResponseType.RESULT, "0.5")).ratio());
		assertEquals(Boolean.TRUE, new CalcClient(this.answer(ResponseType.RESULT, "true")).ok());
	}
	
	@Test
	public void entityAnswerIsTheFirstRegisteredClassThatReadsIt() throws Exception {
		// The id's 17 digits exceed 2^53, so this checks that no digit is lost when the answer is
		// read.
		final Note note = (Note)new CalcClient(this.answer(ResponseType.RESULT,
				"{\"id\":\"12345678901234567\",\"text\":\"hi\",\"date\":\"2026-12-12T09:10:11\"}")).find(1L);
		assertEquals(Long.valueOf(12345678901234567L), note.id);
		assertEquals("hi", note.text);
		assertEquals(date("2026-12-12T09:10:11"), note.date);
		final Object circle = new CalcClient(this.answer(ResponseType.RESULT, "{\"type\":\"Circle\",\"radius\":2.5}")).find(1L);
		assertEquals(2.5, ((Circle)circle).radius, 0);
		assertEquals(2, ((Circle)new CalcClient(this.answer(ResponseType.RESULT, "{\"radius\":2,\"className\":\"" + Circle.class.getName() + "\"}")).find(1L)).radius, 0);
	}
	
	@Test
	public void listAnswerMapsObjectsAndKeepsOtherElements() throws Exception {
		// The first element has "type" and becomes a Circle; Shape refuses the second, so Note
		// reads it.
		final List shapes = new CalcClient(this.answer(ResponseType.RESULT,
				"[{\"type\":\"Circle\",\"radius\":2},{\"text\":\"a\"}]")).all();
		assertTrue(shapes.get(0) instanceof Circle);
		assertEquals("a", ((Note)shapes.get(1)).text);
		assertEquals(Arrays.asList("a", "b"), new CalcClient(this.answer(ResponseType.RESULT, "[\"a\",\"b\"]")).all());
	}
	
	@Test
	public void executeSendsTheCall() throws Exception {
		new CalcClient(this.answer(ResponseType.RESULT, "{\"text\":\"a\"}")).clear();
		assertEquals("{\"className\":\"lml.jsonrpc.client.JsonRPCClientTest$Calc\",\"method\":\"clear\",\"params\":[]}", this.request);
	}
	
	@Test
	public void requestWritesLongDigitsAndEntitiesWithClassNameAndDate() throws Exception {
		final Note note = new Note();
		note.id = 12345678901234567L;
		note.text = "hi";
		note.date = date("2026-12-12T09:10:11");
		new CalcClient(this.answer(ResponseType.RESULT, "null")).save(note, 12345678901234567L);
		// contains allows for other text around the params, and the request is the failure
		// message; the entity gains "className" after its own fields.
		assertTrue(this.request, this.request.contains("[{\"name\":\"note\",\"value\":{\"id\":\"12345678901234567\",\"text\":\"hi\","
				+ "\"date\":\"2026-12-12T09:10:11\",\"className\":\"lml.jsonrpc.client.JsonRPCClientTest$Note\"}},"
				+ "{\"name\":\"revision\",\"value\":\"12345678901234567\"}]"));
	}
	
	@Test
	public void errorsThrowTheirMessage() {
		// The ERROR response's value becomes the thrown exception's message.
		assertEquals("division by zero", assertThrows(Exception.class,
				() -> new CalcClient(this.answer(ResponseType.ERROR, "division by zero")).add(1, 0)).getMessage());
		assertThrows(NoSuchMethodException.class, () -> new CalcClient(this.answer(ResponseType.RESULT, "1")).wrong(1));
		// With a null transporter, the call is expected to fail with this message.
		assertEquals("transporter not set !", assertThrows(Exception.class, () -> new CalcClient(null).add(1, 0)).getMessage());
	}
}
