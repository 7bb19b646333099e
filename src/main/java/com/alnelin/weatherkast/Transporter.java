/*
 * Holds one WeatherD value and two WeatherD lists in package-visible fields.
 */
package com.alnelin.weatherkast;

import java.util.ArrayList;

public class Transporter {
  WeatherD wc;
  ArrayList<WeatherD> wdArray;
  ArrayList<WeatherD> whArray;
}
