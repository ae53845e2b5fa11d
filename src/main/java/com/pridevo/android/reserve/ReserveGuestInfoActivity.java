/*
 * Runs the guest details step of a booking. It rebuilds the property and reservation from the
 * starting intent, builds the form's spinners, and fills the form from the shared UserSession when
 * the user is verified. When the profile is missing, refreshForm asks for it, and onDataReceived
 * walks a chain of replies: verification, contact info, card info, then security question. Each
 * step stores its part in UserSession and requests the next, until profileLoaded is set and the
 * form is refreshed. submitReservation checks the fields, builds a URL-encoded query and posts it.
 * A reply with a confirmation number is tracked in analytics and opens the confirmation screen.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.pridevo.android.R;
import com.pridevo.android.account.LoginActivity;
import com.pridevo.android.account.UserSession;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.FormOptions;
import com.pridevo.android.location.PropertyInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * This activity displays the Guest Info screen and includes
 * functionality for retrieving stored user data.
 */
public class ReserveGuestInfoActivity extends BaseActivity {

    /**
     * Set once the skippable login screen has been launched. onSaveInstanceState stores it and
     * onCreate reads it back, so a recreated activity, for example after a rotation, does not
     * launch the login screen a second time.
     */
    private boolean             loginShown    = false;
    /**
     * Limits the static data refetch in refreshForm to one attempt. Without it, a selection step
     * that keeps throwing would call fetchStaticData and refreshForm recursively with no end. It
     * is not saved with the instance state, so a new instance gets one more retry.
     */
    private boolean             retryAttempted = false;

    /**
     * Rebuilt from the property extra in initViews and written back unchanged into the extras for
     * the confirmation screen.
     */
    private PropertyInfo        propertyLocation;
    /**
     * Rebuilt from the reservation extra. Its check-in, check-out and rate type feed the night and
     * price totals once a confirmation arrives, and trackPurchase reads its product fields.
     */
    private ReservationData     reservation;

    /**
     * Must run after setContentView, because every lookup here is by view id, and before
     * refreshForm, which selects items in the spinners set up here. Each spinner shows a display
     * array, while submitReservation reads the same position from a code array fetched separately.
     * Each display array and its code array must therefore keep the same order and length.
     */
    private void initViews() {

        setHeaderView((LinearLayout) findViewById(R.id.navigationWidget_ref));

        // Set the screen title
        setTitleResource(R.string.title_reserve_guest_info);

        // Retrieve property info passed from previous activity
        Bundle bundle = getIntent().getExtras();

        // A missing extras bundle would leave bundle null, so this screen has to be started with
        // both the property and reservation extras present.
        propertyLocation = new PropertyInfo();
        PropertyInfo.deserialize(propertyLocation,
                bundle.getString("property"));

        // ReservationData.serialize writes this same format when onDataReceived passes the
        // reservation on under the same key.
        reservation = new ReservationData();
        ReservationData.parse(reservation,
                bundle.getString("reservation"));

        // Setup listener for MAKE A RESERVATION button
        ((Button) findViewById(R.id.button_make_reservation))
                .setOnClickListener(new ReserveGuestInfoFirstClickListener(this));

        // Setup listener for POLICY: PRIVACY button
        ((Button) findViewById(R.id.button_policy_privacy))
                .setOnClickListener(new ReserveGuestInfoSecondClickListener(this));

        // Setup listener for POLICY: PET button
        ((Button) findViewById(R.id.button_policy_pet))
                .setOnClickListener(new ReserveGuestInfoThirdClickListener(this));

        // Set a variety of forms to accept only numerical input
        ((EditText) findViewById(R.id.form_guest_info_edittext_phone))
                .setInputType(InputType.TYPE_CLASS_PHONE);
        ((EditText) findViewById(R.id.form_guest_info_edittext_zip))
                .setInputType(InputType.TYPE_CLASS_NUMBER);
        ((EditText) findViewById(R.id.form_guest_info_edittext_cc_number))
                .setInputType(InputType.TYPE_CLASS_PHONE);

        // Prepare arrays to be used by spinners
        String[] stateOptions = FormOptions.getStateNamesWithPrompt("- select one -");
        // The selected cell and the drop-down rows use different layouts. The first state entry is
        // the prompt text, and submitReservation rejects the code at position 0 of getStateCodes
        // as no selection made.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, stateOptions);
        stateAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner stateSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_state);
        stateSpinner.setAdapter(stateAdapter);

        // Prepare arrays to be used by spinners
        String[] countryOptions = FormOptions.getCountryNames();
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, countryOptions);
        countryAdapter.setDropDownViewResource(R.layout.cell_spinner);
        // The listener gets a reference to this activity. updateZipInputType takes a position into
        // the same country names this spinner shows.
        final Spinner countrySpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_country);
        countrySpinner.setAdapter(countryAdapter);
        // Starts on the default country from FormOptions. refreshForm may later move it to the
        // country stored in the profile.
        countrySpinner.setSelection(FormOptions.getDefaultCountryIndex());
        countrySpinner
                .setOnItemSelectedListener(new ReserveGuestInfoItemSelectedListener(this));

        // Prepare arrays to be used by spinners
        String[] numChildrenOptions = getResources().getStringArray(
                R.array.form_children_array);
        ArrayAdapter<String> numChildrenAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, numChildrenOptions);
        numChildrenAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner numChildrenSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_children);
        numChildrenSpinner.setAdapter(numChildrenAdapter);

        // Prepare array to be used by spinners
        String[] petOptions = getResources()
                .getStringArray(R.array.form_pet_array);
        ArrayAdapter<String> petAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, petOptions);
        petAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner petSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_pet);
        petSpinner.setAdapter(petAdapter);

        // Prepare array to be used by spinners
        String[] emailPrefOptions = getResources().getStringArray(
                R.array.form_email_array);
        ArrayAdapter<String> emailPrefAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, emailPrefOptions);
        emailPrefAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner emailPrefSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_preference);
        emailPrefSpinner.setAdapter(emailPrefAdapter);

        // Prepare array to be used by spinners
        String[] cardTypeOptions = FormOptions.getCardTypeNames("- select one -");
        // As with states, position 0 is the prompt. submitReservation compares the chosen code
        // with getCardTypeCodes()[0] to detect that no type was picked.
        ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, cardTypeOptions);
        cardTypeAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner cardTypeSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_cc_type);
        cardTypeSpinner.setAdapter(cardTypeAdapter);

        // Prepare array to be used by spinners
        String[] ccMonthOptions = getResources().getStringArray(
                R.array.form_month_array);
        ArrayAdapter<String> ccMonthAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, ccMonthOptions);
        ccMonthAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner ccMonthSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_cc_month);
        ccMonthSpinner.setAdapter(ccMonthAdapter);

        // Prepare array to be used by spinners
        String[] ccYearOptions = FormOptions.getYearOptions(0, 8);
        // getYearOptions(0, 8) is called again in refreshForm and submitReservation. All three
        // calls must give the same list so that a position here stands for the same year there.
        ArrayAdapter<String> ccYearAdapter = new ArrayAdapter<String>(this,
                R.layout.cell_selected_spinner, ccYearOptions);
        ccYearAdapter.setDropDownViewResource(R.layout.cell_spinner);
        Spinner ccYearSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_cc_year);
        ccYearSpinner.setAdapter(ccYearAdapter);
    }

    /**
     * Called from onCreate, from onActivityResult after a successful login, at the end of the
     * profile chain in onDataReceived, and from itself once after a static data refetch.
     */
    private void refreshForm() {

        // The form has three states. If the user is verified and the profile is loaded, the form
        // is shown and prefilled. If the user is verified but the profile is not loaded, the
        // loading view is shown while the profile is fetched. If the user is not verified, the
        // form is shown and the skippable login is offered once.
        if (UserSession.verified) {

            if (UserSession.profileLoaded) {

                ((LinearLayout) findViewById(R.id.wrapper_form))
                        .setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.wrapper_loading))
                        .setVisibility(View.GONE);

                // Both maps are filled by onDataReceived through setProfile and setPayment. The
                // keys read below must match the keys written there.
                Map<String, String> profile = UserSession.getProfileMap();
                Map<String, String> payment = UserSession.getPaymentMap();

                // Prepare the arrays of options for the spinners
                String[] stateOptions = FormOptions.getStateCodes();
                String[] countryOptions = FormOptions.getCountryCodes();
                String[] ccTypeOptions = FormOptions.getCardTypeCodes();
                String[] ccMonthOptions = getResources().getStringArray(
                        R.array.form_month_array);
                String[] ccYearOptions = FormOptions.getYearOptions(0, 8);

                // Retrieve the spinners as objects
                Spinner stateSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_state);
                Spinner countrySpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_country);
                Spinner ccTypeSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_cc_type);
                Spinner ccMonthSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_cc_month);
                Spinner ccYearSpinner = (Spinner) findViewById(R.id.form_guest_info_spinner_cc_year);

                // Store all of the relevant user information in their
                // respective fields
                ((EditText) findViewById(R.id.form_guest_info_edittext_email))
                        .setText(profile.get("email"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_cemail))
                        .setText(profile.get("email"));
                ((TextView) findViewById(R.id.form_guest_info_edittext_fname))
                        .setText(profile.get("firstName"));
                ((TextView) findViewById(R.id.form_guest_info_edittext_lname))
                        .setText(profile.get("lastName"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_phone))
                        .setText(profile.get("phone"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_address1))
                        .setText(profile.get("address1"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_address2))
                        .setText(profile.get("address2"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_city))
                        .setText(profile.get("city"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_zip))
                        .setText(profile.get("zip"));
                ((EditText) findViewById(R.id.form_guest_info_edittext_cc_number))
                        .setText(payment.get("number"));

                // indexOf gives -1 when a stored value is not in its list. Anything thrown while
                // selecting is handled by the catch below.
                try {

                    List<String> tempStateArray = new ArrayList<String>(
                            Arrays.asList(stateOptions));
                    List<String> tempCountryArray = new ArrayList<String>(
                            Arrays.asList(countryOptions));
                    List<String> tempCardTypeArray = new ArrayList<String>(
                            Arrays.asList(ccTypeOptions));
                    List<String> tempCardMonthArray = new ArrayList<String>(
                            Arrays.asList(ccMonthOptions));
                    List<String> tempCardYearArray = new ArrayList<String>(
                            Arrays.asList(ccYearOptions));

                    // Set the spinners to show the proper selections
                    stateSpinner.setSelection(tempStateArray.indexOf(profile
                            .get("state")));

                    countrySpinner.setSelection(tempCountryArray.indexOf(profile
                            .get("country")));

                    ccTypeSpinner.setSelection(tempCardTypeArray.indexOf(payment
                            .get("type")));

                    ccMonthSpinner.setSelection(tempCardMonthArray.indexOf(payment
                            .get("month")));

                    ccYearSpinner.setSelection(tempCardYearArray.indexOf(payment
                            .get("year")));

                } catch (Exception e) {

                    // On the first failure the static option data is fetched again and the whole
                    // method runs again. The flag is set before the recursive call, so a second
                    // failure reaches the else branch and is only reported.
                    if (!retryAttempted) {

                        retryAttempted = true;
                        fetchStaticData();
                        refreshForm();
                    } else {
                        // Reported to analytics as a non-fatal exception and logged. The text
                        // fields filled above stay as they are.
                        getGlobalTracker().send(
                                new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                        Log.e("MOTEL6", e.getMessage(), e);
                    }
                }
            } else {

                // Show the loading indicator while the profile is fetched
                ((LinearLayout) findViewById(R.id.wrapper_form))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.wrapper_loading))
                        .setVisibility(View.VISIBLE);

                // The reply chain started here ends in onDataReceived, which sets profileLoaded
                // and calls this method again, so the second pass takes the prefill branch.
                fetchContactProfile();
            }
        } else {

            ((LinearLayout) findViewById(R.id.wrapper_form))
                    .setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.wrapper_loading))
                    .setVisibility(View.GONE);

            // Unverified users see the empty form at once. The login screen is launched over it
            // only while the flag is unset, with the skippable extra set to true.
            if (!loginShown) {

                Intent i = new Intent(this, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("skippable", true);
                i.putExtras(bundle);
                startActivityForResult(i, 1);
                // Set after the launch, so later refreshForm calls in this instance or a restored
                // one skip the login prompt.
                loginShown = true;
            }
        }
    }

    /**
     * Worked case: the position of the UNITED STATES entry, in any letter case, gives the phone
     * input class, and any other position gives plain text. A position outside the names array
     * throws ArrayIndexOutOfBoundsException from the array access.
     */
    void updateZipInputType(int position) {

        String[] countryOptions = FormOptions.getCountryNames();

        // Only the United States entry gets a numeric keypad for the zip code. Every other country
        // gets free text. The position must be a valid index into the country names, which are
        // the same names the country spinner shows.
        if (!countryOptions[position].equalsIgnoreCase("UNITED STATES"))
            ((EditText) findViewById(R.id.form_guest_info_edittext_zip))
                    .setInputType(InputType.TYPE_CLASS_TEXT);
        else
            ((EditText) findViewById(R.id.form_guest_info_edittext_zip))
                    .setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Reads every field and adds each problem as one line to errorString. It then shows all
     * problems together in one dialog, or, when there are none and the request code 1 session
     * check allows it, posts the reservation. Spinner values are read by position from code arrays
     * fetched again here, so these arrays must line up with the adapters set in initViews.
     */
    final void submitReservation() {

        // Collect all of the data that the user has entered
        String stemp, emailFormat, errorString = "";
        // Reused for each option array that a spinner position is looked up in.
        String[] arr = null;

        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_fname))
                .getText().toString();
        // Each text value is trimmed and then URL-encoded here. The validation below checks these
        // encoded forms, not the raw text, except the address and city lengths, which are measured
        // on the decoded text.
        final String fname = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_lname))
                .getText().toString();
        final String lname = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_email))
                .getText().toString();
        final String email = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_cemail))
                .getText().toString();
        final String cemail = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_phone))
                .getText().toString();
        final String phone = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_address1))
                .getText().toString();
        final String address1 = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_address2))
                .getText().toString();
        String address2 = URLEncoder.encode(stemp.trim());
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_city))
                .getText().toString();
        final String city = URLEncoder.encode(stemp.trim());
        arr = FormOptions.getStateCodes();
        final String state = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_state))
                .getSelectedItemPosition()];
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_zip))
                .getText().toString();
        // Zip and card number are encoded without trimming, unlike the other text fields, so any
        // surrounding spaces stay in and are encoded as plus signs.
        final String zip = URLEncoder.encode(stemp);
        arr = FormOptions.getCountryCodes();
        final String country = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_country))
                .getSelectedItemPosition()];
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_comment))
                .getText().toString();
        final String comment = URLEncoder.encode(stemp.trim());
        arr = getResources().getStringArray(R.array.form_children_array);
        // numChildren and pet are not final because empty values are replaced with defaults
        // further down.
        String numChildren = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_children))
                .getSelectedItemPosition()];
        arr = getResources().getStringArray(R.array.form_pet_array);
        String pet = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_pet))
                .getSelectedItemPosition()];
        arr = getResources().getStringArray(R.array.form_email_array);
        // The chosen email preference entry as raw text. It is mapped to html or plain just before
        // the request is built.
        final String emailPref = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_preference))
                .getSelectedItemPosition()];
        arr = FormOptions.getCardTypeCodes();
        final String ccType = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_cc_type))
                .getSelectedItemPosition()];
        stemp = ((EditText) findViewById(R.id.form_guest_info_edittext_cc_number))
                .getText().toString();
        final String ccNumber = URLEncoder.encode(stemp);
        arr = getResources().getStringArray(R.array.form_month_array);
        final String ccMonth = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_cc_month))
                .getSelectedItemPosition()];
        arr = FormOptions.getYearOptions(0, 8);
        final String ccYear = arr[((Spinner) findViewById(R.id.form_guest_info_spinner_cc_year))
                .getSelectedItemPosition()];

        // Make sure that the user has entered the necessary information

        if (fname == null || fname.equals("")) // Validate First Name
            errorString += "First name cannot be empty" + "\n";
        // These empty checks run on the encoded text. Trimming happened before encoding, so input
        // made only of spaces arrives as an empty string.
        if (lname == null || lname.equals("")) // Validate Last Name
            errorString += "Last name cannot be empty" + "\n";

        if (email == null || email.equals("")) // Validate Email
            errorString += "Email cannot be empty" + "\n";

        // Both email values went through the same trim and encoding, so equal raw text gives equal
        // encoded strings here.
        if (cemail != null && !cemail.equals("")) { // Validate Confirm Email
            if (!email.equals(cemail))
                errorString += "Email Addresses do not match" + "\n";
        } else {
            errorString += "Confirm email cannot be empty" + "\n";
        }

        // Lengths are counted on the encoded text. A space becomes +, and a character such as (
        // becomes %28, three characters long. Only 10 or 11 encoded characters reach the type-1
        // check in FormOptions. For example, 5551234567 has length 10 and goes on to that check.
        if (phone != null && !phone.equals("")) { // Validate Phone Number
            if (phone.length() > 11)
                errorString += "Phone number must be only digits, no special characters"
                        + "\n";
            else if (phone.length() < 10)
                errorString += "Phone number is too short, must be a full phone number with area code"
                        + "\n";
            else if (!FormOptions.isValid(1, phone))
                errorString += "Phone Number can only contain digits" + "\n";
        } else {
            errorString += "Phone number cannot be empty" + "\n";
        }

        // The 24-character limit is measured on the decoded text, so encoding does not inflate it.
        // For example, "12 Main St" is 14 characters once encoded but 10 after decoding.
        if (address1 == null || address1.equals(""))
            errorString += "Address cannot be empty" + "\n"; // Validate
                                                             // Address1
        else if (URLDecoder.decode(address1).length() > 24)
            errorString += "Address Field cannot exceed 24 characters" + "\n";

        // address2 is optional. Only its decoded length is checked, and an empty value passes.
        if (address2 == null) {
            address2 = "";
        } else if (URLDecoder.decode(address2).length() > 24) {
            errorString += "Address Field cannot exceed 24 characters" + "\n";
        }

        // City has the same decoded 24-character limit as the address lines.
        if (city == null || city.equals("") || city.equals(" ")) // Validate
                                                                 // City
            errorString += "City field cannot be empty" + "\n";
        else if (URLDecoder.decode(city).length() > 24)
            errorString += "City Field exceeds maximum character limit" + "\n";

        arr = FormOptions.getStateCodes();
        // Position 0 of the state codes matches the prompt entry, so choosing it counts as no
        // state selected.
        if (state == null || state.equals(arr[0])) // Validate State
            errorString += "You must select a State" + "\n";

        // The untrimmed, encoded zip is passed to the type-3 check in FormOptions.
        if (zip != null && zip.length() > 0) {
            if (!FormOptions.isValid(3, zip))
                errorString += "Zipcode is invalid" + "\n";
        } else {
            errorString += "Zipcode cannot be empty" + "\n";
        }

        // Unlike state and card type, country has no prompt entry. Only an empty code is rejected.
        if (country == null || country.equals("")) // Validate Country
            errorString += "You must select a Country" + "\n";

        // An empty children entry falls back to 0 and an empty pet entry falls back to no, and
        // neither adds an error.
        if (numChildren == null || numChildren.equals(""))
            numChildren = "0";

        if (pet == null || pet.equals("")) // Validate Pet
            pet = "no";

        // An empty entry becomes HTML. Further down, only the exact text HTML maps to html, and
        // every other entry becomes plain.
        if (emailPref == null || emailPref.equals("")) // Validate Email
                                                       // Preference
            emailFormat = "HTML";
        else
            emailFormat = emailPref;

        arr = FormOptions.getCardTypeCodes();
        // The code at position 0 matches the prompt of the card type spinner.
        if (ccType == null || ccType.equals(arr[0])) // Validate Guarantee
                                                     // Type
            errorString += "You must select a guarantee type" + "\n";

        // The number is checked only when it differs from the card number stored in UserSession,
        // so a number filled in from the saved payment profile is accepted as it is. A new number
        // must be 15 or 16 characters long after encoding and pass the type-1 check. For example,
        // a 16-digit number passes the length test and a 14-digit one fails it.
        if (!ccNumber.equals(UserSession.getPaymentMap().get("number"))) { // Validate
                                                                           // New
                                                                           // Credit
                                                                           // Card
                                                                           // Number
            if (ccNumber == null || ccNumber.equals("")
                    || ccNumber.length() < 15 || ccNumber.length() > 16) {
                errorString += "You must enter a valid credit card number"
                        + "\n";
            } else {
                if (!FormOptions.isValid(1, ccNumber))
                    errorString += "Credit Card Number can only contain digits"
                            + "\n";
            }
        }

        // Month and year each come from a spinner. Each is checked for being empty, and then both
        // are parsed together as a date.
        if (ccMonth == null || ccMonth.equals("")) // Validate Expiration Month
            errorString += "You must enter a valid expiration date" + "\n"; // and
                                                                            // Year
        else {
            if (ccYear == null || ccYear.equals(""))
                errorString += "You must enter a valid expiration date" + "\n";
            else {
                try {
                    // The pattern matches the string built next. For example, month 12 and year
                    // 2031 become "12 1 2031".
                    SimpleDateFormat sdf = new SimpleDateFormat("M d yyyy");
                    Date d = sdf
                            .parse(ccMonth + " " + "1 " + ccYear.toString());
                    // Both dates are reduced to whole days since the epoch, and today is taken as
                    // the first of the current month, so an expiry in the current month counts as
                    // not past. For example, month "3" and year "2030" parse as the first of that
                    // month, and the check fails only from April 2030 on.
                    int today = (int) (sdf.parse(new SimpleDateFormat("M 1 yyyy").format(new Date())).getTime() / DateUtils.DAY_IN_MILLIS); // Days
                                                                          // since
                                                                          // epoch.
                    int txDate = (int) (d.getTime() / DateUtils.DAY_IN_MILLIS); // Days since
                                                                  // epoch.
                    if (txDate < today)
                        errorString += "Expiration date cannot be before today"
                                + "\n";

                } catch (Exception e) {
                    // A parse failure is reported and logged only. No error line is added for it.
                    getGlobalTracker().send(
                            new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                    Log.e("MOTEL6", e.getMessage(), e);
                }
            }
        }

        // Form errors, the policy dialogs and server error messages all go through the shared
        // helper with dialog id 0. Title, message and label are set before each showDialog call.
        if (errorString != "") {

            // There are errors: inform user
            helper.setDialogTitle("Incomplete Form");
            helper.setDialogMessage(errorString);
            helper.setDialogPositiveLabel("OK");
            showDialog(0);
        } else if (!isSessionExpired(1, true)) {

            // Sent as the randomNumber parameter. A negative draw is flipped to positive by
            // multiplying by -1.
            int randomNumber = (new Random()).nextInt();
            if (randomNumber < 0) {
                randomNumber = randomNumber * -1;
            }

            // Maps the format chosen above to the lowercase value the request carries.
            String emailPreference = "";
            if (emailFormat.equals("HTML")) {
                emailPreference = "html";
            } else {
                emailPreference = "plain";
            }
            // The query starts with an ampersand. Name, email, the confirm email sent as
            // emailretype, phone, address lines, city, zip, card number and comment were
            // URL-encoded above. State, country, card type, expiry month and year, children, pet
            // and the email preference are added as they are.
            String request = "&address1="
                    + address1
                    + "&address2="
                    + address2
                    + "&city="
                    + city
                    + "&state="
                    + state
                    + "&zip="
                    + zip
                    + "&country="
                    + country
                    + "&ccExpiryMonth="
                    + ccMonth
                    + "&ccExpiryYear="
                    + ccYear
                    + "&ccNumber="
                    + ccNumber
                    + "&ccType="
                    + ccType
                    + "&email="
                    + email
                    + "&emailPreference="
                    + emailPreference
                    + "&emailretype="
                    + cemail
                    + "&firstname="
                    + fname
                    + "&lastname="
                    + lname
                    + "&guestComments="
                    + comment
                    + "&numberOfChildren="
                    + numChildren
                    + "&pet=" + pet + "&phone=" + phone + "&randomNumber="
                    + randomNumber;

            final String reqString = "/mb/app/add-reservation-post.do"
                    .replace(" ", "%20");
            // Any space left in the values that were not encoded is sent as %20.
            request = request.replace(" ", "%20");

            // onDataReceived handles the reply. Its confirmation_number branch finishes the
            // booking.
            requestData(reqString, request, true,
                    "Making Reservation Please Wait");
            // Request code 1 pairs with the isSessionExpired(1, true) check above. While that timer is
            // still fresh, a second tap does not send a second reservation.
            startTimer(1800000L, 1);
        }
    }

    /**
     * Sets its own title and button label before showing, because dialog id 0 is shared with the
     * form errors.
     */
    final void showPetPolicy() {

        // Show the Pet Policy to the user
        helper.setDialogTitle("Pet Policy");
        helper.setDialogPositiveLabel("OK");
        showDialog(0);
    }

    /**
     * Like the pet policy, it sets title and label on the shared helper and then shows dialog id
     * 0.
     */
    final void showPrivacyPolicy() {

        // Show the Privacy Policy to the user
        helper.setDialogTitle("Privacy Policy");
        helper.setDialogPositiveLabel("OK");
        showDialog(0);
    }

    /**
     * Sends one analytics purchase hit. The confirmation number becomes the transaction id, tax
     * and shipping are fixed at 0, and the product carries the reservation's id, name and quantity
     * cast to int.
     */
    protected void trackPurchase(String tid, double total, int numNights,
            ReservationData reservation) {
        double rate = 0;

        try {
            // A rate type that is not a number leaves rate at 0, so the hit is still sent.
            rate = Double.parseDouble(reservation.getRateType());
        } catch (NumberFormatException e) {

        }
        Product product = new Product()
                .setId(reservation.getProductId())
                .setName(reservation.getProductName()).setPrice(rate)
                .setQuantity((int) reservation.getQuantity());
        Log.d("MOTEL6", "" + reservation.getQuantity());
        ProductAction action = new ProductAction(
                "purchase").setTransactionId(tid).setTransactionTax(0.0).setTransactionShipping(0.0);

        HitBuilders.ScreenViewBuilder gTransaction = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);
        // The transaction screen name stays set on the tracker until onResume sets the reservation
        // screen name again.
        getGlobalTracker().setScreenName("transaction");
        getGlobalTracker().send(gTransaction.build());
    }

    /**
     * One JSON object is checked for several sections in turn, each in its own try. JSONObject
     * getters throw JSONException for a missing key, so an absent section is skipped and the next
     * one is still checked. The != null tests pass for a present key, and a missing key reaches
     * the catch instead.
     */
    @Override
    public void onDataReceived(JSONObject json) {
        if (json != null) {
            // The response may hold card and security data, so it is not logged
            Log.d("MOTEL6", "Response received");
            try {
                // A reply with an error_list shows only its first message and returns, so no later
                // section of that reply is handled.
                if (json.getJSONArray("error_list") != null) {
                    helper.setDialogTitle("");
                    helper.setDialogMessage(json.getJSONArray("error_list").getString(0));
                    helper.setDialogPositiveLabel("OK");
                    showDialog(0);
                    return;
                }
            } catch (Exception e) {
                getGlobalTracker().send(
                        new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                Log.e("MOTEL6", e.getMessage(), e);
            }

            try {
                if (json.getJSONObject("verification_result") != null) {
                    // A true status marks the session verified and requests the contact profile,
                    // the first of three fetches.
                    if(json.getJSONObject("verification_result").getBoolean("status")) {
                        UserSession.verified = true;
                        fetchContactProfile();
                    }
                }
            } catch (Exception e) {
                getGlobalTracker().send(
                        new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                Log.e("MOTEL6", e.getMessage(), e);
            }

            try {
                if (json.getJSONObject("contact_info") != null) {
                    JSONObject contactInfo = json
                            .getJSONObject("contact_info");

                    // Server field names are mapped to the keys that refreshForm reads. State and
                    // country come from the selected_ fields and are later matched against the
                    // FormOptions code arrays. One missing field throws and drops the whole
                    // section, so the card fetch is not requested.
                    Map<String, String> contactMap = new HashMap<String, String>();

                    contactMap.put("firstName",
                            contactInfo.getString("first_name"));
                    contactMap.put("lastName",
                            contactInfo.getString("last_name"));
                    contactMap.put("email", contactInfo.getString("email"));
                    contactMap.put("phone", contactInfo.getString("phone"));
                    contactMap.put("fax", contactInfo.getString("fax"));
                    contactMap.put("address1",
                            contactInfo.getString("address1"));
                    contactMap.put("address2",
                            contactInfo.getString("address2"));
                    contactMap.put("city", contactInfo.getString("city"));
                    contactMap.put("state",
                            contactInfo.getString("selected_state"));
                    contactMap.put("country",
                            contactInfo.getString("selected_country"));
                    contactMap.put("zip", contactInfo.getString("zip"));
                    contactMap.put("subscribed",
                            contactInfo.getString("email_promotions_status"));

                    UserSession.setProfile(contactMap);
                    // Requested only after the profile is stored, which keeps the three fetches in
                    // order.
                    fetchCreditCardProfile();
                }
            } catch (Exception e) {
                getGlobalTracker().send(
                        new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                Log.e("MOTEL6", e.getMessage(), e);
            }

            try {
                if (json.getJSONObject("creditcard_info") != null) {
                    JSONObject creditcardInfo = json
                            .getJSONObject("creditcard_info");

                    // These keys are read back by refreshForm for prefilling, and by
                    // submitReservation, which compares the entered number with number.
                    Map<String, String> creditMap = new HashMap<String, String>();

                    creditMap.put("type",
                            creditcardInfo.getString("selected_creditcard_type"));
                    creditMap.put("number",
                            creditcardInfo.getString("creditcard_number"));
                    creditMap.put("month",
                            creditcardInfo.getString("selected_month"));
                    creditMap.put("year", creditcardInfo
                            .getString("selected_year"));

                    UserSession.setPayment(creditMap);
                    fetchPasswordProfile();
                }
            } catch (Exception e) {
                getGlobalTracker().send(
                        new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                Log.e("MOTEL6", e.getMessage(), e);
            }

            try {
                if (json.getJSONObject("password_info") != null) {
                    JSONObject passwordInfo = json.getJSONObject("password_info");

                    // Stored through setSecurityQuestion under the keys answer and question. This
                    // is the last of the three fetches.
                    Map<String, String> passwordMap = new HashMap<String, String>();

                    passwordMap
                            .put("answer",
                                    passwordInfo.getString("security_answer"));
                    passwordMap.put(
                            "question",
                            passwordInfo
                                    .getString("selected_security_question"));

                    UserSession.setSecurityQuestion(passwordMap);

                    // profileLoaded is set only after the last step of the chain, the security
                    // question, has been stored. refreshForm can then prefill the form instead of
                    // showing the loading view again.
                    UserSession.profileLoaded = true;
                    refreshForm();
                }
            } catch (Exception e) {
                getGlobalTracker().send(
                        new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                Log.e("MOTEL6", e.getMessage(), e);
            }

            try {
                // getString throws when the key is missing, so this block runs only for a reply
                // that carries a confirmation number.
                if (json.getString("confirmation_number") != null) {

                    // Formulate a total price value
                    String numNights = "";
                    String totalPrice = "";

                    try {

                        // Check-in and check-out dates in the reservation use the MM-dd-yyyy form.
                        SimpleDateFormat fmt = new SimpleDateFormat(
                                "MM-dd-yyyy");
                        Date start = fmt.parse(reservation.getCheckIn());
                        Date end = fmt.parse(reservation.getCheckOut());

                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(start);
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(end);

                        // Count the nights by stepping one day at a time
                        long differenceInNights = 0L;
                        // For check-in 03-01-2030 and check-out 03-04-2030 the loop runs three
                        // times, giving 3 nights. A check-out on or before check-in gives 0.
                        while (startCal.before(endCal)) {
                            startCal.add(Calendar.DATE, 1);
                            differenceInNights += 1L;
                        }

                        numNights = Long.toString(differenceInNights);

                        // For example, 3 nights at a rate type of 50.0 gives 150.0. If a date
                        // fails to parse, both values stay empty. If only the rate fails,
                        // numNights is kept and totalPrice stays empty.
                        double price = Double.parseDouble(reservation.getRateType());
                        double total = differenceInNights * price;
                        totalPrice = Double.toString(total);

                    } catch (Exception e) {
                        getGlobalTracker().send(
                                new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                        Log.e("MOTEL6", e.getMessage(), e);
                    }

                    // Collect data on how many nights reserved and the total
                    // cost
                    String loggedIn;
                    // loggedIn reports the verified flag, not the profileLoaded flag.
                    if (UserSession.verified)
                        loggedIn = "Yes";
                    else
                        loggedIn = "No";

                    // Empty strings are replaced with 0 before parsing, so a failed calculation
                    // above still sends the purchase hit.
                    trackPurchase(json.getString("confirmation_number"),
                            Double.parseDouble(totalPrice == "" ? "0" : totalPrice),
                            Integer.parseInt(numNights == "" ? "0" : numNights),
                            reservation);
                    // With the example above, the action reads
                    // Number_of_Nights3_Total_Cost:150.0_Logged_In:Yes.
                    getGlobalTracker().send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("/android-app/Create_Reservation")
                                    .setAction("Number_of_Nights" + numNights
                                            + "_Total_Cost:" + totalPrice
                                            + "_Logged_In:" + loggedIn)
                                    .setLabel("Reservation").setValue(-1L).build());

                    // The confirmation screen gets the confirmation number, plus the property and
                    // reservation serialized under the same extra keys this screen read.
                    Intent i = new Intent(this, ReserveConfirmActivity.class);

                    Bundle bun = new Bundle();
                    bun.putString(
                            "confirmation_number",
                            json.getString("confirmation_number")
                                    .toString());
                    bun.putString("property",
                            PropertyInfo.serialize(propertyLocation));
                    bun.putString("reservation",
                            ReservationData.serialize(reservation));
                    i.putExtras(bun);
                    startActivityForResult(i, 0);
                }
            } catch (Exception e) {
                getGlobalTracker().send(
                        new HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
                Log.e("MOTEL6", e.getMessage(), e);
            }
        }
    }

    /**
     * The request code is not read, so results from the login screen (code 1) and the confirmation
     * screen (code 0) both take this path. Only RESULT_OK while UserSession has credentials
     * refreshes the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        if (resultCode == RESULT_CANCELED) {

            if (!UserSession.hasCredentials()) {
            }
        } else if (resultCode == RESULT_OK) {

            if (UserSession.hasCredentials())
                refreshForm();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The order matters. The layout must be set before initViews looks up views. loginShown must
     * be restored before refreshForm decides whether to launch login. When isSessionExpired(2,
     * false) is true, UserSession is cleared first, so refreshForm works from the cleared session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_guestinfo);

        if (savedInstanceState != null) {
            loginShown = savedInstanceState.getBoolean("loginShown", false);
        }
        if (isSessionExpired(2, false)) {
            UserSession.clear();
        }
        initViews();
        refreshForm();
    }

    /**
     * Sends a screen view under the reservation screen name each time the activity resumes. This
     * also replaces the transaction name that trackPurchase sets.
     */
    @Override
    public void onResume() {
        getGlobalTracker().setScreenName("/android-app/Make_Reservation");
        getGlobalTracker()
                .send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Only loginShown is saved. The other fields are rebuilt from the intent in initViews, and
     * retryAttempted starts over as false.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putBoolean("loginShown", loginShown);

        super.onSaveInstanceState(savedInstanceState);
    }
}
