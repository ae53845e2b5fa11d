/*
 * Holds one reservation as plain strings and carries it between screens as a single pipe-separated
 * string. serialize writes the fields in a fixed order. split breaks such a string into fields and
 * keeps a " | " inside one field. parse then assigns the pieces back by position. The setters fill
 * the stay and room parts. getNights counts whole days between the MM-dd-yyyy check-in and
 * check-out dates, and getQuantity reuses that count. serialize and parse must agree on slot
 * order, so a new field needs the same index in both.
 */
package com.pridevo.android.reserve;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReservationData 
{	
	//Stay Details
	private String checkIn = "";
	/**
	 * Every field starts as an empty string, so a field that is never set serializes as an empty
	 * slot between pipes rather than the text null.
	 */
	private String checkOut = "";
	private String adults = "";
	private String idNumber = "";
	private String roomCount = "";
	
	//Rate Details
	private String roomType = "";
	private String rateType = "";
	private String ratePlan = "";
	
	//property data
	private String propertyCode = "";
	private String propertyName = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String country = "";
	private String phone = "";
	private String email = "";

	//Guest Info
	private String firstName = "";
	private String lastName = "";
	private String address = "";
	private String cardType = "";
	private String cardNumber = "";
	private String expiration = "";
	private String guestCountry = "";

	//Extras
	private String specialRequest = "";
	private String arrivalTime = "";
	private String notes = "";
	
	//Confirmation
	private String confirmation = "";
	
    /**
     * Returns the difference in whole days, rounded so that a daylight saving change does not
     * count. It returns 0 if either date fails to parse as MM-dd-yyyy.
     */
    private static long daysBetween(String date1_, String date2_) {
        SimpleDateFormat myFormat = new SimpleDateFormat("MM-dd-yyyy");
        long diff = 0;
        
        try
        {
            Date date1 = myFormat.parse(date1_);
            Date date2 = myFormat.parse(date2_);
            diff = date2.getTime() - date1.getTime();
            System.out.println ("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
        }
        catch (ParseException e)
        {
        }

        // Worked example: three nights across a spring-forward change are 71 hours, and 71 / 24 =
        // 2.96 rounds to 3. A check-out before check-in gives a negative count.
        return Math.round((double) diff / DateUtils.DAY_IN_MILLIS);
    }
	/**
	 * Writes 26 slots joined by "|", indices 0 to 25 in the order parse reads them, with
	 * confirmation last and no trailing pipe. A value holding a bare "|" would split into extra
	 * tokens and shift every later field on parse. A " | " with spaces on both sides survives
	 * split.
	 */
	public static String serialize(ReservationData object)
	{
		String serialString = "";
		
		// Event Stay Details
		serialString += object.checkIn + "|";
		serialString += object.checkOut + "|";
		serialString += object.adults + "|";
		serialString += object.idNumber + "|";
		serialString += object.roomCount + "|";
		
		//Rate Details
		serialString += object.roomType + "|";
		serialString += object.rateType + "|";
		
		serialString += object.propertyCode + "|";
		serialString += object.propertyName + "|";
		serialString += object.city + "|";
		serialString += object.state + "|";
		serialString += object.zip + "|";
		serialString += object.country + "|";
		serialString += object.phone + "|";
		serialString += object.email + "|";
		
		//Guest Info
		serialString += object.firstName + "|";
		serialString += object.lastName + "|";
		serialString += object.address + "|";
		serialString += object.cardType + "|";
		serialString += object.cardNumber + "|";
		serialString += object.expiration + "|";
		serialString += object.guestCountry + "|";
		
		//Extras
		serialString += object.specialRequest + "|";
		serialString += object.arrivalTime + "|";
		serialString += object.notes + "|";
		serialString += object.getConfirmation();
		
		return serialString;
	}
	/**
	 * Fills an existing object; fields the tokens don't reach keep their old values. The length
	 * checks admit short records. Three tokens set the dates and adults. More than three add
	 * idNumber and roomCount, more than five add the two rate fields, and more than eight set the
	 * rest through index 25. Any exception is logged, and fields assigned before it stay set.
	 */
	public static void parse(ReservationData dataObject, String serialString)
	{
		String[] tokens = ReservationData.split(serialString);
		Log.d("LODGING","Reservation String: " + tokens.length + " fields");
		try
		{
			dataObject.checkIn = tokens[0];
			dataObject.checkOut = tokens[1];
			dataObject.adults = tokens[2];
			if (tokens.length > 3) {				
				dataObject.idNumber = tokens[3];
				dataObject.roomCount = tokens[4];
				
				if (tokens.length > 5){
					dataObject.roomType = tokens[5];
					dataObject.rateType = tokens[6];
					if (tokens.length > 8) {
						dataObject.propertyCode = tokens[7];
						dataObject.propertyName = tokens[8];
						dataObject.city = tokens[9];
						dataObject.state = tokens[10];
						dataObject.zip = tokens[11];
						dataObject.country = tokens[12];
						dataObject.phone = tokens[13];
						dataObject.email = tokens[14];
						dataObject.firstName = tokens[15];
						dataObject.lastName = tokens[16];
						dataObject.address = tokens[17];
						dataObject.cardType = tokens[18];
						dataObject.cardNumber = tokens[19];
						dataObject.expiration = tokens[20];
						dataObject.guestCountry = tokens[21];
						dataObject.specialRequest = tokens[22];
						dataObject.arrivalTime = tokens[23];
						dataObject.notes = tokens[24];	
						dataObject.confirmation = tokens[25];
					}			
				}
			}
		}catch (Exception e){
			Log.e("LODGING", e.getMessage(), e);
		}
	}
	/**
	 * Splits on "|", but a " | " with spaces on both sides stays inside a field. Empty fields
	 * between separators, and before the first, come back as "". For example, "a||b" gives
	 * [a, "", b] and "||3" gives ["", "", 3]. Trailing empty fields are dropped.
	 */
	public static String[] split(String s){
		List<String> list = new LinkedList<String>();
        // A match is one field: a run of characters that are each either a non-pipe or a
        // whitespace-pipe-whitespace triple, so a tab around a pipe also keeps it inside.
        Matcher m = Pattern.compile("((\\s\\|\\s)|[^|])+").matcher(s);
        // prev holds the end of the last match; starting at -1 means a match at offset 0 has no
        // empty field before it.
        int prev = -1;
        while (m.find()){
        	// Trace for "a||b": "a" ends at 1 and "b" starts at 3, so 3 - 1 - 1 = 1 empty field
        	// goes between them.
        	int diff = m.start() - prev - 1; //find out how many fields are empty
        	for(int i = 0; i < diff; i++){ //add that many blank fields
        		list.add("");
        	}
            list.add(m.group());
            prev = m.end();
        }       
        return list.toArray(new String[list.size()]);
    }
	public ReservationData()
	{
	}
	public String getCheckIn()
	{
		return this.checkIn;
	}
	public void setConfirmation(String confirmation)
	{
		this.confirmation = confirmation;
	}
	public void setRoomInfo(String type, String rateInfo, String rateCode)
	{
		this.roomType = type;
		this.rateType = rateInfo;
  		this.ratePlan = rateCode;
	}
	public void setStay(
			String checkIn, 
			String checkOut, 
			String adults, 
			String idNumber,
			String roomCount)
	{
		this.checkIn = checkIn;
		this.checkOut = checkOut;
		this.adults = adults;
		this.idNumber = idNumber;
		this.roomCount = roomCount;
	}
	public String getCheckOut()
	{
		return this.checkOut;
	}
	public String getAdults()
	{
		return this.adults;
	}
	public String getIdNumber()
	{
		return this.idNumber;
	}
	public String getRoomCount()
	{
		return this.roomCount;
	}
	public String getRoomType()
	{
		return this.roomType;
	}
	public String getRateType()
	{
		return this.rateType;
	}
	public String getConfirmation()
	{
		return this.confirmation;
	}
	/**
	 * Delegates to daysBetween, so an empty or unparsable date on either side gives 0 nights, and
	 * so does getQuantity.
	 */
	public long getNights()
	{
		return ReservationData.daysBetween(this.checkIn, this.checkOut);
	}
	/**
	 * The booked room as a tracked product: its id is the property id, which submitAvailability
	 * stores in roomCount; its name is the room type; its quantity is the nights.
	 */
	public String getProductId()
	{
		return this.roomCount;
	}
	public String getProductName()
	{
		return this.roomType;
	}
	public long getQuantity()
	{
		return getNights();
	}

}
