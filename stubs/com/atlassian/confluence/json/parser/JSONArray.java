package com.atlassian.confluence.json.parser;

/* Stand-in for the Confluence host (not the real product): a JSON array, handed on to org.json. */
public class JSONArray {
	protected org.json.JSONArray json;

	public JSONArray() {
		json = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			json = new org.json.JSONArray(source);
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	/** Any value, as a string. */
	public String getString(int index) throws JSONException {
		try {
			return json.get(index).toString();
		} catch (RuntimeException ex) {
			throw new JSONException(ex);
		}
	}

	public int length() {
		return json.length();
	}

	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	public String toString() {
		return json.toString();
	}
}
