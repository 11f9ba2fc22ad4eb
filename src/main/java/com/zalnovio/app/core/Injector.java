/*
 * Process-wide registry that maps a type to one instance. bind replaces any earlier instance for
 * the same type, and inject returns null for an unbound type.
 */
package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

public final class Injector {

	private static final Injector sInstance = new Injector();

	private final Map<Class<?>, Object> mBindings = new HashMap<Class<?>, Object>();

	public static Injector getInstance() {
		return sInstance;
	}

	public <T> void bind(Class<T> type, T instance) {
		mBindings.put(type, instance);
	}

	public <T> T inject(Class<T> type) {
		return type.cast(mBindings.get(type));
	}
}
