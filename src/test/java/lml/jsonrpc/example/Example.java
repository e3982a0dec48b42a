/*
 * Example client. Its transporter stands in for a JSON-RPC server, which is not in this project:
 * it answers in-process, with the value of the request's first parameter as the result's JSON text,
 * and with an ERROR response when the request has no parameter.
 */
package lml.jsonrpc.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lml.jsonrpc.client.JsonRPCClient;
import lml.jsonrpc.core.Response;
import lml.jsonrpc.core.ResponseType;

public class Example {
	
	/** the remote interface, which the client mirrors */
	public interface Notes {
		String echo(String text);
		Integer length(Integer length);
		Object save(Note note);
		List list(List notes);
		void clear(String what);
		String version();
	}
	
	public static class Note {
		Long id;
		String text;
		Date date;
		
		public String toString() {
			return "Note(" + this.id + ", " + this.text + ", " + this.date + ")";
		}
	}
	
	public static class NotesClient extends JsonRPCClient<Notes> {
		
		public NotesClient() {
			// Answers in-process, so no server is needed.
			this.setTransporter(Example::answer);
			this.addEntityClass(Note.class);
		}
		
		public String echo(final String text) throws Exception {
			return this.getString("text", text);
		}
		
		public Integer length(final Integer length) throws Exception {
			return this.getInt("length", length);
		}
		
		public Object save(final Note note) throws Exception {
			return this.getObject("note", note);
		}
		
		public List list(final List notes) throws Exception {
			return this.getList("notes", notes);
		}
		
		public void clear(final String what) throws Exception {
			this.execute("what", what);
		}
		
		public String version() throws Exception {
			return this.getString();
		}
	}
	
	/** the stand-in server */
	static Response answer(final String json) {
		// Requests always carry a params array, empty when the call has no arguments.
		final JsonArray params = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("params");
		final Response response = new Response();
		response.setType(params.isEmpty() ? ResponseType.ERROR : ResponseType.RESULT);
		// The value stays JSON text: "hi" stays quoted and a Note keeps its className, so the
		// client reads back the type it sent.
		response.setValue(params.isEmpty() ? "no parameter" : params.get(0).getAsJsonObject().get("value").toString());
		return response;
	}
	
	public static void main(final String[] args) throws Exception {
		final NotesClient client = new NotesClient();
		final List<Note> notes = new ArrayList<Note>();
		// With no arguments only list, clear and version run, list with an empty list.
		for (final String arg : args) {
			System.out.println("echo(" + arg + ") = " + client.echo(arg));
			System.out.println("length(" + arg.length() + ") = " + client.length(arg.length()));
			final Note note = new Note();
			// above 2^53, so a double would lose its last digit
			note.id = 9007199254740993L + notes.size();
			note.text = arg;
			note.date = new Date();
			notes.add(note);
			System.out.println("save(" + note + ") = " + client.save(note));
		}
		System.out.println("list(" + notes + ") = " + client.list(notes));
		client.clear("all");
		System.out.println("clear(all) done");
		try {
			client.version();
		} catch (final Exception e) {
			System.out.println("version() failed: " + e.getMessage());
		}
	}
}
