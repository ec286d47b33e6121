package com.atlassian.upm.api.util;

/* Stand-in for the Confluence host (not the real product): a value that may be absent. */
public class Option<T> {
	protected T value;

	protected Option(T value) {
		this.value = value;
	}

	public static <T> Option<T> none() {
		return new Option<T>(null);
	}

	public static <T> Option<T> some(T value) {
		return new Option<T>(value);
	}

	public T get() {
		return value;
	}

	public boolean isDefined() {
		return value != null;
	}
}
