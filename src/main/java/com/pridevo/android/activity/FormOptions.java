package com.pridevo.android.activity;

import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists of the form spinners, filled by populate from the static-data response. Names and codes
 * pair index by index; in the state and card type lists index 0 is the prompt's slot, whose state
 * code is "" and whose card type code is "- select one -".
 */
public class FormOptions {

	private static final FormOptions instance = new FormOptions();

	/**
	 * These stay empty until populate runs. Until then the state and card type lists hold only
	 * their prompt slot, and the country lists are empty.
	 */
	private static String[] stateCodes = {};
	private static String[] stateNames = {};
	private static String[] countryCodes = {};
	private static String[] countryNames = {};
	private static String[] cardTypeCodes = {};
	private static String[] cardTypeNames = {};
	private static String[] securityQuestions = {};

	public static FormOptions getInstance() {
		return instance;
	}

	/**
	 * Reads "states", "countries" and "card_types" as lists of {"code", "name"} objects and
	 * "security_questions" as a list of texts.
	 */
	public static void populate(JSONObject json) {
		// The lists are assigned one by one. If a key is missing, the lists before it are already
		// replaced and the rest keep their old values.
		try {
			stateCodes = column(json.getJSONArray("states"), "code");
			stateNames = column(json.getJSONArray("states"), "name");
			countryCodes = column(json.getJSONArray("countries"), "code");
			countryNames = column(json.getJSONArray("countries"), "name");
			cardTypeCodes = column(json.getJSONArray("card_types"), "code");
			cardTypeNames = column(json.getJSONArray("card_types"), "name");
			securityQuestions = column(json.getJSONArray("security_questions"), null);
		} catch (JSONException e) {
			Log.e("LODGING", e.getMessage(), e);
		}
	}

	/**
	 * A null key reads each element as a plain string rather than as an object's field.
	 */
	private static String[] column(JSONArray list, String key) throws JSONException {
		String[] values = new String[list.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = key == null ? list.getString(i) : list.getJSONObject(i).getString(key);
		}
		return values;
	}

	/**
	 * This returns a new array one longer than rest, for example 50 states become 51 entries with
	 * the prompt first.
	 */
	private static String[] withFirst(String first, String[] rest) {
		String[] values = new String[rest.length + 1];
		values[0] = first;
		System.arraycopy(rest, 0, values, 1, rest.length);
		return values;
	}

	public static String[] getStateCodes() {
		return withFirst("", stateCodes);
	}

	public static String[] getStateNamesWithPrompt(String prompt) {
		return withFirst(prompt, stateNames);
	}

	/**
	 * The stored arrays are returned themselves, so every caller shares them.
	 */
	public static String[] getCountryCodes() {
		return countryCodes;
	}

	public static String[] getCountryNames() {
		return countryNames;
	}

	/**
	 * This gives -1 when the list has no "UNITED STATES" entry, including before populate.
	 */
	public static int getDefaultCountryIndex() {
		return Arrays.asList(countryNames).indexOf("UNITED STATES");
	}

	public static String[] getCardTypeCodes() {
		return withFirst("- select one -", cardTypeCodes);
	}

	public static String[] getCardTypeNames(String prompt) {
		return withFirst(prompt, cardTypeNames);
	}

	public static String[] getSecurityQuestions(String prompt) {
		return withFirst(prompt, securityQuestions);
	}

	/**
	 * count years as text, the first being this year plus from.
	 */
	public static String[] getYearOptions(int from, int count) {
		String[] years = new String[count];
		int first = Calendar.getInstance().get(Calendar.YEAR) + from;
		for (int i = 0; i < count; i++) {
			years[i] = Integer.toString(first + i);
		}
		return years;
	}

	/**
	 * Type 1: digits only; type 3: letters and digits only (usernames, zip codes).
	 */
	public static boolean isValid(int type, String value) {
		// "+" needs at least one character, so an empty value never passes. Any other type gives
		// false.
		if (type == 1) {
			return value.matches("[0-9]+");
		}
		return type == 3 && value.matches("[A-Za-z0-9]+");
	}
}
