package com.vellelia.android.rombird.record;

/**
 * A spinner entry: the label shown and the value sent.
 */
public class SpinnerElement {
	private String spinnerText;
	private String value;

	public SpinnerElement(String spinnerText, String value){
		this.spinnerText=spinnerText;
		this.value=value;
	}

	public String getSpinnerText(){
		return spinnerText;
	}

	public String getValue(){
		return value;
	}

	@Override
	public String toString(){
		return spinnerText;
	}
}
