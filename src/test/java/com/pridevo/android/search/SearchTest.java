/*
 * Exercises the property search under Robolectric, starting from the home screen's find button. It
 * covers the form's own checks; the city, state, airport and near-me searches; the list of
 * suggested cities or places; the results; property details; and the map screens. Each test walks
 * the screens the way a user would, through the private helpers at the bottom, which wrap
 * AppHost's click, type and next. Several of those helpers assert on the way, for example submit
 * requires that no error dialog opened. Dates are picked relative to today and compared in the
 * format the buttons show. Locations are set as the GPS last known fix before the map screens
 * open.
 */
package com.pridevo.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pridevo.android.AppHost;
import com.pridevo.android.Motel6Activity;
import com.pridevo.android.R;
import com.pridevo.android.activity.FormOptions;
import com.pridevo.android.location.PropertyDetails;
import com.pridevo.android.location.PropertyMapit;
import com.pridevo.android.location.SharedStringList;
import com.pridevo.android.reserve.ReserveAvailabilityActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Provides the home screen and the click, type, next, settle, await and dialog helpers; JUnit
	 * gives each test its own instance.
	 */
	@Rule public final AppHost host = new AppHost();

	@Test
	public void cityWithDatesListsAvailableAndUnavailableRows() {
		SearchActivity search = search();
		host.type(search, R.id.form_search_edittext_city, "San Diego");
		state(search, "CA");
		pick(search, R.id.form_search_button_checkin, 2);
		pick(search, R.id.form_search_button_checkout, 4);
		adults(search, 3); // the studios sleep 2
		ResultsListActivity results = submit(search);
		assertEquals("Search results", host.text(results, R.id.header_text));
		View hotel = row(results, 0), studio = row(results, 1);
		assertEquals("Roadstay San Diego Mission Valley", text(hotel, R.id.text_search_results_cell_location));
		// One decimal and a trailing space, for example "2.4 Miles ".
		assertTrue(text(hotel, R.id.text_search_results_cell_distance).matches("\\d+\\.\\d Miles "));
		assertEquals(View.VISIBLE, hotel.findViewById(R.id.wrapper_real_time_deal).getVisibility());
		// The price is split into whole dollars and a two-digit cents field followed by the
		// currency.
		assertTrue(text(hotel, R.id.text_real_time_deal_dollars).matches("\\d+"));
		assertTrue(text(hotel, R.id.text_real_time_deal_cents).matches("\\d\\d USD"));
		assertEquals("Roadstay Studio San Diego Kearny Mesa", text(studio, R.id.text_search_results_cell_location));
		// An unavailable row leaves out the deal wrapper altogether, so the lookup yields null
		// rather than a hidden view, and its icon switches to the unavailable drawable.
		assertNull(studio.findViewById(R.id.wrapper_real_time_deal));
		assertEquals(R.drawable.cell_icon_studio6_unavailable, icon(studio, R.id.property_icon));
	}

	@Test
	public void clearedDatesSearchWithoutDatesOrAdults() {
		SearchActivity search = search();
		host.click(search, R.id.button_cleardates);
		assertEquals("- optional -", host.text(search, R.id.form_search_button_checkin));
		assertEquals("- optional -", host.text(search, R.id.form_search_button_checkout));
		host.type(search, R.id.form_search_edittext_city, "San Diego");
		ResultsListActivity results = submit(search);
		View hotel = row(results, 0); // without dates every row is open at its lowest rate
		// The two fields read together as 79.99 USD.
		assertEquals("79", text(hotel, R.id.text_real_time_deal_dollars));
		assertEquals("99 USD", text(hotel, R.id.text_real_time_deal_cents));
		assertEquals(R.drawable.cell_icon, icon(hotel, R.id.property_icon));
		assertEquals(R.drawable.cell_icon_studio6, icon(row(results, 1), R.id.property_icon));
	}

	@Test
	public void stateAloneOffersItsCitiesAndAPickSearchesThere() {
		SearchActivity search = search();
		state(search, "TX");
		adults(search, 3);
		DidYouMeanListActivity cities = submit(search);
		assertEquals("We found 2 cities in Texas with Harbor Inn locations.", host.text(cities, R.id.search_results_textview));
		assertEquals("San Antonio", text(row(cities, 1), R.id.cell_didyoumean_text));
		// Picking the first suggested city runs the search there and returns its results.
		ResultsListActivity results = choose(cities, 0);
		assertEquals(2, list(results).getCount());
		assertEquals("Roadstay Austin Downtown", text(row(results, 0), R.id.text_search_results_cell_location));
		assertNull(row(results, 1).findViewById(R.id.wrapper_real_time_deal)); // the stay and adults went along
	}

	@Test
	public void aPlaceOnlyLocatedOffersLocationsAndAPickRunsTheMapSearch() {
		SearchActivity search = search();
		host.type(search, R.id.form_search_edittext_city, "La Jolla");
		adults(search, 3);
		DidYouMeanListActivity places = submit(search);
		// Only a place, with no matching city, yields one suggested location; picking it gives
		// results for the area around it.
		assertEquals(1, list(places).getCount());
		assertEquals("La Jolla, CA", text(row(places, 0), R.id.cell_didyoumean_text));
		ResultsListActivity results = choose(places, 0);
		assertEquals(2, list(results).getCount());
		assertEquals("Roadstay Studio San Diego Kearny Mesa", text(row(results, 0), R.id.text_search_results_cell_location));
		assertNull(row(results, 0).findViewById(R.id.wrapper_real_time_deal)); // the stay and adults went along
	}

	@Test
	public void nothingFoundSaysSo() {
		SearchActivity search = search();
		host.type(search, R.id.form_search_edittext_city, "Atlantis");
		// Clicks directly instead of using submit, because submit asserts that no dialog opened.
		host.click(search, R.id.button_search);
		assertEquals("Your search found no results!", host.dialogMessage());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void theFormChecksItsOwnFields() {
		SearchActivity search = search();
		// With neither city nor state filled in, this check fires before any date check.
		rejected(search, "Please enter a city or state");
		host.type(search, R.id.form_search_edittext_city, "Austin");
		// -1 is yesterday.
		pick(search, R.id.form_search_button_checkin, -1);
		rejected(search, "Check-in date cannot be before today");
		pick(search, R.id.form_search_button_checkin, 3);
		// The same day for both is refused, so check-out must come strictly after check-in.
		pick(search, R.id.form_search_button_checkout, 3);
		rejected(search, "Check-out date cannot be before Check-in");
		// Check-in 3 and check-out 32 make 29 nights, one over the limit.
		pick(search, R.id.form_search_button_checkout, 32);
		rejected(search, "A maximum of 28 days may be confirmed for an online reservation. If request is for more than 28 days, please call 1-800-555-0199 for assistance.");
		// 31 gives exactly 28 nights, which passes; the next refusal comes from the check-in date
		// alone.
		pick(search, R.id.form_search_button_checkout, 31);
		pick(search, R.id.form_search_button_checkin, 365); // moves check-out to the day after
		assertEquals(date(366), host.text(search, R.id.form_search_button_checkout));
		// 365 days ahead is refused, while 364 below is accepted.
		rejected(search, "Reservations may only be made 364 days in advance. Please select an earlier arrival date.");
		pick(search, R.id.form_search_button_checkin, 364);
		// Guest spinner position 0 is refused as no adults chosen; position 1 passes.
		adults(search, 0);
		rejected(search, "Must select a number of adults");
		adults(search, 1);
		assertTrue(submit(search) instanceof ResultsListActivity); // 364 days ahead: accepted
	}

	@Test
	public void airportSearchByCodeAndItsShortCodeCheck() {
		SearchActivity search = search();
		pick(search, R.id.form_search_button_checkin, 3);
		host.click(search, R.id.search_button_airport);
		// Switching to the airport search disables its own button and keeps the dates already
		// picked.
		assertFalse(search.findViewById(R.id.search_button_airport).isEnabled());
		assertEquals(date(3), host.text(search, R.id.form_search_button_checkin)); // the dates stay
		// A one-letter code gets the empty-code message, so the check rejects short codes as well
		// as empty ones.
		host.type(search, R.id.form_search_edittext_airport, "L");
		rejected(search, "Airport Code cannot be empty");
		// The lower-case code is accepted and finds the matching property.
		host.type(search, R.id.form_search_edittext_airport, "lax");
		ResultsListActivity results = submit(search);
		assertEquals(1, list(results).getCount());
		assertEquals("Roadstay Los Angeles Airport", text(row(results, 0), R.id.text_search_results_cell_location));
	}

	@Test
	public void nearMePinsThePropertiesAroundAndASecondTapOpensOne() {
		// Set before the screens open, so the near-me map finds this fix when it starts.
		here(32.72, -117.16);
		SearchActivity search = search();
		host.click(search, R.id.search_button_near);
		SearchMapActivity near = host.next(search);
		assertEquals("Near me", host.text(near, R.id.header_text));
		List<Marker> pins = map(near).getMarkers();
		assertEquals(2, pins.size());
		assertEquals("Roadstay San Diego Mission Valley", pins.get(0).getTitle());
		// Pins keep the server's order and its exact latitude.
		assertEquals(32.7668, pins.get(0).getPosition().latitude, 1e-9);
		assertEquals("Roadstay Studio San Diego Kearny Mesa", pins.get(1).getTitle());

		// A first tap only opens the pin's info window and shows a hint toast. onMarkerClick
		// returns true to consume the event, and no activity starts.
		assertTrue(near.onMarkerClick(pins.get(1)));
		assertTrue(pins.get(1).isInfoWindowShown());
		assertEquals("Press the Roadstay logo again to make a reservation at this location.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(near).getNextStartedActivity());
		// A second tap on the same pin opens its details; await lets the background work end
		// before next takes the started screen.
		near.onMarkerClick(pins.get(1));
		host.await();
		PropertyDetails details = host.next(near);
		assertEquals("Roadstay Studio San Diego Kearny Mesa #102", host.text(details, R.id.header_text));
	}

	@Test
	public void aResultOpensThePropertyDetails() {
		SharedStringList.getInstance().getItems().clear(); // so the standard amenities are fetched
		SearchActivity search = search();
		host.type(search, R.id.form_search_edittext_city, "San Diego");
		PropertyDetails details = choose(submit(search), 0);
		assertEquals("Roadstay San Diego Mission Valley #101", host.text(details, R.id.header_text));
		assertEquals("100 Harbor View Rd", host.text(details, R.id.text_address));
		assertEquals("San Diego, CA, 92108", host.text(details, R.id.text_citystate));
		assertEquals("Phone: 619-555-0101", host.text(details, R.id.text_phone));
		assertEquals("Fax: 619-555-0102", host.text(details, R.id.text_fax));
		assertEquals("Minutes from the bay, the zoo and the old town, with a heated pool.", host.text(details, R.id.text_description));
		assertEquals("make reservation", host.text(details, R.id.button_reserve));

		Gallery gallery = details.findViewById(R.id.property_gallery);
		assertEquals(View.VISIBLE, details.findViewById(R.id.gallery_frame).getVisibility());
		// Each gallery slot is compared with the bundled test image of the same position by the
		// pixel at (10, 10), which ties every slot to its photo in order.
		String[] photos = {"exterior_blue", "room_green", "pool_cyan"};
		assertEquals(photos.length, gallery.getChildCount());
		for (int i = 0; i < photos.length; i++) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) gallery.getChildAt(i)).getDrawable()).getBitmap();
			Bitmap sent = BitmapFactory.decodeStream(getClass().getResourceAsStream("/photos/" + photos[i] + ".png"));
			assertEquals(sent.getPixel(10, 10), shown.getPixel(10, 10));
		}

		assertItems(details, R.id.wrapper_attractions, "City Zoo - 4 miles", "Old Town - 3 miles", "Bay Cruises - 6 miles");
		assertItems(details, R.id.wrapper_policies, "Check-in 3:00 PM, check-out 11:00 AM", "Guests must be 18 or older to check in");
		assertItems(details, R.id.wrapper_airports, "San Diego International Airport (SAN) - 3.3 miles");
		assertItems(details, R.id.wrapper_standard, "Free Wi-Fi in every room", "Kids stay free with a parent",
				"Free coffee in the lobby each morning", "Pets stay free, one per room", "Truck and bus parking");
		assertItems(details, R.id.wrapper_special, "Heated outdoor pool", "Guest laundry");
		assertItems(details, R.id.wrapper_additional, "Vending machines", "Free local calls", "Restaurant next door");
		ViewGroup standard = details.findViewById(R.id.wrapper_standard), additional = details.findViewById(R.id.wrapper_additional);
		// The first standard amenity has no icon at all, while some of the others map to specific
		// drawables.
		assertNull(((ImageView) standard.getChildAt(0).findViewById(R.id.item_icon)).getDrawable());
		assertEquals(R.drawable.icon_kids_free, icon(standard.getChildAt(1), R.id.item_icon));
		assertEquals(R.drawable.icon_pets, icon(standard.getChildAt(3), R.id.item_icon));
		assertEquals(R.drawable.icon_nearrestaurant, icon(additional.getChildAt(2), R.id.item_icon));

		host.click(details, R.id.button_reserve);
		// Only the started intent is recorded, so its target class name is compared.
		assertEquals(ReserveAvailabilityActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCallOnlyPropertyOffersTheCall() {
		SearchActivity search = search();
		state(search, "TX");
		// The state search lists cities; row 1, then the first result, opens a property that takes
		// reservations only by phone.
		PropertyDetails details = choose(choose(submit(search), 1), 0);
		assertEquals("Roadstay San Antonio Riverwalk #202", host.text(details, R.id.header_text));
		// For such a property the reserve button turns into a call button, and tapping it dials
		// instead of starting a screen.
		assertEquals("click to call reservations", host.text(details, R.id.button_reserve));
		host.click(details, R.id.button_reserve);
		Intent call = host.nextIntent();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:555-555-0199", call.getDataString());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void mapItPinsThePropertyAndOffersCallAndDirections() {
		here(32.72, -117.16);
		SearchActivity search = search();
		host.type(search, R.id.form_search_edittext_city, "San Diego");
		PropertyDetails details = choose(submit(search), 0);
		host.click(details, R.id.button_mapit);
		PropertyMapit mapit = host.next(details);
		assertEquals("Map", host.text(mapit, R.id.header_text));
		List<Marker> pins = map(mapit).getMarkers();
		assertEquals(1, pins.size());
		assertEquals("Roadstay San Diego Mission Valley #101", pins.get(0).getTitle());
		assertEquals(32.7668, pins.get(0).getPosition().latitude, 1e-9);
		assertEquals(-117.1521, pins.get(0).getPosition().longitude, 1e-9);
		// The single pin's info window is already open, without a tap.
		assertTrue(pins.get(0).isInfoWindowShown());

		assertEquals("619-555-0101", host.text(mapit, R.id.button_mapit_phone));
		host.click(mapit, R.id.button_mapit_phone);
		Intent call = host.nextIntent();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:619-555-0101", call.getDataString());
		host.click(mapit, R.id.button_mapit_directions);
		Intent directions = host.nextIntent();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// Directions use the navigation URI with the pin's coordinates and are addressed to the
		// maps app package.
		assertEquals("google.navigation:q=32.7668,-117.1521", directions.getDataString());
		assertEquals("com.google.android.apps.maps", directions.getPackage());
	}

	@Test
	public void theHomeButtonGoesHomeFromEachScreen() {
		Motel6Activity home = host.home();
		SearchActivity search = home(home);
		host.click(search, R.id.button_up);
		assertTrue(host.settle() instanceof Motel6Activity);

		search = home(home);
		state(search, "CA");
		DidYouMeanListActivity cities = submit(search);
		host.click(cities, R.id.button_up);
		assertTrue(host.settle() instanceof Motel6Activity);

		search = home(home);
		host.type(search, R.id.form_search_edittext_city, "San Jose");
		ResultsListActivity results = submit(search);
		host.click(results, R.id.button_up);
		assertTrue(host.settle() instanceof Motel6Activity);

		// A fix near another city, set before the two near-me blocks that follow.
		here(37.38, -121.93);
		search = home(home);
		host.click(search, R.id.search_button_near);
		host.click(host.next(search), R.id.button_up); // the map
		assertTrue(host.settle() instanceof Motel6Activity);

		search = home(home);
		host.click(search, R.id.search_button_near);
		SearchMapActivity near = host.next(search);
		// Two taps on the first pin: the first opens its info window, the second its details.
		near.onMarkerClick(map(near).getMarkers().get(0));
		near.onMarkerClick(map(near).getMarkers().get(0));
		host.await();
		host.click(host.next(near), R.id.button_up); // details over the map
		assertTrue(host.settle() instanceof Motel6Activity);

		search = home(home);
		host.type(search, R.id.form_search_edittext_city, "San Jose");
		PropertyDetails details = choose(submit(search), 0);
		host.click(details, R.id.button_mapit);
		host.click(host.next(details), R.id.button_up); // map it, over details, results and the form
		assertTrue(host.settle() instanceof Motel6Activity);
		host.click(home, R.id.button_home_find); // home works on
		assertTrue(host.next(home) instanceof SearchActivity);
	}

	// ---- the steps a user takes ----

	private SearchActivity search() {
		// Each call opens a fresh home screen, then its search form.
		return home(host.home());
	}

	private SearchActivity home(Motel6Activity home) {
		host.click(home, R.id.button_home_find);
		return host.next(home);
	}

	/**
	 * The generic return lets each caller name the screen it expects; a wrong expectation fails
	 * with ClassCastException at the assignment. A dialog message here would mean the form refused
	 * the search.
	 */
	private <T extends Activity> T submit(SearchActivity search) {
		host.click(search, R.id.button_search);
		assertNull(host.dialogMessage());
		return host.next(search);
	}

	/**
	 * Closes the error with the positive button so the form can be edited and submitted again, and
	 * checks that nothing was started.
	 */
	private void rejected(SearchActivity search, String message) {
		host.click(search, R.id.button_search);
		assertEquals(message, host.dialogMessage());
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/**
	 * Selects the entry at the code's index in FormOptions.getStateCodes, so the spinner entries
	 * must follow that array's order. An unknown code gives index -1.
	 */
	private void state(SearchActivity search, String code) {
		((Spinner) search.findViewById(R.id.form_search_spinner_state)).setSelection(Arrays.asList(FormOptions.getStateCodes()).indexOf(code));
	}

	private static void adults(SearchActivity search, int position) {
		((Spinner) search.findViewById(R.id.form_search_spinner_guests)).setSelection(position);
	}

	/** Picks a date some days from today in the date picker a date button opens. */
	private void pick(SearchActivity search, int button, int days) {
		// Opens the date picker for that button; getLatestDialog below relies on it being the
		// newest dialog.
		host.click(search, button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Adds days on the calendar so month and year roll over correctly; for example, 32 days
		// from late in a month lands in the next month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		host.click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
		// The button must show the same long form that date produces.
		assertEquals(date(days), host.text(search, button));
	}

	/**
	 * The long form, such as "Monday, June 2, 2025", in the default locale, which is what the date
	 * buttons show.
	 */
	private static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new java.text.SimpleDateFormat("EEEE, MMMM d, yyyy").format(c.getTime());
	}

	/**
	 * Requires the section to be visible and to hold exactly the given item texts, in order.
	 */
	private static void assertItems(Activity a, int wrapper, String... texts) {
		ViewGroup items = a.findViewById(wrapper);
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals(texts.length, items.getChildCount());
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], text(items.getChildAt(i), R.id.item_text));
	}

	private <T extends Activity> T choose(Activity list, int position) {
		ListView view = list(list);
		// A row made by the adapter is passed with the position as both position and id, which
		// fires the list's click listener without any layout. await lets any background fetch
		// finish before next.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		host.await();
		return host.next(list);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.search_results_listview);
	}

	/**
	 * Builds the row through the adapter rather than reading it off the screen, so rows exist even
	 * though nothing is laid out.
	 */
	private static View row(Activity a, int position) {
		ListView view = list(a);
		return view.getAdapter().getView(position, null, view);
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the drawable was loaded from, as Robolectric's shadow records it.
	 */
	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The device's last known location, as the GPS reports it. */
	private static void here(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Robolectric's LocationManager shadow hands this fix to later getLastKnownLocation calls
		// for the GPS provider.
		shadowOf(m).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * getMapAsync hands the map to a callback, so a one-slot array carries it out of the lambda.
	 * await runs the pending work so the slot is filled before it is read; otherwise null would be
	 * returned.
	 */
	private GoogleMap map(Activity a) {
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		host.await();
		return map[0];
	}
}
