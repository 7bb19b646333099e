package com.alnelin.weatherkast;

import java.util.ArrayList;

/**
 * Travels with a request: where it came from (origin 1 unit change, 2 friends, 3 chosen or found
 * location, 4 retry, 5 position mismatch), whether the page may be updated, which service answers,
 * the progress case, and the positions in MainActivity.locationA it serves.
 */
public class Messenger {

	private int origin;
	private boolean updatepage;
	private boolean forecastio;
	private int cases;
	private ArrayList<Integer> abposition = new ArrayList<Integer>();

	public Messenger() {
	}

	public Messenger(int origin, boolean updatepage, boolean forecastio) {
		this.origin = origin;
		this.updatepage = updatepage;
		this.forecastio = forecastio;
	}

	public int getOrigin() { return origin; }
	public void setOrigin(int origin) { this.origin = origin; }
	public boolean isUpdatepage() { return updatepage; }
	public void setUpdatepage(boolean updatepage) { this.updatepage = updatepage; }
	public boolean isForecastio() { return forecastio; }
	public void setForecastio(boolean forecastio) { this.forecastio = forecastio; }
	public int getCases() { return cases; }
	public void setCases(int cases) { this.cases = cases; }
	public ArrayList<Integer> getAbposition() { return abposition; }
	public void setAbposition(ArrayList<Integer> abposition) { this.abposition = abposition; }
}
