package lml.jsonrpc.core.adpater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** writes an entity's fields with a "className" property, so that the receiver can rebuild it */
public class EntityAdapter implements JsonSerializer<Object> {
	
	/** Gson for the entity's own fields; the context would call this adapter again */
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Long.class, new LongAdapter())
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			.create();
	
	/**
	 * Dates are written as local time with no zone. An entity that does not serialize to a JSON
	 * object makes getAsJsonObject throw IllegalStateException.
	 */
	public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject json = this.gson.toJsonTree(src).getAsJsonObject();
		// Added after the fields, so it comes last; a field named className would be replaced.
		json.addProperty("className", src.getClass().getName());
		return json;
	}
}
