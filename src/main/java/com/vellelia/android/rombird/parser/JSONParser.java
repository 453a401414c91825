package com.vellelia.android.rombird.parser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON answer of the web API. A failed request throws JSONException, like an unreadable
 * answer, so callers handle both in one place.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url) throws JSONException {
		return new JSONObject(get(url));
	}

	public JSONArray getJSONArrayFromUrl(String url) throws JSONException {
		return new JSONArray(get(url));
	}

	private String get(String url) throws JSONException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new JSONException("Could not read " + url + ": " + e);
		}
	}
}
