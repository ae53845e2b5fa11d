/*
 * Walks the booking flow under Robolectric: a city search from home, the first result's details,
 * the availability form, the room list, a room's rates, the guest form with its offered sign-in,
 * and the confirmation. Each private helper takes one screen to the next through the AppHost rule
 * and returns the new activity, so tests chain them, as in skipSignIn(rates(rooms(availability()),
 * 0)). Expected dates are offsets from TODAY, so they follow the clock. The static session flags
 * and the first two cache timers are cleared before each test, because they outlive a test in the
 * same JVM.
 */
package com.pridevo.android.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import com.pridevo.android.AppHost;
import com.pridevo.android.R;
import com.pridevo.android.account.LoginActivity;
import com.pridevo.android.account.UserSession;
import com.pridevo.android.activity.CacheTimer;
import com.pridevo.android.location.PropertyDetails;
import com.pridevo.android.search.ResultsListActivity;
import com.pridevo.android.search.SearchActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	@Rule public final AppHost host = new AppHost();
	/**
	 * Every expected date is an offset from this value, formatted by day().
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/**
	 * A sign-in or an expired timer left by an earlier test would otherwise change which screens
	 * open here.
	 */
	@Before
	public void reset() {
		UserSession.profileLoaded = false;
		UserSession.verified = false;
		CacheTimer.reset(1);
		CacheTimer.reset(2);
	}

	/**
	 * Locale.US keeps the weekday and month names the same as the English the screens show.
	 */
	private static String day(LocalDate d, String pattern) {
		return d.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}

	/** Home, find, a city search for San Diego, the first result's details. */
	private PropertyDetails details() {
		Activity home = host.home();
		assertTrue(host.click(home, R.id.button_home_find));
		SearchActivity search = host.next(home);
		host.type(search, R.id.form_search_edittext_city, "San Diego");
		host.click(search, R.id.button_search);
		ResultsListActivity results = host.next(search);
		// Row 0 is the first search result; clickRow waits on the host afterwards, so the details
		// screen has been started before host.next reads it.
		clickRow(results.findViewById(R.id.search_results_listview), 0);
		return host.next(results);
	}

	private ReserveAvailabilityActivity availability() {
		return reserve(details());
	}

	private ReserveAvailabilityActivity reserve(PropertyDetails details) {
		// The button label is checked before the click, so a details screen with other text fails
		// here and not on a later screen.
		assertEquals("make reservation", host.text(details, R.id.button_reserve));
		host.click(details, R.id.button_reserve);
		return host.next(details);
	}

	private void clickRow(ListView list, int row) {
		// Position and id are both the row index; getChildAt only reaches rows already laid out.
		list.performItemClick(list.getChildAt(row), row, row);
		host.await();
	}

	/** Opens a date button's picker, checks it starts on the button's date, and picks {@code d}. */
	private void pick(Activity a, int button, LocalDate d) {
		String before = host.text(a, button);
		host.click(a, button);
		// DatePicker months are zero-based, hence +1 when reading the picker and -1 when setting
		// it.
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The picker must open on the date the button shows, so each pick also checks the result
		// of the step before it.
		assertEquals(before, day(LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()), "EEEE, MMMM d, yyyy"));
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		// Only the positive button applies the new date to the form.
		host.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private ReserveAvailableListActivity rooms(ReserveAvailabilityActivity a) {
		host.click(a, R.id.button_available);
		return host.next(a);
	}

	private ReserveDetailsActivity rates(ReserveAvailableListActivity list, int row) {
		clickRow(list.findViewById(R.id.available_rooms_list), row);
		return host.next(list);
	}

	/** Continue from the rates: the guest details, with the offered sign-in still open. */
	private LoginActivity signInOffer(ReserveDetailsActivity rates) {
		// Continuing opens the guest form, which starts the login screen with its skip button at
		// once.
		host.click(rates, R.id.button_continue_bottom);
		ReserveGuestInfoActivity guest = host.next(rates);
		LoginActivity login = host.next(guest);
		assertEquals(View.VISIBLE, login.findViewById(R.id.button_skip).getVisibility());
		return login;
	}

	/** The offered sign-in skipped: the guest form, empty. */
	private ReserveGuestInfoActivity skipSignIn(ReserveDetailsActivity rates) {
		host.click(signInOffer(rates), R.id.button_skip);
		// Skipping finishes the login screen and settles back on the guest form; that form
		// starting nothing else shows the offer comes once.
		ReserveGuestInfoActivity guest = (ReserveGuestInfoActivity) host.settle();
		assertNull(shadowOf(guest).getNextStartedActivity()); // offered once
		return guest;
	}

	/**
	 * Fills every guest field with accepted values; month index 11 is December and year index 1 is
	 * next year, since index 0 is the current year, as the expiry cases in
	 * guestFormChecksEachField show.
	 */
	private void fill(Activity g) {
		host.type(g, R.id.form_guest_info_edittext_fname, "Ann");
		host.type(g, R.id.form_guest_info_edittext_lname, "Lee");
		host.type(g, R.id.form_guest_info_edittext_email, "ann@example.com");
		host.type(g, R.id.form_guest_info_edittext_cemail, "ann@example.com");
		host.type(g, R.id.form_guest_info_edittext_phone, "6195550100");
		host.type(g, R.id.form_guest_info_edittext_address1, "1 Main St");
		host.type(g, R.id.form_guest_info_edittext_address2, "");
		host.type(g, R.id.form_guest_info_edittext_city, "San Diego");
		host.type(g, R.id.form_guest_info_edittext_zip, "92101");
		host.type(g, R.id.form_guest_info_edittext_cc_number, "4012888888881881");
		host.select(g, R.id.form_guest_info_spinner_state, "CALIFORNIA");
		host.select(g, R.id.form_guest_info_spinner_cc_type, "VISA");
		((Spinner) g.findViewById(R.id.form_guest_info_spinner_cc_month)).setSelection(11);
		((Spinner) g.findViewById(R.id.form_guest_info_spinner_cc_year)).setSelection(1);
	}

	private static String get(String url) throws Exception {
		// Reads the whole reply from url as UTF-8 text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void availabilityGivesTheRoomsWithTheirRates() {
		ReserveAvailabilityActivity a = availability();
		assertEquals("Roadstay San Diego Mission Valley #101", host.text(a, R.id.text_available_property));
		// today and tomorrow to start with
		assertEquals(day(TODAY, "EEEE, MMMM d, yyyy"), host.text(a, R.id.form_available_button_checkin));
		assertEquals(day(TODAY.plusDays(1), "EEEE, MMMM d, yyyy"), host.text(a, R.id.form_available_button_checkout));

		// Check-out goes three days out first; the check-in picks after it show how a check-in on
		// or past check-out pushes check-out to the next day.
		pick(a, R.id.form_available_button_checkout, TODAY.plusDays(3));
		pick(a, R.id.form_available_button_checkin, TODAY.plusDays(3)); // on check-out: it moves a day past
		assertEquals(day(TODAY.plusDays(4), "EEEE, MMMM d, yyyy"), host.text(a, R.id.form_available_button_checkout));
		pick(a, R.id.form_available_button_checkin, TODAY.plusDays(5)); // past check-out: the same
		assertEquals(day(TODAY.plusDays(6), "EEEE, MMMM d, yyyy"), host.text(a, R.id.form_available_button_checkout));
		pick(a, R.id.form_available_button_checkin, TODAY.plusDays(4)); // before check-out: it stays
		assertEquals(day(TODAY.plusDays(4), "EEEE, MMMM d, yyyy"), host.text(a, R.id.form_available_button_checkin));
		assertEquals(day(TODAY.plusDays(6), "EEEE, MMMM d, yyyy"), host.text(a, R.id.form_available_button_checkout));
		((Spinner) a.findViewById(R.id.form_available_spinner_guests)).setSelection(2);
		// Guest index 2 is three adults, as the room list shows; the corporate id typed in lower
		// case is shown in upper case.
		host.type(a, R.id.form_available_edittext_corporateid, "cp1001");

		ReserveAvailableListActivity list = rooms(a);
		assertEquals(day(TODAY.plusDays(4), "EEE, MMM d, yyyy"), host.text(list, R.id.text_available_rooms_checkin));
		assertEquals(day(TODAY.plusDays(6), "EEE, MMM d, yyyy"), host.text(list, R.id.text_available_rooms_checkout));
		// Nights are check-out minus check-in: day 6 less day 4 gives 2.
		assertEquals("2", host.text(list, R.id.text_available_rooms_nights));
		assertEquals("3", host.text(list, R.id.text_available_rooms_adults));
		assertEquals("CP1001", host.text(list, R.id.text_available_rooms_idnumber));
		assertEquals(1, list.rooms.size()); // only "2 Queen Beds" takes 3 adults
		Map<?, ?> room = (Map<?, ?>) list.rooms.get(0);
		assertEquals("2 Queen Beds", room.get("room_description"));
		// With a corporate id the standard rate is a negotiated one and no special rate is given.
		assertTrue((String) room.get("rate_standard"), ((String) room.get("rate_standard")).matches("Negotiated Rate \\$\\d+\\.\\d\\d USD"));
		assertNull(room.get("rate_special"));

		// change the dates, no corporate number: standard and special rates
		host.click(list, R.id.button_change_date);
		// Change date finishes the room list and returns to the same availability screen, its form
		// as it was left.
		assertSame(a, host.settle());
		host.type(a, R.id.form_available_edittext_corporateid, "");
		list = rooms(a);
		// With the id cleared, the room carries both a standard and a special web rate.
		assertEquals("", host.text(list, R.id.text_available_rooms_idnumber));
		room = (Map<?, ?>) list.rooms.get(0);
		assertTrue(((String) room.get("rate_standard")).matches("Standard Rate \\$\\d+\\.\\d\\d USD"));
		assertTrue(((String) room.get("rate_special")).matches("Special Web Rate \\$\\d+\\.\\d\\d USD"));
	}

	@Test
	public void availabilityChecksTheDates() {
		ReserveAvailabilityActivity a = availability();
		// Each case holds a check-in offset, an optional check-out offset and the dialog it gives.
		// Yesterday fails first; 2 to 31 is 29 nights, over 28; 366 days out is past 364, and that
		// check-in pushes check-out to 367.
		String[][] cases = {
			{"-1", null, "Check-in date cannot be before today"},
			{"2", "1", "Check-out date cannot be before Check-in"},
			{"2", "31", "A maximum of 28 days may be confirmed for an online reservation. If request is for more than 28 days, please call 1-800-555-0100 for assistance."},
			{"366", null, "Reservations may only be made 364 days in advance. Please select an earlier arrival date."}};
		for (String[] c : cases) {
			pick(a, R.id.form_available_button_checkin, TODAY.plusDays(Integer.parseInt(c[0])));
			if (c[1] != null)
				pick(a, R.id.form_available_button_checkout, TODAY.plusDays(Integer.parseInt(c[1])));
			host.click(a, R.id.button_available);
			assertEquals(c[2], host.dialogMessage());
			host.clickDialog(AlertDialog.BUTTON_POSITIVE);
			// No rejected case starts the room list.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// the server's own answer: no room takes 6 adults
		pick(a, R.id.form_available_button_checkin, TODAY.plusDays(2));
		pick(a, R.id.form_available_button_checkout, TODAY.plusDays(3));
		((Spinner) a.findViewById(R.id.form_available_spinner_guests)).setSelection(5);
		// Guest index 5 is six adults: the dates now pass the local checks, and the reply of no
		// rooms is shown in a dialog.
		host.click(a, R.id.button_available);
		assertEquals("No rooms are available at this property for the dates and guests chosen.", host.dialogMessage());
	}

	@Test
	public void roomGivesItsRatesAndPolicies() {
		ReserveAvailabilityActivity a = availability();
		pick(a, R.id.form_available_button_checkin, TODAY.plusDays(7));
		pick(a, R.id.form_available_button_checkout, TODAY.plusDays(9));
		ReserveAvailableListActivity list = rooms(a);
		// Row 0 is the 1 Queen Bed room, stayed from day 7 to day 9.
		ReserveDetailsActivity rates = rates(list, 0);
		assertEquals("Roadstay San Diego Mission Valley #101", host.text(rates, R.id.text_reserve_details_property));
		assertEquals(day(TODAY.plusDays(7), "EEE, MMM d, yyyy"), host.text(rates, R.id.text_reserve_details_checkin));
		assertEquals("2", host.text(rates, R.id.text_reserve_details_nights));
		assertEquals("1", host.text(rates, R.id.text_reserve_details_adults));
		assertEquals("1 Queen Bed", host.text(rates, R.id.text_reserve_details_roomtype));
		assertEquals("Please note:\nA) A photo ID is required at check-in.\nB) One pet per room stays free.\nC) No smoking in any room.",
				host.text(rates, R.id.text_special_policies));
		// The -1 limit keeps trailing empty strings: two nights of date, rate and blank line, each
		// ended by a newline, split into 7 pieces, the last one empty.
		String[] daily = host.text(rates, R.id.text_daily_rates).split("\n", -1);
		assertEquals(7, daily.length); // date, rate, blank line: a night each
		double sum = 0;
		for (int n = 0; n < 2; n++) {
			assertEquals(day(TODAY.plusDays(7 + n), "EEE, MMM d, yyyy"), daily[3 * n]);
			assertTrue(daily[3 * n + 1], daily[3 * n + 1].matches("Special Web Rate \\$\\d+\\.\\d\\d USD"));
			// The regex strips everything through the dollar sign and the " USD" suffix, leaving
			// the amount.
			sum += Double.parseDouble(daily[3 * n + 1].replaceAll(".*\\$| USD", ""));
		}
		// The total is the nightly sum plus 12.5% tax, rounded to cents: 50.00 + 60.00 = 110.00,
		// times 112.5 is 12375, over 100 is 123.75.
		assertEquals(String.format("Total: $%.2f USD", Math.round(sum * 112.5) / 100.0), host.text(rates, R.id.text_total_rates));
		assertEquals("Includes tax of 12.50%", host.text(rates, R.id.text_taxes));

		host.click(rates, R.id.button_change_room);
		// Change room returns to the same list; row 1 is the 2 Queen Beds room, and change date
		// goes back to the availability screen.
		assertSame(list, host.settle());
		rates = rates(list, 1);
		assertEquals("2 Queen Beds", host.text(rates, R.id.text_reserve_details_roomtype));
		host.click(rates, R.id.button_change_date);
		assertSame(a, host.settle());
	}

	@Test
	public void guestBooksAndGetsTheServersConfirmation() throws Exception {
		ReserveGuestInfoActivity g = skipSignIn(rates(rooms(availability()), 0));
		assertEquals(View.VISIBLE, g.findViewById(R.id.wrapper_form).getVisibility());
		assertEquals("", host.text(g, R.id.form_guest_info_edittext_fname));
		fill(g);
		host.click(g, R.id.button_make_reservation);
		ReserveConfirmActivity confirm = host.next(g);
		String text = host.text(confirm, R.id.text_reserve_confirm);
		// The confirmation number is every digit in the text, since the rest of the sentence holds
		// none.
		String number = text.replaceAll("\\D", "");
		assertEquals("Your reservation is confirmed. Your confirmation number is " + number + ".", text);
		// The booking is looked up on the test server by guest name and number, to show it was
		// stored for the chosen property.
		JSONObject found = new JSONObject(get(host.server.url() + "/mb/app/get-reservation-post.do?firstName=Ann&lastName=Lee&number=" + number));
		assertEquals("Roadstay San Diego Mission Valley", found.getJSONArray("reservation_list").getJSONObject(0).getString("property_name"));

		host.click(confirm, R.id.button_confirm_phone);
		// The phone button starts a dial intent that opens the dialer with the number, not a call.
		Intent dial = host.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1-800-555-0199", dial.getDataString());

		host.click(confirm, R.id.button_make_another);
		// Make another goes back to the availability screen.
		assertTrue(host.settle() instanceof ReserveAvailabilityActivity);
	}

	@Test
	public void signedInGuestFormIsFilledFromTheProfile() {
		LoginActivity login = signInOffer(rates(rooms(availability()), 0));
		host.type(login, R.id.form_account_login_edittext_username, "janedoe1");
		host.type(login, R.id.form_account_login_edittext_password, "password1");
		host.click(login, R.id.button_login);
		// A sign-in from the offer finishes the login screen and settles on the guest form, filled
		// from the loaded profile.
		ReserveGuestInfoActivity g = (ReserveGuestInfoActivity) host.settle();
		assertTrue(UserSession.profileLoaded);
		assertEquals(View.VISIBLE, g.findViewById(R.id.wrapper_form).getVisibility());
		assertEquals("Jane", host.text(g, R.id.form_guest_info_edittext_fname));
		assertEquals("Doe", host.text(g, R.id.form_guest_info_edittext_lname));
		assertEquals("jane.doe@example.com", host.text(g, R.id.form_guest_info_edittext_cemail));
		assertEquals("6195550199", host.text(g, R.id.form_guest_info_edittext_phone));
		assertEquals("12 Elm St", host.text(g, R.id.form_guest_info_edittext_address1));
		assertEquals("92101", host.text(g, R.id.form_guest_info_edittext_zip));
		assertEquals("4111111111111111", host.text(g, R.id.form_guest_info_edittext_cc_number));
		assertEquals("CALIFORNIA", host.selected(g, R.id.form_guest_info_spinner_state));
		assertEquals("UNITED STATES", host.selected(g, R.id.form_guest_info_spinner_country));
		assertEquals("VISA", host.selected(g, R.id.form_guest_info_spinner_cc_type));
		assertEquals("12", host.selected(g, R.id.form_guest_info_spinner_cc_month));
		// The profile card's expiry year, three years after the current one, must be among the
		// year options.
		assertEquals(String.valueOf(TODAY.getYear() + 3), host.selected(g, R.id.form_guest_info_spinner_cc_year));

		host.click(g, R.id.button_make_reservation);
		assertTrue(host.next(g) instanceof ReserveConfirmActivity);
	}

	@Test
	public void guestFormChecksEachField() {
		ReserveGuestInfoActivity g = skipSignIn(rates(rooms(availability()), 0));
		String[][] cases = { // field, value, the message it gives
			{"fname", "", "First name cannot be empty"},
			{"lname", " ", "Last name cannot be empty"},
			{"cemail", "ann@example.org", "Email Addresses do not match"},
			{"cemail", "", "Confirm email cannot be empty"},
			{"email", "", "Email cannot be empty\nEmail Addresses do not match"},
			{"phone", "", "Phone number cannot be empty"},
			{"phone", "619555010", "Phone number is too short, must be a full phone number with area code"},
			{"phone", "619-555-0100", "Phone number must be only digits, no special characters"},
			{"phone", "619555010x", "Phone Number can only contain digits"},
			{"address1", "", "Address cannot be empty"},
			{"address1", "1234567890123456789012345", "Address Field cannot exceed 24 characters"},
			{"address2", "1234567890123456789012345", "Address Field cannot exceed 24 characters"},
			{"city", "", "City field cannot be empty"},
			{"city", "Abcdefghijklmnopqrstuvwxy", "City Field exceeds maximum character limit"},
			{"state", "- select one -", "You must select a State"},
			{"zip", "", "Zipcode cannot be empty"},
			{"zip", "92-101", "Zipcode is invalid"},
			{"cc_type", "- select one -", "You must select a guarantee type"},
			{"cc_number", "41111111111111", "You must enter a valid credit card number"},
			{"cc_number", "4111-1111111111", "Credit Card Number can only contain digits"}};
		for (String[] c : cases) {
			fill(g);
			// The spinners are set by their label; text fields are found by resource name, as in
			// zip giving form_guest_info_edittext_zip.
			if (c[0].equals("state") || c[0].equals("cc_type"))
				host.select(g, c[0].equals("state") ? R.id.form_guest_info_spinner_state : R.id.form_guest_info_spinner_cc_type, c[1]);
			else
				host.type(g, g.getResources().getIdentifier("form_guest_info_edittext_" + c[0], "id", g.getPackageName()), c[1]);
			host.click(g, R.id.button_make_reservation);
			// The field name is the assertion message, to tell the cases apart; every dialog ends
			// with a newline, and an empty email also fails the match with the confirm field.
			assertEquals(c[0], c[2] + "\n", host.dialogMessage());
			host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		}
		if (TODAY.getMonthValue() > 1) { // a card run out last month
			// Month index is month minus 1, so month minus 2 is last month in the current year at
			// index 0; in January last month falls in the previous year, so the case is left out.
			fill(g);
			((Spinner) g.findViewById(R.id.form_guest_info_spinner_cc_month)).setSelection(TODAY.getMonthValue() - 2);
			((Spinner) g.findViewById(R.id.form_guest_info_spinner_cc_year)).setSelection(0);
			host.click(g, R.id.button_make_reservation);
			assertEquals("Expiration date cannot be before today\n", host.dialogMessage());
			host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		}
		// No rejected case starts the confirmation screen.
		assertNull(shadowOf(g).getNextStartedActivity());

		// a card that runs out this month, and an address and a city of 24 characters or fewer
		// with a comma and a number sign, are taken
		fill(g);
		((Spinner) g.findViewById(R.id.form_guest_info_spinner_cc_month)).setSelection(TODAY.getMonthValue() - 1);
		((Spinner) g.findViewById(R.id.form_guest_info_spinner_cc_year)).setSelection(0);
		// Both values are 23 characters long, commas and number signs included.
		host.type(g, R.id.form_guest_info_edittext_address1, "1200 Elm Street, Apt #4");
		host.type(g, R.id.form_guest_info_edittext_city, "Mount Pleasant, Twp #12");
		host.click(g, R.id.button_make_reservation);
		assertTrue(host.next(g) instanceof ReserveConfirmActivity);
	}

	@Test
	public void aStepAfterTheSessionRanOutSaysSoAndGoesBack() {
		// The details screen is opened once, and each round books again from it.
		PropertyDetails details = details();
		// Step 1 times out on choosing a room, step 2 on continuing from the rates, step 3 on
		// making the reservation.
		for (int step = 1; step <= 3; step++) {
			ReserveAvailableListActivity list = rooms(reserve(details));
			Activity last = list;
			if (step > 1)
				last = rates(list, 0);
			if (step > 2) {
				last = skipSignIn((ReserveDetailsActivity) last);
				fill(last);
			}
			CacheTimer.startTime1 -= 31 * 60 * 1000L; // half an hour on
			if (step == 1)
				clickRow(list.findViewById(R.id.available_rooms_list), 0);
			else
				host.click(last, step == 2 ? R.id.button_continue_top : R.id.button_make_reservation);
			// The toast count grows by one each round, so each step shows exactly one; settling
			// then ends on the same details screen.
			assertEquals(step, ShadowToast.shownToastCount());
			assertEquals("Your session has timed out.", ShadowToast.getTextOfLatestToast());
			assertSame(details, host.settle());
		}
	}
}
