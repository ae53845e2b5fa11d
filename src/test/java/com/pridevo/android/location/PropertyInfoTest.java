/*
 * A property reply with no airports, no coordinates and an empty photos array is turned into a
 * PropertyInfo, serialized and read back into a fresh object. Missing coordinates come back null,
 * the missing or empty lists come back empty, and the display name joins the name and the id with
 * " #".
 */
package com.pridevo.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyInfoTest {

	@Test
	public void propertyWithoutAirportsPhotosOrCoordinatesIsHandedOn() throws Exception {
		// PropertyDetails builds it from the details reply, and the screens after it read it back
		JSONObject json = new JSONObject("{property_id: '401', property_name: 'Roadstay Fresno', property_brand: 'LDG',"
				+ " attractions: ['Zoo'], policies: ['No smoking'], specialamenities: ['Pool'], additionalamenities: ['Wifi'], photos: []}");
		PropertyInfo next = new PropertyInfo();
		// The second constructor argument is null here; the read-back object is a separate
		// instance.
		PropertyInfo.deserialize(next, PropertyInfo.serialize(new PropertyInfo(json, null)));
		assertEquals("Roadstay Fresno #401", next.getDisplayName());
		assertNull(next.getLongitude());
		assertNull(next.getLatitude());
		assertEquals("[Zoo]", next.getAttractions().toString());
		assertEquals("[Pool]", next.getSpecialAmenities().toString());
		assertEquals(0, next.getAirports().size());
		assertEquals(0, next.getPhotos().size());
	}
}
