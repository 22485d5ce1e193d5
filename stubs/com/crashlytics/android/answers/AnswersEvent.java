/*
 * Stand-in for an Answers event (Crashlytics, not served by any registry): its attributes in
 * the order they were put.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	private T put(String key, Object value) {
		attributes.put(key, value);
		return (T) this;
	}

	public T putMethod(String method) {
		return put("method", method);
	}

	public T putSuccess(boolean success) {
		return put("success", success);
	}

	public T putCustomAttribute(String key, Object value) {
		return put(key, value);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + attributes;
	}
}
