/*
 * Data holder for one record's full details: it extends Record with upload, uploader, find, photo,
 * sex, age, description and place fields, plus a list of image URL strings. The full constructor
 * passes the six shared fields to Record and sets the rest through the matching setters.
 */
package com.vellelia.android.rombird.record;

import java.util.ArrayList;
import java.util.Date;

public class RecordDetails extends Record{
	/**
	 * Leaves every field added here null except images, which starts as an empty list.
	 */
	public RecordDetails(){	
	}
	public RecordDetails(int id, Date date, String species, String species_lat,String observer, String location,String date_incarcare, Integer nr_exemplar, String incarcator, Integer incarcator_id, 
			String gasit, String fotografiat, String genre, String varsta, String descriere, String location_judetul, String location_localitate,ArrayList<String> imagesUrls){
		// The first six arguments go to Record, so only the remaining ones are stored by this
		// class.
		super(id,date,species,species_lat,observer,location);	
		this.setDate_incarcare(date_incarcare);
		this.setNr_exemplar(nr_exemplar);
		this.setIncarcator(incarcator);
		this.setIncarcator_id(incarcator_id);
		this.setGasit(gasit);
		this.setFotografiat(fotografiat);
		this.setGenre(genre);
		this.setVarsta(varsta);
		this.setDescriere(descriere);
		this.setLocation_judetul(location_judetul);
		this.setLocation_localitate(location_localitate);	
		// The caller's list is stored as is, not copied, so later changes to it show here; passing
		// null replaces the default empty list with null.
		this.images = imagesUrls;
	}
	private Integer nr_exemplar;
	private String date_incarcare;
	private String incarcator;
	private Integer incarcator_id;
	private String gasit;
	private String fotografiat;
	private String genre;
	private String varsta;
	private String descriere;
	private String location_judetul;
	private String location_localitate;
	/**
	 * The empty default means an instance built with the no-argument constructor returns a
	 * non-null list from getImages.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	
	public Integer getNr_exemplar() {
		return nr_exemplar;
	}
	public void setNr_exemplar(Integer nr_exemplar) {
		this.nr_exemplar = nr_exemplar;
	}
	public String getDate_incarcare() {
		return date_incarcare;
	}
	public void setDate_incarcare(String date_incarcare) {
		this.date_incarcare = date_incarcare;
	}
	public String getIncarcator() {
		return incarcator;
	}
	public void setIncarcator(String incarcator) {
		this.incarcator = incarcator;
	}
	public Integer getIncarcator_id() {
		return incarcator_id;
	}
	public void setIncarcator_id(Integer incarcator_id) {
		this.incarcator_id = incarcator_id;
	}
	public String getGasit() {
		return gasit;
	}
	public void setGasit(String gasit) {
		this.gasit = gasit;
	}
	public String getFotografiat() {
		return fotografiat;
	}
	public void setFotografiat(String fotografiat) {
		this.fotografiat = fotografiat;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getVarsta() {
		return varsta;
	}
	public void setVarsta(String varsta) {
		this.varsta = varsta;
	}
	public String getDescriere() {
		return descriere;
	}
	public void setDescriere(String descriere) {
		this.descriere = descriere;
	}
	public String getLocation_judetul() {
		return location_judetul;
	}
	public void setLocation_judetul(String location_judetul) {
		this.location_judetul = location_judetul;
	}
	public String getLocation_localitate() {
		return location_localitate;
	}
	public void setLocation_localitate(String location_localitate) {
		this.location_localitate = location_localitate;
	}
	/**
	 * Returns the stored list itself, so adding to or removing from it changes this record's
	 * images.
	 */
	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	
}
