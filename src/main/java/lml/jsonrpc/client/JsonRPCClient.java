package lml.jsonrpc.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import lml.jsonrpc.core.JsonRPCTools;
import lml.jsonrpc.core.MessageJSONRPC;
import lml.jsonrpc.core.Parameters;
import lml.jsonrpc.core.Response;
import lml.jsonrpc.core.ResponseType;
import lml.jsonrpc.core.adpater.EntityAdapter;
import lml.jsonrpc.core.adpater.LongAdapter;
import lml.jsonrpc.core.transport.Transporter;

public class JsonRPCClient<T> {
	
	// Entitys classes de request
	private final List<Class> entitys = new ArrayList<Class>();
	
	// JsonRPC parameters
	private List<Parameters> parameters;
	
	// JsonRPC call
	private MessageJSONRPC msg;
	
	/** class name of the generic type argument of the extending client */
	private final String currentClassName;
	
	/** the transporter used to send request */
	private Transporter transporter = null;
	
	/** the return class, must be set before a call */
	private Class returnClass = Object.class;
	
	/** Gson object for de/serialization */
	private Gson gson;
	
	private final List<RuntimeTypeAdapterFactory> adapters = new ArrayList<RuntimeTypeAdapterFactory>();
	
	protected JsonRPCClient() {
		final ParameterizedType pt = (ParameterizedType)getClass().getGenericSuperclass();
		// Only works when the subclass directly extends JsonRPCClient with a concrete type
		// argument; toString gives "class a.b.C" or "interface a.b.C", and the part after the
		// space is the class name sent in each message.
		this.currentClassName = pt.getActualTypeArguments()[0].toString().split("\\s")[1];
	}
	
	protected void setReturnClass(final Class returnClass) {
		this.returnClass = returnClass;
	}
	
	protected void setTransporter(final Transporter transporter) {
		this.transporter = transporter;
	}
	
	protected void addEntityClass(final Class clazz) {
		this.entitys.add(clazz);
	}
	
	protected void addPolymorphicAdapter(final RuntimeTypeAdapterFactory adapter) {
		this.adapters.add(adapter);
	}
	
	protected Integer getInt(final Object... params) throws Exception {
		// Plain Gson parsing to Object turns every JSON number into Double, hence the cast;
		// intValue truncates and an out-of-range value saturates.
		final Double d = (Double)this.executeCommand(params);
		return d.intValue();
	}
	
	protected Double getFloat(final Object... params) throws Exception {
		return (Double)this.executeCommand(params);
	}
	
	protected String getString(final Object... params) throws Exception {
		return (String)this.executeCommand(params);
	}
	
	protected Object getObject(final Object... params) throws Exception {
		return this.executeCommand(params);
	}
	
	protected Boolean getBoolean(final Object... params) throws Exception {
		return (Boolean)this.executeCommand(params);
	}
	
	public List getList(final Object... params) throws Exception {
		return (List)this.executeCommand(params);
	}
	
	public void execute(final Object... params) throws Exception {
		this.executeCommand(params);
	}
	
	private Object executeCommand(final Object[] params) throws Exception {
		if (this.transporter == null) {
			throw new Exception("transporter not set !");
		}
		if (this.returnClass == null) {
			throw new Exception("returnClass not set !");
		}
		
		// on extrait les infos et on cree le message JSONRPC
		this.extract(params);

		// on serialize le message
		final String str = this.createJSONRequest();
		
		// l'appel est executé
		final Response rep = this.transporter.execute(str);
		
		// si c'est une exception on renvoie l'exception
		if (rep.getType() == ResponseType.ERROR) {
			// The response value is assumed non-null for an error.
			throw new Exception(rep.getValue().toString());
		}
		
		// sinon on desérialize et on renvoie le objet
		Object o = rep.getValue();
		if (rep.getValue() instanceof String) {
			// A String value is parsed as JSON first, so a plain string result must itself be
			// valid JSON text.
			o = this.gson.fromJson((String)rep.getValue(), Object.class);
		}
		// A JSON object parses to LinkedTreeMap and is re-serialized so it can be mapped onto a
		// registered entity class.
		if (o instanceof LinkedTreeMap) {
			o = this.getEntityFromJson(this.gson.toJson(o));
		}
		if (o instanceof List) {
			final List lst = (List)o;
			int index = 0;
			for (Object obj: lst) {
				// Each JSON object element is replaced in place by its entity (null when it matches
				// no entity class); other elements are kept as parsed.
				if (obj instanceof LinkedTreeMap) {
					obj = this.getEntityFromJson(this.gson.toJson(obj));
				}
				lst.set(index++, obj);
			}
		}
		return o;
		
	}
	
	private Object getEntityFromJson(final String json) {
		Object o = null;
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());
		gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		if (!this.adapters.isEmpty()) {
			for (final RuntimeTypeAdapterFactory adapter : this.adapters) {
				gsonBuilder.registerTypeAdapterFactory(adapter);
			}
		}
		// This replaces the Gson built for the request, so the field always holds the most recent
		// builder.
		this.gson = gsonBuilder.create();

		// try each registered entity class until one deserializes the json
		int index = 0;
		// Entity classes are tried in registration order and the first one whose deserialization
		// returns non-null wins, so register more specific classes first; exceptions are
		// swallowed, and null is returned if none match or none are registered.
		// An object with a "className", as EntityAdapter writes it, is read only by classes that take it.
		final JsonElement className = JsonParser.parseString(json).getAsJsonObject().get("className");
		while (o == null && index < this.entitys.size()) {
			try {
				final Class c = this.entitys.get(index++);
				o = className == null || c.isAssignableFrom(Class.forName(className.getAsString())) ? this.gson.fromJson(json, c) : null;
			} catch (Exception e) {
			}
		}
		return o;
	}
	
	private String createJSONRequest() {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());
		if (!this.entitys.isEmpty()) {
			final EntityAdapter entityAdapter = new EntityAdapter();
			for (final Class clazz : this.entitys) {
				gsonBuilder.registerTypeAdapter(clazz, entityAdapter);
			}
		}
		this.gson = gsonBuilder
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();
		
		return this.gson.toJson(this.msg);
	}

	private Class extract(final Object... params) throws Exception {
		// on construit au passage la liste des parametres
		final List<String> paramsNames = new ArrayList<String>();
		final List<Object> paramsValues = new ArrayList<Object>();
		boolean name = true;
		// Params alternate name, value, name, value; an odd count leaves a name without a value
		// and paramsValues.get fails below, and a non-String in a name position throws
		// ClassCastException.
		for (final Object o: params) {
			if (name) {
				paramsNames.add((String)o);
			} else {
				paramsValues.add(o);
			}
			name = !name;
		}
		
		// on recupere le nom de la methode qui a appelé le processor
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Index 4 assumes a fixed call depth: getStackTrace, extract, executeCommand, the
		// getXxx/execute helper, then the subclass method whose name becomes the RPC method name.
		// Calling executeCommand through any other path, or adding a wrapper, shifts the frame and
		// sends the wrong name.
		final String methodName = ste[4].getMethodName();
		
		// construction du message
		this.msg = new MessageJSONRPC();
		this.msg.setClassName(this.currentClassName);
		this.msg.setMethod(methodName);

		// construction de la liste des types
		final List<Class> paramsTypes = new ArrayList<Class>();
		for (final Object o: paramsValues) {
			// A null value throws NullPointerException here, so every parameter value must be
			// non-null.
			paramsTypes.add(o.getClass());
		}
		
		// on recupere la méthode et son type de retour
		final String className = ste[4].getClassName();
		final Method method = JsonRPCTools.getMethod(Class.forName(className), methodName, paramsTypes);
		
		// ajout des parametres
		this.parameters = new ArrayList<Parameters>();
		for (int index = 0; index < paramsNames.size(); index++) {
			final Parameters param = new Parameters();
			param.setName(paramsNames.get(index));
			param.setValue(paramsValues.get(index));
			this.parameters.add(param);
		}
		this.msg.setParams(this.parameters);
		
		return method.getReturnType();
	}
}
