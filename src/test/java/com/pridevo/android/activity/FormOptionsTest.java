/*
 * Checks the static form choices FormOptions keeps after reading a JSON options reply: name lists
 * with a prompt at index zero, code lists that line up with them index for index, the default
 * country, the expiry-year options and the input checks. populate must run before each test,
 * because every getter reads what it stored.
 */
package com.pridevo.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormOptionsTest {

	@Before
	public void populate() throws Exception {
		// Two states, two countries, one card type and one security question keep every expected
		// array short enough to spell out in full.
		FormOptions.populate(new JSONObject("{"
				+ "\"states\":[{\"code\":\"AZ\",\"name\":\"ARIZONA\"},{\"code\":\"CA\",\"name\":\"CALIFORNIA\"}],"
				+ "\"countries\":[{\"code\":\"CA\",\"name\":\"CANADA\"},{\"code\":\"US\",\"name\":\"UNITED STATES\"}],"
				+ "\"card_types\":[{\"code\":\"VI\",\"name\":\"VISA\"}],"
				+ "\"security_questions\":[\"What is your pet's name?\"]}"));
	}

	@Test
	public void promptsTakeIndexZeroPairedWithTheirCodes() {
		assertArrayEquals(new String[] {"- optional -", "ARIZONA", "CALIFORNIA"}, FormOptions.getStateNamesWithPrompt("- optional -"));
		// State codes start with an empty string, so the prompt at index zero maps to no code;
		// card type codes repeat the prompt there instead.
		assertArrayEquals(new String[] {"", "AZ", "CA"}, FormOptions.getStateCodes());
		assertArrayEquals(new String[] {"- select one -", "VISA"}, FormOptions.getCardTypeNames("- select one -"));
		assertArrayEquals(new String[] {"- select one -", "VI"}, FormOptions.getCardTypeCodes());
		assertArrayEquals(new String[] {"- select one -", "What is your pet's name?"}, FormOptions.getSecurityQuestions("- select one -"));
		// Countries get no prompt, and the default index, 1 here, points at UNITED STATES.
		assertArrayEquals(new String[] {"CA", "US"}, FormOptions.getCountryCodes());
		assertEquals("UNITED STATES", FormOptions.getCountryNames()[FormOptions.getDefaultCountryIndex()]);
	}

	@Test
	public void yearsStartThisYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// getYearOptions(0, 8) gives eight years starting with the current one: in year Y, from Y
		// to Y+7.
		String[] years = FormOptions.getYearOptions(0, 8);
		assertEquals(8, years.length);
		assertEquals(String.valueOf(year), years[0]);
		assertEquals(String.valueOf(year + 7), years[7]);
	}

	@Test
	public void isValidTakesDigitsOrLettersAndDigits() {
		// Mode 1 takes digits only; mode 3 takes letters and digits and turns down an underscore
		// or a plus.
		assertTrue(FormOptions.isValid(1, "5551234567"));
		assertFalse(FormOptions.isValid(1, "555-1234"));
		assertFalse(FormOptions.isValid(1, "55512a"));
		assertTrue(FormOptions.isValid(3, "guest2024"));
		assertTrue(FormOptions.isValid(3, "90210"));
		assertFalse(FormOptions.isValid(3, "guest_2024"));
		assertFalse(FormOptions.isValid(3, "K1A+0B1"));
	}
}
