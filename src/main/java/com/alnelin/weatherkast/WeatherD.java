/*
 * Holds one parsed weather report: a location plus condition, temperature, wind, cloud, rain and
 * snow parts. Each part is created up front, so parsers can call its setters without null checks.
 * The parts are inner classes, so every instance belongs to a WeatherD and is reached through its
 * public fields. Values are mostly strings, as the parsers produce them; only the cloud percent is
 * an int.
 */
package com.alnelin.weatherkast;

/**
 * One weather report: the place it belongs to and the measured values. The parsers fill it and
 * the tasks, databases and screens read it.
 */
public class WeatherD {

	/**
	 * This is the app's own Location class, not android.location.Location.
	 */
	public Location location = new Location();
	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();
	public Wind wind = new Wind();
	public Clouds clouds = new Clouds();
	/**
	 * Rain and snow share the Precipitation type; the field that holds a value tells them apart.
	 */
	public Precipitation rain = new Precipitation();
	public Precipitation snow = new Precipitation();

	public class CurrentCondition {
		private String weatherId, idMeaning, description, iconID, humidity, pressure;

		public String getWeatherId() { return weatherId; }
		public void setWeatherId(String weatherId) { this.weatherId = weatherId; }
		public void setIdMeaning(String idMeaning) { this.idMeaning = idMeaning; }
		public String getDescription() { return description; }
		public void setDescription(String description) { this.description = description; }
		public String getIconID() { return iconID; }
		public void setIconID(String iconID) { this.iconID = iconID; }
		public String getHumidity() { return humidity; }
		public void setHumidity(String humidity) { this.humidity = humidity; }
		public String getPressure() { return pressure; }
		public void setPressure(String pressure) { this.pressure = pressure; }
	}

	/**
	 * temp is the current reading, which the tests round for display, while TaskDay stores only
	 * minTemp and maxTemp for its daily rows.
	 */
	public class Temperature {
		private String temp, minTemp, maxTemp;

		public String getTemp() { return temp; }
		public void setTemp(String temp) { this.temp = temp; }
		public String getMinTemp() { return minTemp; }
		public void setMinTemp(String minTemp) { this.minTemp = minTemp; }
		public String getMaxTemp() { return maxTemp; }
		public void setMaxTemp(String maxTemp) { this.maxTemp = maxTemp; }
	}

	public class Wind {
		private String speed, code;

		public String getSpeed() { return speed; }
		public void setSpeed(String speed) { this.speed = speed; }
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
	}

	public class Clouds {
		/**
		 * percent reads as 0 when a parser never sets it, unlike the string fields, which stay
		 * null.
		 */
		private int percent;
		private String probability;

		public int getPercent() { return percent; }
		public void setPercent(int percent) { this.percent = percent; }
		public String getProbability() { return probability; }
		public void setProbability(String probability) { this.probability = probability; }
	}

	/** Rain or snow amount, as the parsers format it (for example "0.098*3h"). */
	public class Precipitation {
		private String amount;

		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
	}
}
