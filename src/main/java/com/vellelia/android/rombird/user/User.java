/*
 * Holds the four values the login answer supplies, which LoginActivity copies into preferences.
 * They are fixed at construction and have no setters.
 */
package com.vellelia.android.rombird.user;

/**
 * A signed-in user with the session token the web API gave.
 */
public class User {
	private String id;
	private String firstName;
	private String lastName;
	/**
	 * Kept alongside the id so later requests can identify the session.
	 */
	private String sessionToken;

	public User(String id, String firstName, String lastName, String sessionToken){
		this.id=id;
		this.firstName=firstName;
		this.lastName=lastName;
		this.sessionToken=sessionToken;
	}

	public String getId() {
		return id;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getSessionToken() {
		return sessionToken;
	}
}
