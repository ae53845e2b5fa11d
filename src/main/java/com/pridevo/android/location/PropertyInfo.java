/*
 * Holds one property's listing data, built either from a JSON object or from a flat string. The
 * JSON constructor reads scalars through helpers that swallow errors, fills six string lists, and
 * appends any extra strings array to the process-wide SharedStringList that getCachedStrings
 * returns. serialize writes fourteen scalars and then the six lists in a fixed order, and
 * deserialize reads them back by the same positions into an existing instance, so the two must
 * change together. The remaining methods are getters and label builders over these fields.
 */
package com.pridevo.android.location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyInfo {
	
	
	/**
	 * Raw lists that hold strings; serialize and getPhotoUrls cast each item to String, so only
	 * strings or null may be added.
	 */
	private ArrayList attractions = new ArrayList(); 
	private ArrayList policies = new ArrayList(); 
	private ArrayList airports = new ArrayList(); 
	/**
	 * One instance shared by every PropertyInfo, so strings added by one constructor call are
	 * visible through all instances.
	 */
	private SharedStringList stringCache = SharedStringList.getInstance();
	private ArrayList specialAmenities = new ArrayList(); 
	private ArrayList additionalAmenities = new ArrayList(); 
	private ArrayList photos = new ArrayList(); 
	
	private String propertyId;
	private String zip;
	private String highwayLocator;
	private String phone;
	private String fax; 
	private String propertyName; 
	private String state; 
	private String city; 
	private String brand; 
	private String sizzleText;
	private String address;
	/**
	 * Boxed so a missing coordinate stays null; serialize writes such a value as the text "null"
	 * and deserialize turns it back into null.
	 */
	private Double longitude; 
	private Double latitude; 
	private boolean remodeled;
	

	/**
	 * Returns null instead of throwing when the field is absent or not convertible; the other
	 * helpers below do the same, except getArrayField, which returns an empty array.
	 */
	private String getStringField(JSONObject obj, String field) {
		String result = null; 
		try{
			result = obj.getString(field);
		}catch(Exception e){}
		return result; 
	}
	private JSONArray getArrayField(JSONObject obj, String field) {
		JSONArray result = new JSONArray(); 
		try{
			result = obj.getJSONArray(field);
		}catch(Exception e){}
		return result; 
	}
	private String getStringAt(JSONArray arr, int i) {
		String result = null; 
		try{
			result = arr.getString(i);
		}catch(Exception e){}
		return result; 
	}
	private JSONObject getObjectAt(JSONArray arr, int i) {
		JSONObject result = null; 
		try{
			result = arr.getJSONObject(i);
		}catch(Exception e){}
		return result; 
	}
	
	/**
	 * Leaves every scalar null and every list empty; deserialize can fill it from a serialized
	 * string.
	 */
	public PropertyInfo(){
		
	}
	
	
	/**
	 * Scalar fields missing from the JSON stay null; a missing list key yields an empty list.
	 */
	public PropertyInfo(JSONObject propertyJson, JSONArray strings){
		
		propertyId = getStringField(propertyJson, "property_id");
		zip = getStringField(propertyJson, "zip");
		highwayLocator = getStringField(propertyJson, "highwaylocator");
		phone = getStringField(propertyJson, "phone");
		fax = getStringField(propertyJson, "fax");
		propertyName = getStringField(propertyJson, "property_name");
		state = getStringField(propertyJson, "state");
		city = getStringField(propertyJson, "city");
		brand = getStringField(propertyJson, "property_brand");
		sizzleText = getStringField(propertyJson, "sizzletext");
		address = getStringField(propertyJson, "address");
		
		
		// The three reads share one try block, so a missing longitude leaves latitude null and
		// remodeled false, and a missing latitude skips remodeled too.
		try {
			longitude = propertyJson.getDouble("longitude");
			latitude = propertyJson.getDouble("latitude");
			remodeled = propertyJson.getBoolean("is_remodeled");
		}catch (Exception e){}

		JSONArray list = getArrayField(propertyJson, "attractions");
		for(int i = 0; i < list.length(); i++){
			// getStringAt gives null for an entry it cannot read, and that null is added to the
			// list as is.
			String attr = getStringAt(list, i);
			attractions.add(attr);
		}
		
		list = getArrayField(propertyJson, "policies");
		for(int i = 0; i < list.length(); i++){
			String pol = getStringAt(list, i);
			policies.add(pol);
		}

		list = getArrayField(propertyJson, "airports");
		for(int i = 0; i < list.length(); i++){
			String air = getStringAt(list, i);
			airports.add(air);
		}
		
		
		// The extra strings go into the shared cache, not into this instance, and accumulate over
		// every property built with them.
		if (strings != null){	
			stringCache.addAll(strings);
		}
		
        list = getArrayField(propertyJson, "specialamenities");
        for(int i = 0; i < list.length(); i++){
        	String am = getStringAt(list, i);
        	specialAmenities.add(am);        	
        }
        list = getArrayField(propertyJson, "additionalamenities");
        for(int i = 0; i < list.length(); i++){
        	String am = getStringAt(list, i);
        	additionalAmenities.add(am);        	
        }
        list = getArrayField(propertyJson, "photos");
        for(int i = 0; i < list.length(); i++){
        	JSONObject obj = getObjectAt(list, i);
        	// Each photo entry becomes a URL formed from a fixed base plus its imagename value.
        	String photo = "http://www.lodging.example/i/photos/" + getStringField(obj,"imagename");
        	photos.add(photo);        	
        }

	}
	
	// Scalar fields are joined with "||"; list items within a field are joined with "|".
	public static String serialize(PropertyInfo propInfo){
		// Null string fields turn into the text "null" through concatenation; deserialize keeps
		// that text for strings but reads it back as null only for the two coordinates.
		String result = propInfo.getPropertyId() + "||" + 
		propInfo.getZip() + "||" + 
		propInfo.getHighwayLocator() + "||" + 
		propInfo.getPhone() + "||" + 
		propInfo.getFax() + "||" + 
		propInfo.getPropertyName() + "||" + 
		propInfo.getState() + "||" + 
		propInfo.getCity() + "||" + 
		propInfo.getBrand() + "||" + 
		propInfo.getSizzleText() + "||" +
		propInfo.getAddress() + "||" +
		propInfo.getLongitude() + "||" + 
		propInfo.getLatitude() + "||" + 
		propInfo.isRemodeled();
		
		
		ArrayList list = propInfo.getAttractions();
		
		// Picks the six lists in the order deserialize expects them, as fields 14 to 19; items
		// must not contain "|" or the fields would shift on reading.
		for(int i = 0; i < 6; i++){
			switch(i){
			case 0:
				list = propInfo.getAttractions();
				break;
			case 1:
				list = propInfo.getPolicies();
				break;
			case 2:
				list = propInfo.getAirports();
				break;
			case 3:
				list = propInfo.getSpecialAmenities();
				break;
			case 4:
				list = propInfo.getAdditionalAmenities();
				break;
			case 5:
				list = propInfo.getPhotos();
				break;
			}
			
			// Every list, even an empty one, gets its own "||", so the output always splits into
			// 20 fields, e.g. an empty photos list leaves an empty last field.
			result += "||";
			for(int j = 0; j < list.size(); j++){
				String item = (String)list.get(j);
				result += item;
				// Only the photos list gets a trailing "|", e.g. "a|b|"; the item split drops
				// trailing empty strings, so it still reads back as two items.
				if ( j != list.size() - 1 || i == 5){
					result += "|";
				}
			}			
		}
					
		return result;
	}
	
	
	public static void deserialize(PropertyInfo property, String data){
		
		
		// Limit -1 keeps trailing empty fields; without it an empty photos list would drop
		// fields[19] and the read at that index would fail.
		String[] fields = data.split("\\|\\|", -1);
		
		property.propertyId = fields[0];
		property.zip = fields[1];
		property.highwayLocator = fields[2];
		property.phone = fields[3];
		
		property.fax = fields[4];
		property.propertyName = fields[5];
		property.state = fields[6];
		property.city = fields[7];
		property.brand = fields[8];
		
		property.sizzleText = fields[9];
		property.address = fields[10];
		
		// A null coordinate is written as "null", and reads back as null.
		property.longitude = "null".equals(fields[11]) ? null : Double.valueOf(fields[11]);
		property.latitude = "null".equals(fields[12]) ? null : Double.valueOf(fields[12]);
		
		// Only the exact text "true" sets the flag; anything else, including "null", reads as
		// false.
		if ("true".equals(fields[13])){
			property.remodeled = true;
		} else {
			property.remodeled = false;
		}
		
		ArrayList attractions = new ArrayList();
		// "".split("\\|") yields one empty string, so the length check is what makes an empty
		// field give an empty list; it also drops the empty piece after the photos' trailing "|".
		String[] items = fields[14].split("\\|");
		for(int i = 0; i < items.length; i++){
			if (items[i].length() > 0) attractions.add(items[i]);
		}
		ArrayList pol = new ArrayList();
		items = fields[15].split("\\|");
		for(int i = 0; i < items.length; i++){
			if (items[i].length() > 0) pol.add(items[i]);
		}
		ArrayList airports = new ArrayList();
		items = fields[16].split("\\|");
		for(int i = 0; i < items.length; i++){
			if (items[i].length() > 0) airports.add(items[i]);
		}
		ArrayList specialAmenities = new ArrayList();
		items = fields[17].split("\\|");
		for(int i = 0; i < items.length; i++){
			if (items[i].length() > 0) specialAmenities.add(items[i]);
		}
		ArrayList additionalAmenities = new ArrayList();
		items = fields[18].split("\\|");
		for(int i = 0; i < items.length; i++){
			if (items[i].length() > 0) additionalAmenities.add(items[i]);
		}
		ArrayList photos = new ArrayList();
		items = fields[19].split("\\|");
		for(int i = 0; i < items.length; i++){
			if (items[i].length() > 0) photos.add(items[i]);
		}
		
		// The lists are replaced, not merged, so anything the instance held before is discarded.
		property.attractions = attractions; 
		property.policies = pol;
		property.airports = airports; 

		property.specialAmenities = specialAmenities;
		property.additionalAmenities = additionalAmenities;
		property.photos = photos; 
		
	}

	public String getPropertyId() {
		return propertyId;
	}


	public String getZip() {
		return zip;
	}


	public String getHighwayLocator() {
		return highwayLocator;
	}


	public String getPhone() {
		return phone;
	}


	public String getFax() {
		return fax;
	}


	public String getPropertyName() {
		return propertyName;
	}


	public String getState() {
		return state;
	}


	public String getCity() {
		return city;
	}

	public String getBrand(){
		return brand;
	}
	
	public String getSizzleText(){
		return sizzleText;
	}
	
	public String getAddress(){
		return address;
	}
	public Double getLongitude(){
		return longitude;
	}
	public Double getLatitude(){
		return latitude;
	}
	public boolean isRemodeled(){
		return remodeled;
	}
	
	/**
	 * Returns the live list, so changes made by a caller alter this instance and its serialized
	 * form.
	 */
	public ArrayList getAttractions(){
		return attractions;
	}
	public ArrayList getPolicies(){
		return policies;
	}
	public ArrayList getAirports(){
		return airports;
	}
	/**
	 * Returns the shared singleton's list, so every instance gives back the same list.
	 */
	public ArrayList getCachedStrings(){
		return stringCache.getItems();
	}
	public ArrayList getSpecialAmenities(){
		return specialAmenities;
	}
	public ArrayList getAdditionalAmenities(){
		return additionalAmenities;
	}
	public ArrayList getPhotos(){
		return photos;
	}
	
	/**
	 * Plain concatenation, so a null part shows as "null", e.g. name "Inn" with a null id gives
	 * "Inn #null".
	 */
	public String getDisplayName(){
		return propertyName + " #" + propertyId;
	}
	public String getCityStateZip(){
		return city + ", " + state + ", " + zip;
	}
	public String getPhoneLabel(){
		return "Phone: " + phone; 
	}
	public String getFaxLabel(){
		return "Fax: " + fax;
	}
	
	/**
	 * Copies the photo URLs into a new array of the list's size; changing the array does not touch
	 * the list.
	 */
	public String[] getPhotoUrls() {
		String result[] = new String[photos.size()];
		for(int i =0; i < photos.size(); i++){
			result[i] = (String)photos.get(i);
		}
		return result;
	}
	

}
