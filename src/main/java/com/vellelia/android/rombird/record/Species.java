/*
 * Species entry holding an id, a name and a Latin name.
 */
package com.vellelia.android.rombird.record;

public class Species {
	public Species(){
		
	}
	public Species(int id, String species, String species_lat){
		this.id=id;
		this.species=species;
		this.speciesLat=species_lat;
	}
	
	private int id;
	private String species;
	private String speciesLat;
	
	/**
	 * Gives the same text as toString; for example, species "Barn owl" and speciesLat "Tyto alba"
	 * give "Barn owl/Tyto alba", and a null part prints as "null".
	 */
	public String getSpinnerText(){
		return species + "/" +speciesLat;
	}
	
	/**
	 * Returns the same id as getId.
	 */
	public int getValue(){
		return this.id;
	}
	
	@Override
	public String toString(){
		return species + "/" +speciesLat;
	}



	public int getId() {
		return id;
	}




	public void setId(int id) {
		this.id = id;
	}




	public String getSpecies() {
		return species;
	}




	public void setSpecies(String species) {
		this.species = species;
	}




	public String getSpecies_lat() {
		return speciesLat;
	}




	public void setSpecies_lat(String species_lat) {
		this.speciesLat = species_lat;
	}
}
