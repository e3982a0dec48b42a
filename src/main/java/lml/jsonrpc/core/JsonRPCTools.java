package lml.jsonrpc.core;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

public class JsonRPCTools {
	
	/**
	 * The method declared in clazz with that name whose parameters take values of paramsTypes:
	 * a wrapper fits its primitive and a subclass its superclass.
	 */
	public static Method getMethod(final Class clazz, final String name, final List<Class> paramsTypes) throws NoSuchMethodException {
		// Only methods declared in clazz itself count, not inherited ones; if several fit, the
		// first in getDeclaredMethods order wins, and that order is unspecified.
		for (final Method method : clazz.getDeclaredMethods()) {
			final Class[] types = method.getParameterTypes();
			boolean fits = method.getName().equals(name) && types.length == paramsTypes.size();
			for (int index = 0; fits && index < types.length; index++) {
				// a primitive type is boxed through a one-element array of it
				final Class type = types[index].isPrimitive() ? Array.get(Array.newInstance(types[index], 1), 0).getClass() : types[index];
				// A wanted type matches any parameter type it can be assigned to.
				fits = type.isAssignableFrom(paramsTypes.get(index));
			}
			if (fits) {
				return method;
			}
		}
		// The message lists the wanted types, e.g. "...Calc.add[class java.lang.Integer, class
		// java.lang.Integer]".
		throw new NoSuchMethodException(clazz.getName() + "." + name + paramsTypes);
	}
}
