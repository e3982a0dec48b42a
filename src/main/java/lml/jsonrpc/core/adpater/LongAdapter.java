package lml.jsonrpc.core.adpater;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** writes a Long as a string of its digits, so that no digit is lost to a double; reads a string or a number */
public class LongAdapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
	
	public JsonElement serialize(final Long src, final Type typeOfSrc, final JsonSerializationContext context) {
		// E.g. 12345678901234567 is written as "12345678901234567".
		return new JsonPrimitive(src.toString());
	}
	
	public Long deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		// Reads "12345678901234567" and 12345678901234567 alike; a non-numeric string throws
		// NumberFormatException.
		return json.getAsLong();
	}
}
