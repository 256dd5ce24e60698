package ixnolia;

import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Fakes of servlet interfaces for running the framework's classes in this JVM.
 */
public class Fakes {

	/**
	 * The interface answering each method by its name from answers, else with null, false or 0.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> returns = method.getReturnType();
			if (answers.containsKey(method.getName())) {
				return answers.get(method.getName());
			}
			if (returns == boolean.class) {
				return false;
			}
			// A proxy returning null for a primitive return type throws, so boolean, int and long
			// get false or zero.
			return returns == int.class ? (Object) 0 : returns == long.class ? (Object) 0L : null;
		});
	}
}
