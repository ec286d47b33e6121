package com.atlassian.confluence.json.parser;

/* Stand-in for the Confluence host (not the real product): a JSON object, handed on to org.json. */
public class JSONObject {
	protected org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	static Object unwrap(Object value) {
		return value instanceof JSONObject ? ((JSONObject) value).json
				: value instanceof JSONArray ? ((JSONArray) value).json : value;
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return json.getBoolean(key);
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return json.getLong(key);
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	/** Any value, as a string. */
	public String getString(String key) throws JSONException {
		try {
			return json.get(key).toString();
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, unwrap(value));
			return this;
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	public String toString() {
		return json.toString();
	}
}
