/*
 * Lets a signed-in user edit one section of the profile, chosen once in onCreate from the "page"
 * extra and kept in page. That value then picks the visible form block, the validation branch, the
 * request URL and the part of the answer to read. setupViews pre-fills fields and spinners from
 * the UserSession maps and the FormOptions lists, so those lists must already be populated.
 * submitForm checks the input locally and either shows every problem in one dialog or posts the
 * URL-encoded fields. onDataReceived shows the server's first error, or copies the returned values
 * back into UserSession and finishes with RESULT_OK.
 */
package com.pridevo.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.FormOptions;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits one page of the signed-in customer's profile: "contact", "password" or "creditcard",
 * named by the "page" extra.
 */
public class AccountEditActivity extends BaseActivity
{
	/**
	 * Any value other than "contact" or "password" is treated as the card page everywhere: the
	 * wrapper, the submit branch and the response branch all fall through to it.
	 */
	private String page;
	
	private void setupViews()
	{
		setHeaderView((LinearLayout)findViewById(R.id.navigationWidget_ref));
		setTitleResource(R.string.title_account);
		
		// Only the wrapper for page is switched to visible here.
		findViewById(page.equals("contact") ? R.id.wrapper_contact : page.equals("password") ? R.id.wrapper_password : R.id.wrapper_creditcard).setVisibility(View.VISIBLE);
		
		((Button)findViewById(R.id.button_privacy)).setOnClickListener( new AccountEditFirstButtonClickListener(this) );
		((Button)findViewById(R.id.button_submit)).setOnClickListener( new AccountEditSecondButtonClickListener(this) );
		
		((EditText)findViewById(R.id.form_account_edit_edittext_phone)).setInputType(InputType.TYPE_CLASS_PHONE);
		((EditText)findViewById(R.id.form_account_edit_edittext_fax)).setInputType(InputType.TYPE_CLASS_PHONE);
		((EditText)findViewById(R.id.form_account_edit_edittext_zip)).setInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText)findViewById(R.id.form_account_edit_edittext_ccnumber)).setInputType(InputType.TYPE_CLASS_PHONE);
		
		// The maps are read once, at creation; the fields are not refreshed if UserSession changes
		// while the screen is open.
		Map profile = UserSession.getProfileMap();
		Map payment = UserSession.getPaymentMap();
		Map security = UserSession.getSecurityQuestionMap();
		
		((EditText)findViewById(R.id.form_account_edit_edittext_email)).setText((String) profile.get("email"));
		((EditText)findViewById(R.id.form_account_edit_edittext_cemail)).setText((String) profile.get("email"));
		((EditText)findViewById(R.id.form_account_edit_edittext_fname)).setText((String) profile.get("firstName"));
		((EditText)findViewById(R.id.form_account_edit_edittext_lname)).setText((String) profile.get("lastName"));
		((EditText)findViewById(R.id.form_account_edit_edittext_phone)).setText((String) profile.get("phone"));
		((EditText)findViewById(R.id.form_account_edit_edittext_fax)).setText((String) profile.get("fax"));
		((EditText)findViewById(R.id.form_account_edit_edittext_address1)).setText((String) profile.get("address1"));
		((EditText)findViewById(R.id.form_account_edit_edittext_address2)).setText((String) profile.get("address2"));
		((EditText)findViewById(R.id.form_account_edit_edittext_city)).setText((String) profile.get("city"));
		((EditText)findViewById(R.id.form_account_edit_edittext_zip)).setText((String) profile.get("zip"));
		((EditText)findViewById(R.id.form_account_edit_edittext_securitya)).setText((String) security.get("answer"));
		((EditText)findViewById(R.id.form_account_edit_edittext_ccnumber)).setText((String) payment.get("number"));
		
		String[] subscribe = getResources().getStringArray(R.array.form_subscribe_array);
		String[] months = getResources().getStringArray(R.array.form_month_array);
		String[] questions = FormOptions.getSecurityQuestions("- select one -");
		// Eight years starting with the current one; a stored expiry year outside that window
		// matches no value, so the spinner falls back to the first year.
		String[] years = FormOptions.getYearOptions(0, 8);
		
		// The names get the prompt in front and getStateCodes puts "" in the same slot, so names
		// and codes stay aligned index for index; a missing or unknown stored code selects the
		// prompt.
		fillSpinner(R.id.form_account_edit_spinner_state, FormOptions.getStateNamesWithPrompt("- select one -"), FormOptions.getStateCodes(), profile.get("state"));
		// Country lists have no prompt slot, so an unmatched country selects the first country in
		// the list.
		fillSpinner(R.id.form_account_edit_spinner_country, FormOptions.getCountryNames(), FormOptions.getCountryCodes(), profile.get("country"));
		// emailPromo is sent inverted ("yes" sends false) and the profile answers it back as sent
		fillSpinner(R.id.form_account_edit_spinner_promotions, subscribe, subscribe, "true".equals(profile.get("subscribed")) ? "no" : "yes");
		// Questions are matched by their full text, which is both what is shown and what is
		// stored.
		fillSpinner(R.id.form_account_edit_spinner_securityq, questions, questions, security.get("question"));
		fillSpinner(R.id.form_account_edit_spinner_cctype, FormOptions.getCardTypeNames("- select one -"), FormOptions.getCardTypeCodes(), payment.get("type"));
		fillSpinner(R.id.form_account_edit_spinner_ccmonth, months, months, payment.get("month"));
		fillSpinner(R.id.form_account_edit_spinner_ccyear, years, years, payment.get("year"));
		
		((Spinner)findViewById(R.id.form_account_edit_spinner_country)).setOnItemSelectedListener( new AccountEditSpinnerItemSelectedListener(this) );
	}
	
	/**
	 * Selects the entry whose value is the one stored, or the first entry when none is.
	 */
	private void fillSpinner(int id, String[] names, String[] values, Object selected)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, names);
		adapter.setDropDownViewResource(R.layout.cell_spinner);
		Spinner spinner = (Spinner)findViewById(id);
		spinner.setAdapter(adapter);
		// indexOf gives -1 when no value equals selected, including a null selected, and Math.max
		// turns that into 0. Example: values {"", "CA", "TX"} with selected "TX" selects position
		// 2; selected "ZZ" selects 0.
		spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(selected)));
	}
	
	private String field(int id)
	{
		// Returns the raw text, untrimmed; each caller decides whether to trim.
		return ((EditText)findViewById(id)).getText().toString();
	}
	
	private int position(int id)
	{
		return ((Spinner)findViewById(id)).getSelectedItemPosition();
	}
	
	/**
	 * position indexes getCountryNames directly, which lines up with the country spinner because
	 * that list has no prompt slot; only "UNITED STATES" (ignoring case) keeps the phone keypad,
	 * and every other country gets a text keyboard.
	 */
	final void updateZipInputType(int position)
	{
		if (! FormOptions.getCountryNames()[position].equalsIgnoreCase("UNITED STATES"))
			((EditText)findViewById(R.id.form_account_edit_edittext_zip)).setInputType(InputType.TYPE_CLASS_TEXT);
		else
			((EditText)findViewById(R.id.form_account_edit_edittext_zip)).setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	final void showPrivacyPolicy()
	{
		helper.setDialogTitle("Privacy Policy");
		helper.setDialogPositiveLabel("OK");
		// Dialog 0 is also used for validation and server errors; only the title and the button
		// label are set here.
		showDialog(0);
	}
	
	/**
	 * Each check appends its own line to message instead of stopping, so the user sees all
	 * problems at once; the request string is built even when checks fail, but it is sent only
	 * when message stays empty.
	 */
	final void submitForm()
	{
		String message = "";
		String request;
		
		if (page.equals("contact"))
		{
			// Values are URL-encoded before validation, so the length and digit checks see the
			// encoded text: a space becomes "+" and "&" becomes "%26".
			String email = URLEncoder.encode(field(R.id.form_account_edit_edittext_email).trim());
			String cemail = URLEncoder.encode(field(R.id.form_account_edit_edittext_cemail).trim());
			String fname = URLEncoder.encode(field(R.id.form_account_edit_edittext_fname).trim());
			String lname = URLEncoder.encode(field(R.id.form_account_edit_edittext_lname).trim());
			String phone = URLEncoder.encode(field(R.id.form_account_edit_edittext_phone).trim());
			String fax = URLEncoder.encode(field(R.id.form_account_edit_edittext_fax).trim());
			String address1 = URLEncoder.encode(field(R.id.form_account_edit_edittext_address1).trim());
			String address2 = URLEncoder.encode(field(R.id.form_account_edit_edittext_address2).trim());
			String city = URLEncoder.encode(field(R.id.form_account_edit_edittext_city).trim());
			String state = FormOptions.getStateCodes()[position(R.id.form_account_edit_spinner_state)];
			String country = FormOptions.getCountryCodes()[position(R.id.form_account_edit_spinner_country)];
			String zip = URLEncoder.encode(field(R.id.form_account_edit_edittext_zip).trim());
			String subscribe = getResources().getStringArray(R.array.form_subscribe_array)[position(R.id.form_account_edit_spinner_promotions)].equals("yes") ? "false" : "true";
			
			// The mismatch is reported only when an email is present; comparing the encoded forms
			// gives the same answer as comparing the trimmed texts.
			if (email.length() == 0)
				message = message + "Email Address cannot be empty\n";
			else if (! cemail.equals(email))
				message = message + "Email Addresses do not match\n";
			if (fname.length() == 0)
				message = message + "First Name cannot be empty\n";
			if (lname.length() == 0)
				message = message + "Last Name cannot be empty\n";
			// Each chain stops at its first failure. "61955" has length 5 and gets the length
			// message; "61955501ab" has 10 characters and gets the digits message.
			if (phone.length() == 0)
				message = message + "Phone Number cannot be empty\n";
			else if (phone.length() != 10)
				message = message + "Phone Number is invalid, must be  10 digits long\n";
			else if (! FormOptions.isValid(1, phone))
				message = message + "Phone Number can only contain digits\n";
			// Fax is optional; an empty fax passes both tests.
			if (fax.length() > 0 && fax.length() != 10)
				message = message + "Fax Number is invalid, must be 10 digits long\n";
			else if (fax.length() > 0 && ! FormOptions.isValid(1, fax))
				message = message + "Fax Number can only contain digits\n";
			// Lengths are measured after decoding, so the 24-character limit counts typed
			// characters rather than escapes: "A&B" is 5 characters encoded but 3 decoded.
			if (address1.length() == 0)
				message = message + "Mailing Address cannot be empty\n";
			else if (URLDecoder.decode(address1).length() > 24)
				message = message + "Address Field cannot exceed 24 characters\n";
			if (URLDecoder.decode(address2).length() > 24)
				message = message + "Address Field cannot exceed 24 characters\n";
			if (city.length() == 0)
				message = message + "City field cannot be empty\n";
			else if (URLDecoder.decode(city).length() > 24)
				message = message + "City Field exceeds maximum character limit\n";
			// Position 0 of the state spinner maps to the "" code, so leaving the prompt selected
			// triggers this message.
			if (state.equals(""))
				message = message + "Must select a State/Province\n";
			// Country codes have no prompt slot, so this fires only if the chosen country's own
			// code is "".
			if (country.equals(""))
				message = message + "Must select a Country\n";
			// Type 3 allows only letters and digits and is checked on the encoded text, so a zip
			// containing a space (sent as "+") or a hyphen fails.
			if (zip.length() == 0)
				message = message + "Zipcode cannot be empty\n";
			else if (! FormOptions.isValid(3, zip))
				message = message + "Zipcode is invalid\n";
			
			// Every parameter is sent, empty ones included, and middleName is always empty.
			request = "&firstName=" + fname + "&lastName=" + lname + "&middleName=&phone=" + phone + "&fax=" + fax + "&address1=" 
				+ address1 + "&address2=" + address2 + "&city=" + city + "&state=" + state + "&zip=" + zip + "&country=" + country 
				+ "&email=" + email + "&confirmedEmail=" + cemail + "&emailPromo=" + subscribe;
		}
		else if (page.equals("password"))
		{
			// Passwords are not trimmed, so leading and trailing spaces count toward the length
			// and become part of the new password.
			String password = URLEncoder.encode(field(R.id.form_account_edit_edittext_password));
			String cpassword = URLEncoder.encode(field(R.id.form_account_edit_edittext_cpassword));
			String security = FormOptions.getSecurityQuestions("- select one -")[position(R.id.form_account_edit_spinner_securityq)];
			String securitya = URLEncoder.encode(field(R.id.form_account_edit_edittext_securitya));
			
			// The length is taken on the encoded text: "short" has 5 characters and fails, while 8
			// characters pass. The confirmation is compared only once the length is acceptable.
			if (password.length() == 0)
				message = message + "Password cannot be empty\n";
			else if (password.length() < 8)
				message = message + "Password must be more than 8 characters long\n";
			else if (! cpassword.equals(password))
				message = message + "Passwords do not match\n";
			// The prompt is position 0 of the same list the spinner shows, so comparing the text
			// detects that no question was chosen.
			if (security.equals("- select one -"))
				message = message + "Must select a Security Question\n";
			if (securitya.length() == 0)
				message = message + "Security Answer cannot be empty\n";
			
			// The question text is encoded only here, after it has been compared with the prompt
			// in plain form.
			request = "&pwd=" + password + "&pwd2=" + cpassword + "&pwdQuestion=" + URLEncoder.encode(security) + "&pwdAnswer=" + securitya;
		}
		else
		{
			// Position 0 maps to the code "- select one -", which the check below tests for.
			String cctype = FormOptions.getCardTypeCodes()[position(R.id.form_account_edit_spinner_cctype)];
			String ccnumber = URLEncoder.encode(field(R.id.form_account_edit_edittext_ccnumber).trim());
			String ccmonth = getResources().getStringArray(R.array.form_month_array)[position(R.id.form_account_edit_spinner_ccmonth)];
			String[] years = FormOptions.getYearOptions(0, 8);
			String ccyear = years[position(R.id.form_account_edit_spinner_ccyear)];
			
			// An empty number (after trimming) skips every card check and sends empty type, month
			// and year along with it.
			if (ccnumber.length() == 0)
			{
				// no number removes the card
				cctype = "";
				ccmonth = "";
				ccyear = "";
			}
			else
			{
				if (cctype.equals("- select one -"))
					message = message + "Must select a Guarantee Type\n";
				// Accepts 15 or 16 encoded characters, then requires digits only; "41111111" has 8
				// and fails the length test.
				if (ccnumber.length() < 15 || ccnumber.length() > 16)
					message = message + "Credit Card Number is invalid\n";
				else if (! FormOptions.isValid(1, ccnumber))
					message = message + "Credit Card Number can only contain digits\n";
				// Expiry is checked only when the first offered year, the current one, is chosen,
				// and Date.getMonth is zero-based, hence the +1. Example: in May (getMonth 4,
				// giving 5), month "03" of this year is reported as expired and "05" is not.
				// Integer.valueOf needs every month entry to be numeric text.
				if (ccyear.equals(years[0]) && Integer.valueOf(ccmonth).intValue() < (new Date().getMonth() + 1))
					message = message + "The Credit Card you entered has already expired\n";
			}
			
			request = "&guaranteeType=" + cctype + "&creditCardNumber=" + ccnumber + "&expirationMonth=" + ccmonth + "&expirationYear=" + ccyear;
		}
		
		// Any collected line blocks the request, and the dialog lists all of them.
		if (! message.equals(""))
		{
			helper.setDialogTitle("Incomplete Form");
			helper.setDialogMessage(message);
			helper.setDialogPositiveLabel("OK");
			showDialog(0);
		}
		else
		{
			// The page name picks the endpoint; for example, page "password" posts to
			// /mb/app/update-profile-password.do.
			requestData("/mb/app/update-profile-" + page + ".do", request, true, "Updating Please Wait");
		}
	}
	
	@Override
	public void onDataReceived(JSONObject data)
	{
		if (data != null)
		{
			try
			{
				// With org.json, getJSONArray throws when error_list is absent, so a successful
				// answer lands in the empty catch and moves on to the parsing below. When the list
				// is present, only its first entry is shown and the screen stays open.
				if (data.getJSONArray("error_list") != null)
				{
					helper.setDialogTitle("");
					helper.setDialogMessage(data.getJSONArray("error_list").getString(0));
					helper.setDialogPositiveLabel("OK");
					showDialog(0);
					return;
				}
			}
			catch (Exception e) {}
			
			// the answer holds the page's object as the get-profile calls name it
			try
			{
				// One map is filled for the page, renaming the answer's keys to the ones
				// setupViews reads, and is then handed to the matching UserSession setter. A
				// missing key throws before that setter runs; the empty catch swallows it, and the
				// screen neither stores anything nor closes.
				Map<String, String> map = new HashMap<String, String>();
				
				if (page.equals("contact"))
				{
					JSONObject contact_info = data.getJSONObject("contact_info");
					map.put("firstName", contact_info.getString("first_name"));
					map.put("lastName", contact_info.getString("last_name"));
					map.put("email", contact_info.getString("email"));
					map.put("phone", contact_info.getString("phone"));
					map.put("fax", contact_info.getString("fax"));
					map.put("address1", contact_info.getString("address1"));
					map.put("address2", contact_info.getString("address2"));
					map.put("city", contact_info.getString("city"));
					map.put("state", contact_info.getString("selected_state"));
					map.put("country", contact_info.getString("selected_country"));
					map.put("zip", contact_info.getString("zip"));
					// Keeps the status text exactly as the server returns it; setupViews compares
					// it with "true".
					map.put("subscribed", contact_info.getString("email_promotions_status"));
					UserSession.setProfile(map);
				}
				else if (page.equals("password"))
				{
					JSONObject password_info = data.getJSONObject("password_info");
					map.put("answer", password_info.getString("security_answer"));
					map.put("question", password_info.getString("selected_security_question"));
					UserSession.setSecurityQuestion(map);
					// The stored password is the typed, unencoded field text, not the encoded
					// value that was sent; the saved credentials are rewritten only for a
					// remembered sign-in.
					UserSession.setCredentials(UserSession.getUsername(), field(R.id.form_account_edit_edittext_password), UserSession.isRemembered());
					if (UserSession.isRemembered()) UserSession.saveCredentials();
				}
				else
				{
					JSONObject payment_info = data.getJSONObject("creditcard_info");
					map.put("type", payment_info.getString("selected_creditcard_type"));
					map.put("number", payment_info.getString("creditcard_number"));
					map.put("month", payment_info.getString("selected_month"));
					map.put("year", payment_info.getString("selected_year"));
					UserSession.setPayment(map);
				}
				
				// AccountActivity hands the result on to BaseActivity, which reads extras from its intent
				setResult(RESULT_OK, new Intent());
				finish();
			}
			catch (Exception e) {}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit);
		
		// page must be set before setupViews, which uses it at once; an intent without extras
		// fails here.
		page = getIntent().getExtras().getString("page");
		setupViews();
	}
}
