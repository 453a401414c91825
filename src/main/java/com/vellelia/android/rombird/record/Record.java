/*
 * Holds one observation's id, date, common and Latin species names, observer and location. Its
 * fields are filled either through the six-argument constructor or through the setters after the
 * empty one.
 */
package com.vellelia.android.rombird.record;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One observation as the record list shows it. RecordDetails adds the detail-view fields.
 */
public class Record {
	/**
	 * Leaves every field unset; the setters must fill the date before getDataString is called.
	 */
	public Record(){
	}
	public Record(int id, Date date, String species, String species_lat, String observer, String location){
		this.id=id;
		this.date=date;
		this.species=species;
		this.species_lat=species_lat;
		this.observer=observer;
		this.location=location;
	}

	private int id;
	private Date date;
	private String species;
	private String species_lat;
	private String observer;
	private String location;

	/**
	 * The date as the app shows and sends it, for example "05.06.2026".
	 */
	public String getDataString() {
		// The pattern gives a two-digit day and month and a four-digit year, in the device's time
		// zone. A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe, across threads. A null date makes format throw.
		return new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getSpecies() {
		return species;
	}
	public void setSpecies(String species) {
		this.species = species;
	}
	public String getSpecies_lat() {
		return species_lat;
	}
	public void setSpecies_lat(String species_lat) {
		this.species_lat = species_lat;
	}
	public String getObserver() {
		return observer;
	}
	public void setObserver(String observer) {
		this.observer = observer;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
