/*
 * Holds one process-wide set of login credentials, profile, payment and security-question values;
 * the static accessors read and write a single lazily created instance. Only username, password
 * and the remember flag go to the userPreferences SharedPreferences file, while everything else
 * stays in memory. getInstance, with context already set, must run before the other static
 * methods, because they dereference instance directly. clear always wipes the in-memory profile
 * data, and it also wipes the stored credentials unless remember is set.
 */
package com.pridevo.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class that holds all user session / credential information
 * Implements save / load to shared preferences
 */
public class UserSession {
	
	/**
	 * Stays null until the first getInstance call, so calling the other static methods earlier
	 * throws NullPointerException.
	 */
	private static UserSession instance = null;

	/**
	 * Must be assigned before getInstance, which uses it to open the preferences file.
	 */
	public static Context context = null;
	
	/**
	 * clear resets both flags to false; nothing in this class sets them to true.
	 */
	public static boolean profileLoaded = false;
	public static boolean verified = false;
	
	/**
	 * Backing store for username, password and remember only.
	 */
	private SharedPreferences preferences;

	// login credentials
	private boolean remember = false;
	private String username = null;
	private String password = null;
	
	// profile information
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String phone = null;
	private String fax = null;
	private String address1 = null;
	private String address2 = null;
	private String city = null;
	private String state = null;
	private String country = null;
	private String zip = null;
	private String subscribed = null;
	
	// payment information
	private String cardType = null;
	private String cardNumber = null;
	private String cardMonth = null;
	private String cardYear = null;
	
	// security data
	@SuppressWarnings("unused")
	private String securityAnswer = null;
	@SuppressWarnings("unused")
	private String securityQuestion = null;
	
	/**
	 * Private class constructor - usage of instance is prohibited
	 */
	private UserSession () {}

	/**
	 * getInstance
	 */
	public static UserSession getInstance () {
		
		// rethrowUnchecked throws the plain Exception itself, so the outer throw is never reached
		// and only satisfies the compiler.
		if (UserSession.context == null)
			throw UserSession.<RuntimeException>rethrowUnchecked(new Exception("Context must be set for class type User"));
		
		// Credentials are read from preferences only when the instance is created; later calls
		// return the same object without reloading.
		if (UserSession.instance == null) {
			UserSession.instance = new UserSession();
			UserSession.instance.preferences = context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
			
			UserSession.loadCredentials();
		}
		
		return UserSession.instance;
	}
	
	/**
	 * setCredentials
	 */
	public static void setCredentials (String username, String password, boolean remember) {
		
		// This changes memory only, so saveCredentials must follow for the values to persist.
		UserSession.instance.username = username;
		UserSession.instance.password = password;
		
		UserSession.instance.remember = remember;
		
	}
	
	/**
	 * setProfile
	 */
	public static void setProfile (Map data) {
		
		// A missing key sets its field to null, and a non-String value throws ClassCastException.
		UserSession.instance.firstName = (String) data.get("firstName");
		UserSession.instance.lastName = (String) data.get("lastName");
		UserSession.instance.email = (String) data.get("email");
		UserSession.instance.phone = (String) data.get("phone");
		UserSession.instance.fax = (String) data.get("fax");
		UserSession.instance.address1 = (String) data.get("address1");
		UserSession.instance.address2 = (String) data.get("address2");
		UserSession.instance.city = (String) data.get("city");
		UserSession.instance.state = (String) data.get("state");
		UserSession.instance.country = (String) data.get("country");
		UserSession.instance.zip = (String) data.get("zip");
		UserSession.instance.subscribed = (String) data.get("subscribed");
		
	}

	/**
	 * setPayment
	 */
	public static void setPayment (Map data) {
		
		// The payment map uses the keys type, number, month and year, which getPaymentMap returns
		// with the same names.
		UserSession.instance.cardType = (String) data.get("type");
		UserSession.instance.cardNumber = (String) data.get("number");
		UserSession.instance.cardMonth = (String) data.get("month");
		UserSession.instance.cardYear = (String) data.get("year");
		
	}
	
	/**
	 * isRemembered
	 */
	public static boolean isRemembered () {
		return UserSession.instance.remember;
	}
	
	/**
	 * getUsername
	 */
	public static String getUsername () {
		return UserSession.instance.username;
	}
	
	/**
	 * setSecurityQuestion
	 */
	public static void setSecurityQuestion (Map data) {
		
		UserSession.instance.securityAnswer = (String) data.get("answer");
		UserSession.instance.securityQuestion = (String) data.get("question");
		
	}
	
	/**
	 * getPassword
	 */
	public static String getPassword () {
		return UserSession.instance.password;
	}
	
	/**
	 * getProfileMap
	 */
	public static Map getProfileMap () {
		
		// Each call builds a new map with the same keys setProfile reads, so it can be passed back
		// to setProfile; editing it does not change the session.
		Map data = new HashMap();
		
		data.put("firstName", UserSession.instance.firstName);
		data.put("lastName", UserSession.instance.lastName);
		data.put("email", UserSession.instance.email);
		data.put("phone", UserSession.instance.phone);
		data.put("fax", UserSession.instance.fax);
		data.put("address1", UserSession.instance.address1);
		data.put("address2", UserSession.instance.address2);
		data.put("city", UserSession.instance.city);
		data.put("state", UserSession.instance.state);
		data.put("country", UserSession.instance.country);
		data.put("zip", UserSession.instance.zip);
		data.put("subscribed", UserSession.instance.subscribed);
		
		return data;
	}
	
	/**
	 * getPaymentMap
	 */
	public static Map getPaymentMap () {
		
		Map data = new HashMap();
		
		data.put("type", UserSession.instance.cardType);
		data.put("number", UserSession.instance.cardNumber);
		data.put("month", UserSession.instance.cardMonth);
		data.put("year", UserSession.instance.cardYear);
		
		return data;
	}
	
	/**
	 * getSecurityQuestionMap
	 */
	public static Map getSecurityQuestionMap () {
		
		Map data = new HashMap();
		
		data.put("answer", UserSession.instance.securityAnswer);
		data.put("question", UserSession.instance.securityQuestion);
		
		return data;
	}
	
	/**
	 * hasCredentials
	 */
	public static boolean hasCredentials () {
		
		// If either value is missing, both are nulled, so a username or password left on its own
		// never survives this check.
		boolean result = true;
		
		if (UserSession.instance.username == null || UserSession.instance.password == null) {
			
			UserSession.instance.username = null;
			UserSession.instance.password = null;
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * saveCredentials
	 */
	public static void saveCredentials () {

		// All three keys are written together with a synchronous commit; per SharedPreferences, a
		// null string value removes its key.
		SharedPreferences.Editor editor = UserSession.instance.preferences.edit();

		editor.putString("username", UserSession.instance.username);
		editor.putString("password", UserSession.instance.password);
		editor.putBoolean("remember", UserSession.instance.remember);
		
		editor.commit();
	}
	
	/**
	 * loadCredentials
	 */
	public static void loadCredentials () {
		
		// When nothing was saved, the defaults are null strings and remember set to false.
		UserSession.instance.username = UserSession.instance.preferences.getString("username", null);
		UserSession.instance.password = UserSession.instance.preferences.getString("password", null);
		UserSession.instance.remember = UserSession.instance.preferences.getBoolean("remember", false);
		
	}
	
	/**
	 * clear
	 */
	public static void clear () {
		
		// Profile, payment and security data are always cleared, and the credentials only when
		// remember is false.
		UserSession.profileLoaded = false;
		UserSession.verified = false;
		
		UserSession.instance.firstName = null;
		UserSession.instance.lastName = null;
		UserSession.instance.email = null;
		UserSession.instance.phone = null;
		UserSession.instance.fax = null;
		
		UserSession.instance.address1 = null;
		UserSession.instance.address2 = null;
		
		UserSession.instance.city = null;
		UserSession.instance.state = null;
		UserSession.instance.country = null;
		UserSession.instance.zip = null;
		UserSession.instance.subscribed = null;
		
		UserSession.instance.cardType = null;
		UserSession.instance.cardNumber = null;
		UserSession.instance.cardMonth = null;
		UserSession.instance.cardYear = null;
		
		UserSession.instance.securityAnswer = null;
		UserSession.instance.securityQuestion = null;
		
		// With remember set, username and password stay in memory and in preferences, so
		// hasCredentials still returns true afterwards.
		if (!UserSession.instance.remember) {
			
			UserSession.instance.username = null;
			UserSession.instance.password = null;
			
			SharedPreferences.Editor editor = UserSession.instance.preferences.edit();
			
			editor.remove("username");
			editor.remove("password");
			editor.remove("remember");
			
			editor.commit();
		}
	}
	
	/**
	 * Throws the given (possibly checked) exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked (Throwable thrown) throws T {
		// Because of type erasure, the cast to T does no check at run time, so the original
		// Throwable is thrown unchanged, while the compiler infers T as RuntimeException at the
		// call site.
		throw (T) thrown;
	}
}
