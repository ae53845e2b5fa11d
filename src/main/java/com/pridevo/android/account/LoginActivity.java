/*
 * Runs the account screen, which is one layout holding six panels: login, registration,
 * registration confirmation, and three steps for a forgotten password (username, security
 * question, confirmation). The currentPage string selects the panel; updatePageVisibility shows
 * that panel and reports the matching screen name to the analytics tracker. Button listeners call
 * into this activity. Each submit method checks its form locally and, if it passes, sends
 * URL-encoded parameters through requestData. onDataReceived then reads the JSON reply and picks
 * its branch from currentPage, so the page must not change between a request and its reply. The
 * page survives recreation through onSaveInstanceState and onCreate.
 */
package com.pridevo.android.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.FormOptions;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Current panel key; one of "login", "register", "confirmation", "forgot_username",
     * "forgot_security" or "forgot_confirmation". Every show, submit and reply branch compares
     * against these exact strings.
     */
    private String currentPage = "login";

    /**
     * Fills the form on creation: optional skip button, remembered credentials, button listeners,
     * keyboard types and the spinner lists. The spinner positions chosen here are later used in
     * submitRegistration as indexes into parallel code arrays, so each list must keep the same
     * order and length as its code array.
     */
    private void setupViews(){

	// The skip button is made visible only when the launching intent carries the extra "skippable"
	// set to true; without extras it keeps its layout visibility.
	if(getIntent().getExtras()!=null){
	    Bundle data = getIntent().getExtras();
	    if(data.getBoolean("skippable", false))
		((Button)findViewById(R.id.button_skip)).setVisibility(View.VISIBLE);		
	}
	
	// Prefills the login fields only when stored credentials exist and were saved with "remember"
	// ticked, so the checkbox is always set to true here.
	if(UserSession.hasCredentials() && UserSession.isRemembered()){
	    ((EditText)findViewById(R.id.form_account_login_edittext_username)).setText(UserSession.getUsername());
	    ((EditText)findViewById(R.id.form_account_login_edittext_password)).setText(UserSession.getPassword());
	    ((CheckBox)findViewById(R.id.form_account_login_checkbox)).setChecked(UserSession.isRemembered());	    
	}
	
	((Button)findViewById(R.id.button_login)).setOnClickListener(new LoginFirstButtonClickListener(this));
	
	((Button)findViewById(R.id.button_create)).setOnClickListener(new LoginSecondButtonClickListener(this));
	
	((Button)findViewById(R.id.button_skip)).setOnClickListener(new LoginThirdButtonClickListener(this));
	
	((Button)findViewById(R.id.button_register)).setOnClickListener(new LoginFourthButtonClickListener(this));
	
	((Button)findViewById(R.id.button_continue)).setOnClickListener(new LoginFifthButtonClickListener(this));
	
	((Button)findViewById(R.id.button_forgot)).setOnClickListener(new LoginSixthButtonClickListener(this));
	
	((Button)findViewById(R.id.button_forgot_next)).setOnClickListener(new LoginSeventhButtonClickListener(this));
	
	((Button)findViewById(R.id.button_forgot_submit)).setOnClickListener(new LoginEighthButtonClickListener(this));
	
	((Button)findViewById(R.id.button_forgot_continue)).setOnClickListener(new LoginNinthButtonClickListener(this));
	
	((EditText)findViewById(R.id.form_account_register_edittext_phone)).setInputType(InputType.TYPE_CLASS_PHONE);
	((EditText)findViewById(R.id.form_account_register_edittext_fax)).setInputType(InputType.TYPE_CLASS_PHONE);
	((EditText)findViewById(R.id.form_account_register_edittext_zip)).setInputType(InputType.TYPE_CLASS_NUMBER);
	((EditText)findViewById(R.id.form_account_register_edittext_ccnumber)).setInputType(InputType.TYPE_CLASS_PHONE);
	
	// The state list is built with a prompt entry. submitRegistration maps the same position
	// through getStateCodes and treats an empty code as "not selected", so both arrays must line
	// up entry for entry.
	String[] states = FormOptions.getStateNamesWithPrompt("- select one -");
	ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, states);
	stateAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner stateSpinner = (Spinner)findViewById(R.id.form_account_register_spinner_state);
	stateSpinner.setAdapter(stateAdapter);
	
	// The country list has no prompt; it starts at the default country index, and resetForm
	// restores the same index.
	String[] countries = FormOptions.getCountryNames();
	ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, countries);
	countryAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner countrySpinner = (Spinner)findViewById(R.id.form_account_register_spinner_country);
	countrySpinner.setAdapter(countryAdapter);
	countrySpinner.setSelection(FormOptions.getDefaultCountryIndex());
	// Country changes go to a listener holding this activity, and updateZipInputType takes a
	// country position.
	countrySpinner.setOnItemSelectedListener(new LoginSpinnerItemSelectedListener(this));

	// The prompt text must match the literal that submitRegistration compares the selected
	// question against. Otherwise an unselected question would pass validation.
	String[] security = FormOptions.getSecurityQuestions("- select one -");
	ArrayAdapter<String> securityAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, security);
	securityAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner securitySpinner = (Spinner)findViewById(R.id.form_account_register_spinner_securityq);
	securitySpinner.setAdapter(securityAdapter);
	
	String[] cards = FormOptions.getCardTypeNames("- select one -");
	ArrayAdapter<String> cardAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, cards);
	cardAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner cardSpinner = (Spinner)findViewById(R.id.form_account_register_spinner_cctype);
	cardSpinner.setAdapter(cardAdapter);
	
	String[] months = getResources().getStringArray(R.array.form_month_array);
	ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, months);
	monthAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner monthSpinner = (Spinner)findViewById(R.id.form_account_register_spinner_ccmonth);
	monthSpinner.setAdapter(monthAdapter);
	
	// The same getYearOptions(0, 8) call is repeated in submitRegistration, and position 0 of that
	// list is what the expiry check compares against.
	String[] years = FormOptions.getYearOptions(0, 8);
	ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, years);
	yearAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner yearSpinner = (Spinner)findViewById(R.id.form_account_register_spinner_ccyear);
	yearSpinner.setAdapter(yearAdapter);
	
	String[] subscribe = getResources().getStringArray(R.array.form_subscribe_array);
	ArrayAdapter<String> subscribeAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, subscribe);
	subscribeAdapter.setDropDownViewResource(R.layout.cell_spinner);
	Spinner subscribeSpinner = (Spinner)findViewById(R.id.form_account_register_spinner_promotions);
	subscribeSpinner.setAdapter(subscribeAdapter);
	
    }
    
    /**
     * Shows exactly one of the six wrapper layouts and hides the other five, then reports a screen
     * name for the panel. For example, "register" makes only wrapper_register visible and sends
     * the registration screen name. An unrecognised page changes no visibility and sends nothing.
     */
    private void updatePageVisibility(){
	// Stays empty for "forgot_confirmation" and for any unknown page, which skips the tracker hit
	// below.
	String page = "";
	if(currentPage.equals("login")){
	    ((LinearLayout)findViewById(R.id.wrapper_login)).setVisibility(View.VISIBLE);
	    ((LinearLayout)findViewById(R.id.wrapper_register)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_confirmation)).setVisibility(View.GONE);
	    
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_username)).setVisibility(View.GONE);			
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_security)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_confirmation)).setVisibility(View.GONE);
	    page = "/android-app/My_Motel_6_Login";
	}else if(currentPage.equals("register")){
	    ((LinearLayout)findViewById(R.id.wrapper_login)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_register)).setVisibility(View.VISIBLE);
	    ((LinearLayout)findViewById(R.id.wrapper_confirmation)).setVisibility(View.GONE);

	    ((LinearLayout)findViewById(R.id.wrapper_forgot_username)).setVisibility(View.GONE);			
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_security)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_confirmation)).setVisibility(View.GONE);
	    page = "/android-app/Create_My_Motel6";
	}else if(currentPage.equals("confirmation")){
	    ((LinearLayout)findViewById(R.id.wrapper_login)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_register)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_confirmation)).setVisibility(View.VISIBLE);
	    
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_username)).setVisibility(View.GONE);			
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_security)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_confirmation)).setVisibility(View.GONE);
	    page = "/android-app/Create_My_Motel_6_Confirmation";
	}else if(currentPage.equals("forgot_username")){
	    ((LinearLayout)findViewById(R.id.wrapper_login)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_register)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_confirmation)).setVisibility(View.GONE);
	    
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_username)).setVisibility(View.VISIBLE);			
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_security)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_confirmation)).setVisibility(View.GONE);
	    page = "/android-app/Forgot_password";
	}else if(currentPage.equals("forgot_security")){
	    ((LinearLayout)findViewById(R.id.wrapper_login)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_register)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_confirmation)).setVisibility(View.GONE);
	    
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_username)).setVisibility(View.GONE);			
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_security)).setVisibility(View.VISIBLE);
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_confirmation)).setVisibility(View.GONE);
	    page = "/android-app/Forgot_password_security_question";
	}else if(currentPage.equals("forgot_confirmation")){
	    ((LinearLayout)findViewById(R.id.wrapper_login)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_register)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_confirmation)).setVisibility(View.GONE);
	    
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_username)).setVisibility(View.GONE);			
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_security)).setVisibility(View.GONE);
	    ((LinearLayout)findViewById(R.id.wrapper_forgot_confirmation)).setVisibility(View.VISIBLE);
	}
	// A screen-view hit is sent only when a screen name was chosen. The name is set on the tracker
	// first because the hit built here carries no name of its own.
	if(!("").equals(page)){
	    getGlobalTracker().setScreenName(page);
	    getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());		    
	}
    }

    /**
     * Switches the zip keyboard by country: any country other than "UNITED STATES" (compared
     * ignoring case) gets a text keyboard so letters can be typed, and the United States gets the
     * phone keyboard. The position must be a valid index into getCountryNames.
     */
    void updateZipInputType(int position) {
	String[] countries = FormOptions.getCountryNames();
	String country = countries[position];
	if (!country.equalsIgnoreCase("UNITED STATES")) {
	    ((EditText)findViewById(R.id.form_account_register_edittext_zip)).setInputType(InputType.TYPE_CLASS_TEXT);
	} else {
	    ((EditText)findViewById(R.id.form_account_register_edittext_zip)).setInputType(InputType.TYPE_CLASS_PHONE);
	}
    }    
    
    /**
     * Switches to the registration panel without clearing fields, so anything already typed stays.
     */
    final void showRegister() {
	currentPage = "register";
	updatePageVisibility();
    }
    
    /**
     * Clears every login and registration field and puts each spinner back to position 0 (the
     * prompt or first entry), except country, which goes back to its default index. The activity
     * then returns to the login panel.
     */
    final void resetForm() {
	((EditText)findViewById(R.id.form_account_login_edittext_username)).setText("");
	((EditText)findViewById(R.id.form_account_login_edittext_password)).setText("");
	
	((EditText)findViewById(R.id.form_account_register_edittext_email)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_cemail)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_fname)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_lname)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_phone)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_fax)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_address1)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_address2)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_city)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_zip)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_username)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_password)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_cpassword)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_securitya)).setText("");
	((EditText)findViewById(R.id.form_account_register_edittext_ccnumber)).setText("");
	
	((Spinner)findViewById(R.id.form_account_register_spinner_state)).setSelection(0);
	((Spinner)findViewById(R.id.form_account_register_spinner_country)).setSelection(FormOptions.getDefaultCountryIndex());
	((Spinner)findViewById(R.id.form_account_register_spinner_securityq)).setSelection(0);
	((Spinner)findViewById(R.id.form_account_register_spinner_cctype)).setSelection(0);
	((Spinner)findViewById(R.id.form_account_register_spinner_ccmonth)).setSelection(0);
	((Spinner)findViewById(R.id.form_account_register_spinner_ccyear)).setSelection(0);
	((Spinner)findViewById(R.id.form_account_register_spinner_promotions)).setSelection(0);
	
	currentPage = "login";
	updatePageVisibility();
    }

    /**
     * Closes the activity without setting a result.
     */
    final void cancel(){
   	this.finish();
    }

    /**
     * Either validates and submits the login form or, when another panel is showing, just switches
     * back to login. The same action therefore doubles as navigation.
     */
    final void submitLogin(){
	if(currentPage.equals("login")){
	    // The username is trimmed and the password is not. Both are URL-encoded so they can be
	    // appended to the request string, and the length checks below run on the encoded text.
	    String username = URLEncoder.encode(((EditText) findViewById(R.id.form_account_login_edittext_username)).getText().toString().trim());
	    String password = URLEncoder.encode(((EditText) findViewById(R.id.form_account_login_edittext_password)).getText().toString());
	    String message = "";
	    // The title stays "Incomplete Form" for empty fields and becomes "Login Error" only when
	    // both fields are filled but fail the format rules.
	    String title = "Incomplete Form";
	    
	    if(null != username && username.length() > 0){
		if(null != password && password.length() > 0){
		    // Rejects a username that fails isValid(3, …) or is outside 6 to 15 characters, or a
		    // password under 8. For example, user "abc" with password "secret123" fails the length
		    // test and shows "Username/Password is invalid".
		    if(!FormOptions.isValid(3, username) || username.length() < 6 || username.length() > 15 || password.length() < 8){
			message = "Username/Password is invalid";
			title = "Login Error";
		    }
		}else{
		    message = "Password cannot be empty";
		}
	    }else{
		message = "Username cannot be empty";
	    }
	    
	    //Show alert error message if needed
	    if(!message.equals("")){
		// Fills the shared helper with the title, message and button label before requesting
		// dialog 0.
		helper.setDialogTitle(title);
		helper.setDialogMessage(message);
		helper.setDialogPositiveLabel("OK");
		this.showDialog(0);
	    }else{
		// The parameter string starts with "&". The result comes back through onDataReceived while
		// currentPage is still "login".
		requestData("/mb/app/verify-customer.do", "&loginid="+ username + "&pwd=" + password, true, "Signing In Please Wait");
	    }
	}else{
	    currentPage = "login";
	    updatePageVisibility();
	}	
    }
    
    /**
     * Validates the whole registration form and submits it; when another panel is showing, it only
     * switches to the registration panel. All error messages are gathered into one
     * newline-separated message, so the user sees every problem in one dialog instead of one at a
     * time.
     */
    final void submitRegistration(){
		if(currentPage.equals("register")){
		    String email = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_email)).getText().toString().trim());
		    String cemail = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_cemail)).getText().toString().trim());
		    String fname = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_fname)).getText().toString().trim());
		    String lname = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_lname)).getText().toString().trim());
		    String phone = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_phone)).getText().toString().trim());
		    String fax = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_fax)).getText().toString().trim());
		    String address1 = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_address1)).getText().toString().trim());
		    String address2 = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_address2)).getText().toString().trim());
		    String city = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_city)).getText().toString().trim());
		    // State, country and card type are not read from the spinner text. The selected
		    // position indexes the matching code array, so a prompt position yields that array's
		    // prompt entry (an empty code for state).
		    String state = FormOptions.getStateCodes()[((Spinner)findViewById(R.id.form_account_register_spinner_state)).getSelectedItemPosition()];
		    String country = FormOptions.getCountryCodes()[((Spinner)findViewById(R.id.form_account_register_spinner_country)).getSelectedItemPosition()];
		    String zip = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_zip)).getText().toString().trim());
		    String username = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_username)).getText().toString().trim());
		    String password = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_password)).getText().toString());
		    String cpassword = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_cpassword)).getText().toString());
		    // Rebuilds the question list with the same prompt so the selected position maps to the
		    // same text. That text is URL-encoded later, when the request string is built.
		    String security = FormOptions.getSecurityQuestions("- select one -")[((Spinner)findViewById(R.id.form_account_register_spinner_securityq)).getSelectedItemPosition()];
		    String securitya = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_securitya)).getText().toString());
		    String cctype = FormOptions.getCardTypeCodes()[((Spinner)findViewById(R.id.form_account_register_spinner_cctype)).getSelectedItemPosition()];
		    String ccnumber = URLEncoder.encode(((EditText)findViewById(R.id.form_account_register_edittext_ccnumber)).getText().toString().trim());
		    String ccmonth = getResources().getStringArray(R.array.form_month_array)[((Spinner)findViewById(R.id.form_account_register_spinner_ccmonth)).getSelectedItemPosition()];
		    String ccyear = FormOptions.getYearOptions(0, 8)[((Spinner)findViewById(R.id.form_account_register_spinner_ccyear)).getSelectedItemPosition()];
		    String subscribe = getResources().getStringArray(R.array.form_subscribe_array)[((Spinner)findViewById(R.id.form_account_register_spinner_promotions)).getSelectedItemPosition()];
		    if (subscribe.equals("yes")) {
		        subscribe = "false";
		    } else if (subscribe.equals("no")) {
		        subscribe = "true";
		    }
		    
		    
		    //Field validation
		    //validate for empty fields
		    String[] years = FormOptions.getYearOptions(0, 8);
		    // Stays empty when every check passes; any text added below blocks the request.
		    String message = "";
		    
		    if(null != email && email.length() > 0){
			// The confirmation is compared to the encoded address. Both went through the same
			// encoding, so equal input gives equal strings.
			if(!cemail.equals(email)){
			    message = message + "Email Addresses do not match\n";
			}
		    }else{
			message = message + "Email Address cannot be empty\n";
		    }
		    
		    if(null==fname || fname.length() <= 0){
			message = message + "First Name cannot be empty\n";
		    }	    
		    if(null==lname || lname.length() <= 0){
			message = message + "Last Name cannot be empty\n";
		    }
		    
		    if(null!=phone && phone.length() > 0){
                // Phone must be exactly 10 characters and then pass isValid(1, …). A 9-digit
                // number reports only the length error, not both.
                if (phone.length() != 10) {
                    message = message + "Phone Number is invalid, must be  10 digits long\n";
                } else if (!FormOptions.isValid(1, phone)) {
                    message = message + "Phone Number can only contain digits\n";
                }
                    
		    }else{
			message = message + "Phone Number cannot be empty\n";
		    }
		    
            // Fax is optional: an empty field skips both checks, and a filled one follows the
            // phone rules.
            if (fax.length() > 0 && fax.length() != 10) {
                message = message + "Fax Number is invalid, must be 10 digits long\n";
            } else if (fax.length() > 0 && !FormOptions.isValid(1, fax)) {
                message = message + "Fax Number can only contain digits\n";
            }
            
		    if(null != address1 && address1.length() > 0){
				// The address is decoded before measuring because encoding can lengthen it. For
				// example, "#12" encodes to "%2312", 5 characters, but decodes back to 3
				// characters.
				if(URLDecoder.decode(address1).length()>24){
				    message = message + "Address Field cannot exceed 24 characters\n";
				}
		    }else{
				message = message + "Mailing Address cannot be empty\n";
		    }
		    
		    // The second address line may be empty; only its decoded length is limited to 24.
		    if(null == address2){
			address2 = "";
		    }else if(URLDecoder.decode(address2).length()>24){
			message = message + "Address Field cannot exceed 24 characters\n";
		    }
		    
		    // City is required and limited to 24 decoded characters, with a different message for
		    // each case.
		    if(null == city || city.length() <= 0){
			message = message + "City field cannot be empty\n";
		    }else if(URLDecoder.decode(city).length()>24){
			message = message + "City Field exceeds maximum character limit\n";
		    }
		    
		    // An empty state code means the prompt entry is still selected.
		    if(state.equals("")){
			message = message + "Must select a State/Province\n";
		    }
		    
		    if(country.equals("")){
			message = message + "Must select a Country\n";
		    }
		    
		    if(null != zip && zip.length() > 0){
				// Zip is checked with isValid(3, …), the same rule used for usernames, so the same
				// rule applies to zips in any country.
				if(!FormOptions.isValid(3, zip)){
				    message = message + "Zipcode is invalid\n";
				}
		    }else{
				message = message + "Zipcode cannot be empty\n";
		    }
		    
		    if(null != username && username.length() > 0){
				// Length is checked before character rules, so a 4-character username reports only
				// the length error.
				if(username.length() < 6 || username.length() > 15){
				    message = message + "Username must be within 6-15 characters long\n";
				}else if(!FormOptions.isValid(3, username)){
				    message = message + "Username can only contain letters and digits\n";
				}
		    }else{
				message = message + "Username cannot be empty\n";
		    }
		    
		    if(null != password && password.length() > 0){
				// Passwords are not trimmed. The match against the confirmation is checked only
				// once the length rule passes.
				if(password.length() < 8){
				    message = message + "Password must be more than 8 characters long\n";
				}else if(!cpassword.equals(password)){
				    message = message + "Passwords do not match\n";
				}
		    }else{
				message = message + "Password cannot be empty\n";
		    }
		    
		    // Detects the prompt entry by its text, so it relies on the same prompt literal used
		    // when the list was built.
		    if(security.equals("- select one -")){
			message = message + "Must select a Security Question\n";
		    }
		    
		    if(null == securitya || securitya.length() <= 0){
			message = message + "Security Answer cannot be empty\n";
		    }
		    
		    // Card details are optional. An empty card number clears type, number, month and year,
		    // so those parameters go out empty and none of the card checks run.
		    if(null == ccnumber || ccnumber.length() <= 0){
			//user skipped filling in credit card info
		    	cctype = "";
		    	ccnumber = "";
		    	ccyear = "";
		    	ccmonth = "";
		    }else{
			//user filled in credit card info
			if(cctype.equals("- select one -")){
			    message = message + "Must select a Guarantee Type\n";
			}
			// Accepts only 15 or 16 characters, then requires isValid(1, …).
			if(ccnumber.length()<15 || ccnumber.length()>16){
			    message = message + "Credit Card Number is invalid\n";
			}else if(!FormOptions.isValid(1, ccnumber)){
			    message = message + "Credit Card Number can only contain digits\n";
			}

			
			//validate if credit card was already expired
			if(ccyear.equals(years[0]) && Integer.valueOf(ccmonth).intValue() < (new Date().getMonth() + 1)){
			    message = message + "The Credit Card you entered has already expired\n";
			}
		    }
		    
		    
		    //Show alert error message if needed
		    if(!message.equals("")){
				// Every registration error uses the "Incomplete Form" title, even when the fields
				// are filled but invalid.
				helper.setDialogTitle("Incomplete Form");
				helper.setDialogMessage(message);
				helper.setDialogPositiveLabel("OK");
				this.showDialog(0);
		    }else{
				// All user text was URL-encoded when read. The security question is encoded here
				// because it was read as plain text for the prompt comparison. The middle name is
				// always sent empty.
				String requestAttributes = "&firstName=" + fname + "&lastName=" + lname + "&middleName=&phone=" + phone + "&fax=" + fax + "&address1=" 
				+ address1 + "&address2=" + address2 + "&city=" + city + "&state=" + state + "&zip=" + zip + "&country=" + country + "&email=" 
				+ email + "&confirmedEmail=" + cemail + "&guaranteeType=" + cctype + "&creditCardNumber=" + ccnumber + "&expirationMonth=" 
				+ ccmonth + "&expirationYear=" + ccyear + "&loginID=" + username + "&pwd=" + password + "&pwd2=" + cpassword + "&pwdQuestion=" 
				+ URLEncoder.encode(security) + "&pwdAnswer=" + securitya + "&emailPromo=" + subscribe;
				
                // Sent while currentPage is "register", so onDataReceived looks for
                // "confirmation_status" in the reply.
                requestData("/mb/app/create-new-customer.do", requestAttributes, true, "Creating Account Please Wait");
		    }
		}else{
		    currentPage = "register";
		    updatePageVisibility();
		}
    }
    
    /**
     * Moves to the first step of password recovery, the username entry.
     */
    final void showForgotUsername() {
	currentPage = "forgot_username";
	updatePageVisibility();
    }
    
    /**
     * Checks the recovery username with the same rules as login (isValid(3, …) and 6 to 15
     * characters), then asks the server for that account's security question. Each failure shows a
     * dialog and returns, so no request goes out.
     */
    final void requestSecurityQuestion(){
		String username = URLEncoder.encode(((EditText)findViewById(R.id.form_account_forgot_edittext_username)).getText().toString().trim());
	
		// Perform instant validation & return
		if(null != username && username.length() > 0){
		    if(!FormOptions.isValid(3, username) || username.length() < 6 || username.length() > 15){
				this.helper.setDialogTitle("Login Error");
				this.helper.setDialogMessage("Username is invalid");
				this.helper.setDialogPositiveLabel("OK");
				this.showDialog(0);
				return;
		    }
		}else{
		    this.helper.setDialogTitle("Incomplete Form");
		    this.helper.setDialogMessage("Username cannot be empty");
		    this.helper.setDialogPositiveLabel("OK");
		    this.showDialog(0);
		    return;
		}

		// Prepare rest request
		requestData("/mb/app/forget-password.do", "&loginid="	+ username, true, "Retrieving Security Question");
    }
    
	/**
	 * Sends the username, the question text and the answer for checking. The username is read
	 * again from the recovery username field, so that field must still hold the value used in the
	 * previous step.
	 */
	final void verifySecurityAnswer() {
		String username = URLEncoder.encode(((EditText) findViewById(R.id.form_account_forgot_edittext_username)).getText().toString().trim());
		// The question is the text placed in this view from the previous server reply, sent back
		// as shown.
		String securityQuestion = URLEncoder.encode(((TextView) findViewById(R.id.form_account_forgot_edittext_securityq)).getText().toString());
		String securityAnswer = URLEncoder.encode(((EditText) findViewById(R.id.form_account_forgot_edittext_securitya)).getText().toString());

		// Perform instant validation & return
		if (null == securityAnswer || securityAnswer.length() <= 0) {
			this.helper.setDialogTitle("Incomplete Form");
			this.helper.setDialogMessage("Security Answer cannot be empty");
			this.helper.setDialogPositiveLabel("OK");
			this.showDialog(0);
			return;
		}

		// Prepare rest request
		requestData("/mb/app/password-security.do", "&loginid=" + username + "&securityQuestion=" + securityQuestion + "&securityAnswer=" + securityAnswer, true, "Verifying Security Answer");
	}
	
    /**
     * Handles the server's JSON reply. An "error_list" always wins and shows its first entry.
     * Otherwise the branch is picked by the page that sent the request, and each branch only moves
     * forward when its success flag is true.
     */
    @Override
    public void onDataReceived(JSONObject result) {
		if(null != result){
		    
		    //Check for errors first then retrieve user session information
		    try{
				// getJSONArray throws when the key is missing, and the empty catch turns that into
				// "no errors" so processing continues to the page branches.
				if(null != result.getJSONArray("error_list")){
				    this.helper.setDialogTitle("Login Error");
				    this.helper.setDialogMessage(result.getJSONArray("error_list").getString(0));
				    this.helper.setDialogPositiveLabel("OK");
				    this.showDialog(0);
				    return;
				}
		    }catch(Exception e){}
		    
		    if(currentPage.equals("login")){
				try{
				    if(null != result.getJSONObject("verification_result")){
				    	if(result.getJSONObject("verification_result").getBoolean("status")){
				    		// Stores the raw field text, not the URL-encoded values that were
				    		// sent, as the session credentials.
				    		String username = ((EditText) findViewById(R.id.form_account_login_edittext_username)).getText().toString();
				    		String password = ((EditText) findViewById(R.id.form_account_login_edittext_password)).getText().toString();
				    		boolean remember = ((CheckBox)findViewById(R.id.form_account_login_checkbox)).isChecked();
						
				    		UserSession.setCredentials(username, password, remember);
					
				    		// Credentials are saved only when "remember" is ticked; they are
				    		// always set for the current session.
				    		if(remember) UserSession.saveCredentials();

				    		UserSession.verified = true;
				    		// Returns RESULT_OK to the caller and closes. A failed or missing
				    		// status leaves the login panel showing with no message.
				    		this.setResult(Activity.RESULT_OK);
				    		this.finish();
				    	}		    		    
				    }
				} catch(Exception e){}
		    }else if(currentPage.equals("register")){
				try{
				    if(result.getBoolean("confirmation_status")){
						currentPage = "confirmation";
						updatePageVisibility();
				    }
				}catch(Exception e){}
		    }else if(currentPage.equals("forgot_username")){
				try{
				    // A missing "verification_result" or "status" throws and is ignored, leaving
				    // the user on the username step.
				    if(result.getJSONObject("verification_result").getBoolean("status")){
				    	String question = result.getJSONObject("verification_result").getString("question");
				    	((TextView) findViewById(R.id.form_account_forgot_edittext_securityq)).setText(question);
					
				    	currentPage = "forgot_security";
				    	updatePageVisibility();
				    }
				    
				}catch(Exception e){}
		    }else if(currentPage.equals("forgot_security")){
				try{
				    // Only a true "security_question_verified" moves on to the confirmation panel.
				    if(result.getBoolean("security_question_verified")){
				    	currentPage = "forgot_confirmation";
				    	updatePageVisibility();
				    }
				}catch(Exception e){}
		    }
		}//End if(null != result)
    }
    
    /**
     * Overrides onCreate to load the default layout.
     * 
     * @param bundle
     *            The applications current state.
     */
    @Override
    public void onCreate(Bundle bundle) {
	
		// The layout must be set before any findViewById call in updatePageVisibility or
		// setupViews.
		super.onCreate(bundle);
		setContentView(R.layout.account_login);
		
		if(null != bundle){
		    // Restores the panel saved by onSaveInstanceState, so a recreated activity reopens on
		    // the same step. With no saved state the field keeps its "login" default.
		    this.currentPage = bundle.getString("currentPage");
		}
		
		updatePageVisibility();
		setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (first press only, ignoring key repeats) steps back one panel instead of leaving.
        // From the security step it returns to the username step; from register and most other
        // panels it returns to login.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {    
        	if (currentPage.equals("register") || currentPage.equals("confirmation") || 
        		currentPage.equals("forgot_username") || currentPage.equals("forgot_confirmation")) {
    	    	currentPage = "login";
    	    	updatePageVisibility();
    	    	return true;
        	} else if (currentPage.equals("forgot_security")) {
    	    	currentPage = "forgot_username";
    	    	updatePageVisibility();
    	    	return true;
    	    }
    	}
    	// On the login panel, or for any other key, the default handling applies, so Back from
    	// login leaves the activity.
    	return super.onKeyDown(keyCode, event);
        }
    /**
     * Overrides onResume to report the current page to the tracker.
     */
    @Override
    public void onResume() {
    	// Maps pages to screen names like updatePageVisibility, so returning to the activity
    	// reports the panel again. The hit is sent before the base onResume runs.
    	String page = "";
		if(currentPage.equals("login")){
			page = "/android-app/My_Motel_6_Login";
		}else if(currentPage.equals("register")){
			page = "/android-app/Create_My_Motel6";
		}else if(currentPage.equals("confirmation")){
			page = "/android-app/Create_My_Motel_6_Confirmation";
		}else if(currentPage.equals("forgot_username")){
			page = "/android-app/Forgot_password";
		}else if(currentPage.equals("forgot_security")){
			page = "/android-app/Forgot_password_security_question";
		}
	    getGlobalTracker().setScreenName(page);
	    getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
    	super.onResume();
    }

    /**
     * Overrides onSaveInstanceState to keep the current page.
     * 
     * @param bundle
     *            The applications current state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle){
    	// Saves the panel key so onCreate can restore it.
    	bundle.putString("currentPage", currentPage);
		super.onSaveInstanceState(bundle);
    }
   
    /**
     * Overrides setTheme for loading dpi appropriate themes.
     */
    @Override
    public void setTheme(int resid){
    	// Reads the display metrics first so the theme can depend on screen density.
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	// Low-density screens always get Theme_Standard whatever theme was requested; every other
    	// density uses the requested one.
    	if (DisplayMetrics.DENSITY_LOW == displaymetrics.densityDpi) {
    	    super.setTheme(R.style.Theme_Standard);
    	} else {
    	    super.setTheme(resid);
    	}
    }
}
