/*
 * Posts e-mail and password as a form to the login endpoint and builds a User from the JSON
 * answer. Any status other than 200 counts as a refusal and yields null. Network failures surface
 * as IOException, and a missing key in the answer surfaces as JSONException.
 */
package com.vellelia.android.rombird.service;

import com.vellelia.android.rombird.user.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in at the web API.
 */
public class UserService {
	private static final String LOGIN_URL = "http://api.birdatlas.example/post/login/";

	/**
	 * Returns the signed-in user, or null when the API refuses the e-mail and password.
	 */
	public static User userSignIn(String email, String password) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
		try {
			// Turning on output makes HttpURLConnection send a POST with the body written below.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			// Both values are URL-encoded, so an "@" becomes "%40" and a space becomes "+", and an
			// "&" in a password cannot split the form.
			out.write(("email=" + URLEncoder.encode(email, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Asking for the response code sends the request; a refused login is told apart only
			// by status, and its body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The "\A" delimiter makes Scanner return the whole stream as one token; an empty body
			// makes next throw NoSuchElementException.
			JSONObject u = new JSONObject(
					new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			return new User(u.getString("id"), u.getString("first_name"),
					u.getString("last_name"), u.getString("session_token"));
		} finally {
			// Runs on every path, including the null return and any exception.
			connection.disconnect();
		}
	}
}
