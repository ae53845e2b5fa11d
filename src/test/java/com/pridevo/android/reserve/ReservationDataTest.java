/*
 * Checks that ReservationData survives the serialize-then-parse step that each screen-to-screen
 * hand-off performs, from the search form through rooms and rates to the guest screen. passOn
 * performs one hand-off into a fresh object, so any field lost or shifted on the way shows up in
 * the getters.
 */
package com.pridevo.android.reserve;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReservationDataTest {

	/**
	 * parse fills the object it is given rather than returning one, hence the empty instance
	 * created first.
	 */
	private static ReservationData passOn(ReservationData data) {
		ReservationData next = new ReservationData();
		ReservationData.parse(next, ReservationData.serialize(data));
		return next;
	}

	@Test
	public void searchStayReachesTheResults() {
		// SearchActivity.submitSearch
		ReservationData search = new ReservationData();
		// setStay takes check-in, check-out and adults first. The next test shows the fourth
		// argument read back as the id number and the fifth as the product id.
		search.setStay("Monday, June 2, 2025", "Tuesday, June 3, 2025", "2", "", "");
		ReservationData next = passOn(search);
		assertEquals("Monday, June 2, 2025", next.getCheckIn());
		assertEquals("Tuesday, June 3, 2025", next.getCheckOut());
		assertEquals("2", next.getAdults());

		// dates cleared: leading empty fields come back empty, and the adults stay the adults
		search.setStay("", "", "3", "", "");
		next = passOn(search);
		assertEquals("", next.getCheckIn());
		assertEquals("", next.getCheckOut());
		assertEquals("3", next.getAdults());
	}

	@Test
	public void chosenRoomAndRateReachTheGuestScreen() {
		// ReserveAvailabilityActivity.submitAvailability, then the rooms list's pick
		ReservationData booking = new ReservationData();
		booking.setStay("06-02-2025", "06-04-2025", "2", "CP123", "1234");
		booking = passOn(booking);
		booking.setRoomInfo("2 Queen Beds", "59.99", "USD");
		// rooms list -> rates and policies -> guest details
		booking = passOn(passOn(booking));
		assertEquals("06-02-2025", booking.getCheckIn());
		assertEquals("06-04-2025", booking.getCheckOut());
		assertEquals("CP123", booking.getIdNumber());
		assertEquals("2 Queen Beds", booking.getRoomType());
		assertEquals("59.99", booking.getRateType());
		assertEquals("1234", booking.getProductId());
		// Nights come from the two dates: June 2 to June 4 is 2.
		assertEquals(2, booking.getNights());
		assertEquals(2, booking.getQuantity());
	}
}
