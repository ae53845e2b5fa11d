/*
 * Drives the reservation lookup end to end under Robolectric. Each test starts on the home screen
 * through the AppHost rule, fills the lookup form, and moves from the list of reservations to one
 * reservation's details, and from there on to cancelling it. lookup submits the form. details
 * opens one row of the resulting list and keeps that list in a field, so later calls in the same
 * test reuse it. host.next returns whichever activity the previous one started. Expected dates are
 * computed from today, so the assertions hold on any day the suite runs.
 */
package com.pridevo.android.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevo.android.AppHost;
import com.pridevo.android.R;
import com.pridevo.android.location.PropertyDetails;
import com.pridevo.android.search.SearchActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding a reservation from the home screen's reserve button, its details, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	/**
	 * Supplies the home screen and the click, type, next, settle and dialog helpers. JUnit 4
	 * builds a new test instance per test method, so each test gets its own rule.
	 */
	@Rule public final AppHost host = new AppHost();

	/**
	 * Formats the date the given number of days after today, in the US locale so that month and
	 * day names come out in English. For example, day(14, "MM-dd-yyyy") is two weeks ahead in
	 * month-day-year form, which is how the list rows print the stays.
	 */
	private static String day(int days, String pattern) {
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}

	/** The home screen's reserve button, then the form filled in and sent. */
	private ReserveActivity lookup(String first, String last, String number) {
		// The form is returned even when the submit is refused, so callers can read the dialog or
		// type again into the same form.
		Activity home = host.home();
		assertTrue(host.click(home, R.id.button_home_reserve));
		ReserveActivity form = host.next(home);
		host.type(form, R.id.form_reservation_lookup_edittext_fname, first);
		host.type(form, R.id.form_reservation_lookup_edittext_lname, last);
		host.type(form, R.id.form_reservation_lookup_edittext_confirm, number);
		// The click's result is not asserted, because a refused form shows a dialog instead of
		// starting a screen.
		host.click(form, R.id.button_reservation_lookup);
		return form;
	}

	/**
	 * Holds the section headers and the reservation rows as direct children, in display order. Row
	 * indexes passed to details count the headers too: 1 is the first upcoming reservation and 3
	 * the first cancelled one.
	 */
	private static ViewGroup rows(Activity list) {
		return list.findViewById(R.id.wrapper_reservations);
	}

	/** A view's texts, depth first, joined by " | ". */
	private static String text(View v) {
		// A TextView yields its own text and its children are not visited.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		List<String> texts = new ArrayList<>();
		// For a view that is neither text nor group the loop never runs and the result is "".
		// Nested groups are joined first, so " | " separates every leaf text, such as a header, a
		// name and a date.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts.add(text(((ViewGroup) v).getChildAt(i)));
		return String.join(" | ", texts);
	}

	/**
	 * Set by the first details call of a test and kept afterwards, so returning to the list and
	 * opening another row reuses this same activity instead of looking the reservation up again.
	 * The assertSame checks depend on that.
	 */
	private ReservationsListActivity list;

	/** Jane Doe's list (her active 30000001 upcoming, 30000002 cancelled), then the row at {@code row} opened. */
	private ReservationDetailsActivity details(int row) {
		// Only the first call runs the lookup. Later calls click in this list, which must be back
		// in front by then.
		if (list == null)
			list = host.next(lookup("Jane", "Doe", "30000001"));
		assertTrue(host.click(rows(list).getChildAt(row)));
		return host.next(list);
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as hidden. An id missing from the layout
	 * throws NullPointerException.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void lookupListsUpcomingAndCancelledAndShowsDetails() {
		ReservationDetailsActivity d = details(1);
		// Both sections appear in this order with one row each. Each row prints the property name,
		// then its check-in date.
		assertEquals("Upcoming reservations | Roadstay San Diego Mission Valley | " + day(14, "MM-dd-yyyy")
				+ " | Cancelled reservations | Roadstay Austin Downtown | " + day(30, "MM-dd-yyyy"), text(rows(list)));
		assertEquals("30000001", host.text(d, R.id.text_confirmation));
		assertFalse(shown(d, R.id.text_cancellation_wrapper));
		// Check-in 14 days ahead and check-out 16 days ahead give 2 nights, the last figure after
		// 2 adults and 0 children.
		assertEquals(day(14, "MM-dd-yyyy") + " " + day(16, "MM-dd-yyyy") + " 2 0 2", host.text(d, R.id.text_checkin) + " "
				+ host.text(d, R.id.text_checkout) + " " + host.text(d, R.id.text_adults) + " " + host.text(d, R.id.text_children) + " " + host.text(d, R.id.text_nights));
		assertEquals("Jane Doe | 12 Elm St | San Diego, CA, 92101 | VISA ending in 1111", host.text(d, R.id.text_name) + " | "
				+ host.text(d, R.id.text_address1) + " | " + host.text(d, R.id.text_citystate) + " | " + host.text(d, R.id.text_cctype));
		assertFalse(shown(d, R.id.text_address2) || shown(d, R.id.text_comment));
		assertTrue(host.text(d, R.id.text_policy_special).contains("\nA) A photo ID"));
		// One block per night: days 14 and 15, but not check-out day 16. Each block is a dated
		// line and a dollar amount, and a blank line separates the blocks.
		assertTrue(host.text(d, R.id.text_daily_rates).matches(day(14, "EEE, MMM d, yyyy") + "\n\\$[0-9.]+ USD\n\n" + day(15, "EEE, MMM d, yyyy") + "\n\\$[0-9.]+ USD"));
		assertTrue(host.text(d, R.id.text_total_rates).matches("Total \\$[0-9.]+ USD"));
		assertEquals("Includes tax of 12.5%", host.text(d, R.id.text_taxes));
		assertTrue(shown(d, R.id.button_cancel_reservation) && !shown(d, R.id.text_error));

		// Back returns to the list, and settle lets that switch finish before details clicks a row
		// there again.
		d.onBackPressed();
		host.settle();
		d = details(3); // the cancelled one: its number and status, and nothing to cancel
		assertEquals("80000000", host.text(d, R.id.text_cancellation));
		assertEquals("This reservation has been cancelled.", host.text(d, R.id.text_error));
		assertTrue(shown(d, R.id.text_error) && shown(d, R.id.text_comment));
		assertFalse(shown(d, R.id.button_cancel_reservation));
		// A tax rate different from the upcoming stay's shows that these details belong to the row
		// that was opened.
		assertEquals("Includes tax of 15%", host.text(d, R.id.text_taxes));
	}

	@Test
	public void aReservationWithNoCancellationNumberIsUpcoming() {
		// Builds the list straight from a JSON extra, with no lookup. A null cancellation_number
		// and an absent one must both land under the upcoming header, and no cancelled header may
		// appear.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationsListActivity.class)
				.putExtra("json", "[{index: 0, property_name: 'A', check_in_date: '', cancellation_number: null}, {index: 1, property_name: 'B', check_in_date: ''}]");
		String rows = text(rows(Robolectric.buildActivity(ReservationsListActivity.class, intent).setup().get()));
		// The empty check-in dates give empty texts, hence the nothing between the separators
		// after A and the trailing separator after B.
		assertEquals("Upcoming reservations | A |  | B | ", rows);
	}

	@Test
	public void detailsOpenThePropertyAndANewSearch() {
		ReservationDetailsActivity d = details(1);
		assertTrue(host.click(d, R.id.button_view_info));
		PropertyDetails property = host.next(d);
		assertTrue(text(property.getWindow().getDecorView()).contains("Roadstay San Diego Mission Valley #101"));
		property.onBackPressed();
		// Back from the property screen must bring this same details instance to the front, not a
		// new one.
		assertSame(d, host.settle());
		assertTrue(host.click(d, R.id.button_make_another));
		assertTrue(host.next(d) instanceof SearchActivity);
	}

	@Test
	public void cancelAsksFirstThenShowsTheServersNumber() {
		ReservationDetailsActivity d = details(1);
		assertTrue(host.click(d, R.id.button_cancel_reservation));
		assertEquals("Are you sure you want to cancel the reservation?", host.dialogMessage());
		// On this dialog the positive button is the refusal, so it closes the dialog and starts
		// nothing.
		host.clickDialog(AlertDialog.BUTTON_POSITIVE); // "No"
		assertNull(host.dialog());
		assertNull(shadowOf(d).getNextStartedActivity());

		host.click(d, R.id.button_cancel_reservation);
		host.clickDialog(AlertDialog.BUTTON_NEGATIVE); // "Yes"
		ReservationCancelActivity done = host.next(d);
		// Shows whichever cancellation number the server returned. The same number is checked
		// again on the refreshed details below.
		assertEquals("Your reservation has been cancelled. Your cancellation number is 80000001.", host.text(done, R.id.text_reserve_confirm));
		assertTrue(host.click(done, R.id.button_confirm_phone));
		Intent dial = host.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only prefills the number from the string resource; it places no call.
		assertEquals("tel:" + done.getString(R.string.button_home_phone), dial.getDataString());

		assertTrue(host.click(done, R.id.button_back_to_reservations));
		// The cancel screen's button must return to the very list kept in the field, which lets
		// details(1) work again without a new lookup.
		assertSame(list, host.settle());
		// The reopened row reflects the server's new state: it has the cancellation number and no
		// cancel button.
		d = details(1); // the server now has it cancelled
		assertEquals("80000001", host.text(d, R.id.text_cancellation));
		assertFalse(shown(d, R.id.button_cancel_reservation));
	}

	@Test
	public void unknownReservationShowsTheServersError() {
		// The empty last name makes the form refuse locally before any request is sent.
		ReserveActivity form = lookup("Jane", "", "39999999");
		assertEquals("All fields are required", host.dialogMessage());
		host.dialog().onBackPressed(); // closed with Back, not OK: the next message is still its own
		host.type(form, R.id.form_reservation_lookup_edittext_lname, "Doe");
		host.click(form, R.id.button_reservation_lookup);
		assertEquals("No reservation was found for that name and confirmation number.", host.dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void everyFieldIsRequiredBeforeAsking() {
		// Each form blanks exactly one of the first name, the last name and the confirmation
		// number.
		String[][] forms = {{"", "Doe", "30000001"}, {"Jane", "", "30000001"}, {"Jane", "Doe", ""}};
		for (String[] f : forms) {
			ReserveActivity form = lookup(f[0], f[1], f[2]);
			assertEquals("All fields are required", host.dialogMessage());
			assertNull(shadowOf(form).getNextStartedActivity());
			// Closes the dialog so the next iteration starts with none open.
			host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		}
		// blanks pass the form's check (it tests the encoded length) and the server turns them down
		lookup(" ", "Doe", "30000001");
		// This wording differs from the form's own message, which shows the refusal came from the
		// server.
		assertEquals("First name, last name and confirmation number are all required.", host.dialogMessage());
	}
}
