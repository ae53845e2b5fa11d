/*
 * Runs the search form in two layouts, city and airport, tracked by currentPage. Switching layouts
 * saves the dates and guests, swaps the content view and calls setUpForm, which sets defaults and
 * then reapplies the saved values once. submitSearch validates the form, builds the query string
 * and a ReservationData, then calls requestData; onDataReceived turns a reply into a dialog or
 * opens the did-you-mean or results list with the serialized reservation. The near button opens
 * SearchMapActivity, and onActivityResult resets the mode buttons. Page, state, dates and guests
 * survive recreation through onSaveInstanceState and onCreate.
 */
package com.pridevo.android.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.FormOptions;
import com.pridevo.android.reserve.ReservationData;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    // general
    private String currentPage = "city";

    // form views
    private Spinner stateSpinner;
    /**
     * Positions index R.array.form_guests_search_array, which saveFormState, submitSearch and
     * onSaveInstanceState all read by selected position.
     */
    Spinner guestsSpinner;
    /**
     * Both buttons hold their date as text in the "EEEE, MMMM d, yyyy" format, which
     * showDatePicker and submitSearch parse back.
     */
    Button checkinButton, checkoutButton;

    // form data
    private String savedCheckin = "", savedCheckout = "", savedGuests = "";

    /**
     * Built by submitSearch and serialized into each screen opened from onDataReceived.
     */
    private ReservationData reserveRequest;

    /**
     * Rebinds listeners and defaults on whatever layout is current, so it must run after each
     * setContentView; the state spinner exists only in the city layout, which is why stateSpinner
     * is set up only there.
     */
    private void setUpForm() {

        LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
        setHeaderView(headerView);

        setTitleResource(R.string.title_search);

        if (currentPage.equals("city")) {

            stateSpinner = (Spinner) findViewById(R.id.form_search_spinner_state);
            // The names list carries a "- optional -" prompt, and submitSearch reads the code
            // array at the same position, so the two arrays must stay aligned.
            String[] states = FormOptions.getStateNamesWithPrompt("- optional -");
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, states);
            stateAdapter.setDropDownViewResource(R.layout.cell_spinner);
            stateSpinner.setAdapter(stateAdapter);
        }

        checkinButton = (Button) findViewById(R.id.form_search_button_checkin);
        checkoutButton = (Button) findViewById(R.id.form_search_button_checkout);
        checkinButton.setOnClickListener(new ClearCheckInClickListener(this));
        checkoutButton.setOnClickListener(new ClearCheckOutClickListener(this));

        guestsSpinner = (Spinner) findViewById(R.id.form_search_spinner_guests);
        String[] guests = getResources().getStringArray(R.array.form_guests_search_array);
        ArrayAdapter<String> guestAdapter = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, guests);
        guestAdapter.setDropDownViewResource(R.layout.cell_spinner);
        guestsSpinner.setAdapter(guestAdapter);

        // Position 1 is the default guest choice unless a saved value overrides it below.
        guestsSpinner.setSelection(1);


        Button clearDates = (Button)findViewById(R.id.button_cleardates);


        clearDates.setOnClickListener(new ResetSearchFormClickListener(this));


        //default the checkin/checkout dates
        Calendar cal = Calendar.getInstance();
        // Check-in defaults to today and check-out to the next day, both written in the format the
        // rest of the class parses.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        String endDate = sdf.format(cal.getTime());
        checkinButton.setText(endDate);

        cal.add(Calendar.DAY_OF_MONTH, 1);
        endDate = sdf.format(cal.getTime());
        checkoutButton.setText(endDate);

        // restore saved data
        if (savedCheckin != "") {
            // Values from saveFormState win over the defaults just set; each is cleared after use
            // so a later rebuild starts from the defaults.
            checkinButton.setText(savedCheckin);
            savedCheckin = "";
        }
        if (savedCheckout != "") {
            checkoutButton.setText(savedCheckout);
            savedCheckout = "";
        }
        if (savedGuests != "") {
            // Matches the saved guest label against the array; with no match the default position
            // 1 stays.
            for (int i = 0; i < guests.length; i++) {
                if (guests[i].equals(savedGuests)) {
                    guestsSpinner.setSelection(i, false);
                }
            }
            savedGuests = "";
        }

        setModeButtons();

        Button search = (Button) findViewById(R.id.button_search);
        search.setOnClickListener(new SearchFormSubmitListener(this));
    }

    void showDatePicker(Button dateButton) {
        // A button still showing the hint text holds no date, so the picker opens on today.
        if (dateButton.getText().toString().equals(getResources().getString(R.string.form_button_date_hint))) {
            Calendar c = Calendar.getInstance();
            helper.year = c.get(Calendar.YEAR);
            helper.month = c.get(Calendar.MONTH);
            helper.day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
                Date date = sdf.parse(dateButton.getText().toString());
                sdf = new SimpleDateFormat("yyyy");
                helper.year = Integer.parseInt(sdf.format(date));
                sdf = new SimpleDateFormat("MM");
                // SimpleDateFormat gives a 1-based month and Calendar counts from 0, so March,
                // formatted as 03, is stored as 2. If parsing fails, the helper keeps its previous
                // year, month and day.
                helper.month = Integer.parseInt(sdf.format(date)) - 1;
                sdf = new SimpleDateFormat("d");
                helper.day = Integer.parseInt(sdf.format(date));
            } catch (Exception e) {
            }
        }
        if (dateButton == checkinButton) {
            // Opening from the check-in button hands the check-out button to the helper as return
            // target; from the check-out button the target is cleared.
            helper.setReturnDateButton(checkoutButton);
        } else {
            helper.setReturnDateButton(null);
        }
        helper.setDateButton(dateButton);
        // date picker dialog, built anew so it opens on this button's date
        removeDialog(2);
        showDialog(2);
    }

    private void setModeButtons() {
        Button cityButton = (Button) findViewById(R.id.search_button_city);
        // Each mode button is disabled while its own page is showing, so tapping it cannot rebuild
        // the same page; near stays enabled because it opens a separate screen.
        cityButton.setEnabled(!currentPage.equals("city"));
        cityButton.setOnClickListener(new SearchFormActionListener(this));
        Button airportButton = (Button) findViewById(R.id.search_button_airport);
        airportButton.setEnabled(!currentPage.equals("airport"));
        airportButton.setOnClickListener(new SearchFormSecondaryListener(this));
        Button nearButton = (Button) findViewById(R.id.search_button_near);
        nearButton.setEnabled(true);
        nearButton.setOnClickListener(new SearchFormTertiaryListener(this));
    }


    private void saveFormState() {
        // Must run before setContentView, since the replacement layout's buttons start with
        // default text.
        savedCheckin = checkinButton.getText().toString();
        savedCheckout = checkoutButton.getText().toString();
        savedGuests = getResources().getStringArray(R.array.form_guests_search_array)[guestsSpinner.getSelectedItemPosition()];
    }

    final void showCitySearch() {
        // Asking for the page already shown does nothing, so the form keeps what was entered.
        if (!currentPage.equals("city")) {
            saveFormState();
            currentPage = "city";

            BaseActivity.getGlobalTracker().setScreenName("/android-app/City_Search");
            BaseActivity.getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());

            // The new layout replaces every form view, so setUpForm has to rebind listeners and
            // reapply the values saved above.
            setContentView(R.layout.search_city);
            setUpForm();
        }
    }

    final void showAirportSearch() {
        // Same sequence as showCitySearch, with the airport layout and screen name.
        if (!currentPage.equals("airport")) {
            saveFormState();
            currentPage = "airport";
            BaseActivity.getGlobalTracker().setScreenName("/android-app/Airport_Search");
            BaseActivity.getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());
            setContentView(R.layout.search_airport);
            setUpForm();
        }
    }

    final void showNearSearch() {
        // Unlike the other modes this runs on every tap and leaves currentPage alone; near stays
        // disabled until onActivityResult calls setModeButtons, which enables it again and
        // disables the current page's button.
        saveFormState();

        Button cityButton = (Button) findViewById(R.id.search_button_city);
        cityButton.setEnabled(true);
        Button airportButton = (Button) findViewById(R.id.search_button_airport);
        airportButton.setEnabled(true);

        Button nearButton = (Button) findViewById(R.id.search_button_near);
        nearButton.setEnabled(false);

        Intent intent = new Intent(SearchActivity.this, SearchMapActivity.class);
        startActivityForResult(intent, 0);
    }

    final void submitSearch() {

        String searchParams = "";
        if (currentPage.equals("city")) {
            EditText city = (EditText) findViewById(R.id.form_search_edittext_city);
            // The check below passes when the city has at least two characters or the chosen state
            // has a non-empty code; a one-letter city with no state is rejected.
            String[] stateValues = FormOptions.getStateCodes();

            // at least a city or a state is required
            if (city.getText().toString().length() < 2 && stateValues[stateSpinner.getSelectedItemPosition()].length() <= 0) {
                //Alert that no City and no State is entered
                helper.setDialogTitle("Incomplete Form");
                helper.setDialogMessage("Please enter a city or state");
                helper.setDialogPositiveLabel("OK");
                showDialog(0);
                return;
            }
            searchParams += "&searchtype=1&brand=m6,s6";
            searchParams += "&state=" + (stateValues[stateSpinner.getSelectedItemPosition()].length() > 0 ? stateValues[stateSpinner.getSelectedItemPosition()] : "");
            // The length check uses the untrimmed text, but the trimmed text is encoded, so "San
            // Diego " is sent as "San+Diego", with URLEncoder turning the inner space into a plus
            // sign.
            searchParams += "&city=" + (URLEncoder.encode(city.getText().toString()).length() >= 1 ? URLEncoder.encode(city.getText().toString().trim()) : "");

        } else if (currentPage.equals("airport")) {
            EditText airport = (EditText) findViewById(R.id.form_search_edittext_airport);
            // The airport code also needs at least two characters; it is sent in the city
            // parameter with an empty state.
            if (airport.getText().toString().length() < 2) {
                //Alert that the airport code IS empty so we need to let the user know
                helper.setDialogTitle("Incomplete Form");
                helper.setDialogMessage("Airport Code cannot be empty");
                helper.setDialogPositiveLabel("OK");
                showDialog(0);
                return;
            }
            searchParams += "&searchtype=2&brand=m6,s6";
            searchParams += "&city=" + URLEncoder.encode(airport.getText().toString()) + "&state=";
        }

        String[] guestsValues = getResources().getStringArray(R.array.form_guests_search_array);
        String checkIn = checkinButton.getText().toString();
        String checkOut = checkoutButton.getText().toString();
        String adults = guestsValues[guestsSpinner.getSelectedItemPosition()];

        int checkDates = 0;

        // validate checkin and checkout
        Date checkinDate = null, checkoutDate = null;
        // If either date text fails to parse, for example a button showing the hint, the exception
        // is logged, checkDates stays 0 and no date or adults parameters are added.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            checkinDate = sdf.parse(checkIn);
            checkoutDate = sdf.parse(checkOut);

            // The request carries dates as two-digit month and day with a four-digit year, unlike
            // the spelled-out text on the buttons.
            SimpleDateFormat newsdf = new SimpleDateFormat("MM-dd-yyyy");
            String checkInMonth = newsdf.format(checkinDate);
            String checkOutMonth = newsdf.format(checkoutDate);

            if (checkIn != null && checkOut != null && !checkIn.equals("- optional -") && !checkOut.equals("- optional -")) {
                // queryInt gets the display strings; its nonzero results 1 to 4 pick the messages
                // below.
                checkDates = queryInt(checkIn, checkOut);
                searchParams += "&check_in=" + checkInMonth + "&check_out=" + checkOutMonth + "&adults=" + adults;
            }
        }
        catch (Exception e) {
            Log.e("HARBORINN", e.getMessage(), e);
        }

        if (checkDates != 0) {
            switch (checkDates) {
                case 1:
                    helper.setDialogMessage("Check-in" + " date cannot be before today");
                    break;
                case 2:
                    helper.setDialogMessage("Check-out" + " date cannot be before Check-in");
                    break;
                case 3:
                    helper.setDialogMessage("A maximum of 28 days may be confirmed for an online reservation. If request is for more than 28 days, please call 1-800-555-0199 for assistance.");
                    break;
                case 4:
                    // 366 - 2 evaluates to 364, so the message reads 364 days.
                    helper.setDialogMessage("Reservations may only be made " + (366 - 2) + " days in advance. Please select an earlier arrival date.");
            }
            helper.setDialogTitle("Check-in/out dates invalid!");
            helper.setDialogPositiveLabel("OK");
            showDialog(0);
            return;
        } else {
            // Even with valid dates, an empty adults label blocks the search.
            if (checkIn != null && checkOut != null && !checkIn.equals("- optional -") && !checkOut.equals("- optional -") && adults.equals("")) {
                helper.setDialogTitle("Number of adults invalid!");
                helper.setDialogMessage("Must select a number of adults");
                helper.setDialogPositiveLabel("OK");
                showDialog(0);
                return;
            }
        }

        reserveRequest = new ReservationData();
        // If either date is the prompt text, both are cleared, so the stay never holds only one
        // date.
        if (checkIn.equals("- optional -") || checkOut.equals("- optional -")) {
            checkIn = "";
            checkOut = "";
        }
        // An empty adults label is stored as "0"; the last two stay fields are left empty.
        reserveRequest.setStay(checkIn, checkOut, (adults.equals(""))?"0":adults, "", "");

        // searchParams begins with an ampersand, because every part above is appended with one.
        requestData("/app/search", searchParams, false, "Searching Please Wait");
    }

    @Override
    public void onDataReceived(JSONObject data) {

        if (data != null) {

            try {
                // A missing key makes getJSONArray throw into the empty catch, so each block runs
                // only when its key is present; an error list shows its first message and stops
                // here.
                if (data.getJSONArray("error_list") != null) {
                    helper.setDialogTitle("");
                    helper.setDialogMessage(data.getJSONArray("error_list").getString(0));
                    helper.setDialogPositiveLabel("OK");
                    showDialog(0);
                    return;
                }
            } catch (Exception e) {
            }

            try {
                JSONArray array = data.getJSONArray("city_list");
                if (array != null) {
                    // An empty city list counts as no results and returns; a non-empty one opens
                    // the list under the "cities" extra.
                    if (array.length() <= 0) {
                        helper.setDialogTitle("Search Error");
                        helper.setDialogMessage("Your search found no results!");
                        helper.setDialogPositiveLabel("OK");
                        showDialog(0);
                        return;
                    }
                    Intent intent = new Intent(SearchActivity.this, DidYouMeanListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cities", array.toString());
                    bundle.putString("reservation", ReservationData.serialize(reserveRequest));
                    intent.putExtras(bundle);
                    // No return follows any of the three list blocks, so a reply with several
                    // lists starts several screens.
                    startActivityForResult(intent, 0);

                }
            } catch (Exception e) {

            }

            try {
                if (data.getJSONArray("location_list") != null) {
                    Intent intent = new Intent(SearchActivity.this, DidYouMeanListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("json", data.getJSONArray("location_list").toString());
                    // Location and property lists go under "json", the extra that
                    // DidYouMeanListActivity and ResultsListActivity read.
                    bundle.putString("reservation", ReservationData.serialize(reserveRequest));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);

                }
            } catch (Exception e) {

            }

            try {
                if (data.getJSONArray("property_list") != null) {
                    Intent intent = new Intent(SearchActivity.this, ResultsListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("json", data.getJSONArray("property_list").toString());
                    bundle.putString("reservation", ReservationData.serialize(reserveRequest));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);

                }
            } catch (Exception e) {

            }

            try {
                // Only an explicit true shows this, since getBoolean throws when the flag is
                // missing.
                if (data.getBoolean("error")) {
                    helper.setDialogTitle("Connection Issue");
                    helper.setDialogMessage("There was an issue connecting to the server!  Please wait a moment and try again.");
                    helper.setDialogPositiveLabel("OK");
                    showDialog(0);
                }
            } catch (Exception e) {
            }

        } else {
            helper.setDialogTitle("Search Error");
            helper.setDialogMessage("Your search found no results!");
            helper.setDialogPositiveLabel("OK");
            showDialog(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the mode buttons after any child screen returns, undoing the near-mode state set
        // by showNearSearch.
        setModeButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        suppressSearch = true;

        // A fresh start opens the city form; a recreated one reads back the page, runs setUpForm,
        // then overwrites its defaults with the saved values.
        if (savedInstanceState == null) {
            setContentView(R.layout.search_city);
            setUpForm();
        } else {
            currentPage = savedInstanceState.getString("currentPage");
            if (currentPage.equals("airport")) {
                setContentView(R.layout.search_airport);
            } else {
                setContentView(R.layout.search_city);
            }
            setUpForm();
            if (currentPage.equals("city")) {
                String state = savedInstanceState.getString("state");
                String[] states = FormOptions.getStateCodes();
                ArrayList<String> statesList = new ArrayList<String>(Arrays.asList(states));
                // The saved state code is turned back into a spinner position through the code
                // list, which shares positions with the spinner's names.
                stateSpinner.setSelection(statesList.indexOf(state));
            }
            checkinButton.setText(savedInstanceState.getString("checkinDate"));
            checkoutButton.setText(savedInstanceState.getString("checkoutDate"));
            // Guests are saved as the label and matched back to a position in the same string
            // array.
            String guests = savedInstanceState.getString("guests");
            ArrayList<String> guestsList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.form_guests_search_array)));
            guestsSpinner.setSelection(guestsList.indexOf(guests));
        }

    }

    @Override
    public void onResume() {

        String page = "";
        // Any page other than airport reports the city screen name.
        if (currentPage.equals("airport")) {
            page="/android-app/Airport_Search";
        }
        else {
            page="/android-app/City_Search";
        }


        if (!page.equals("")) {

            BaseActivity.getGlobalTracker().setScreenName(page);
            BaseActivity.getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("currentPage", currentPage);
        // The state is saved only on the city page, because stateSpinner is set up only for that
        // layout.
        if (currentPage.equals("city")) {
            savedInstanceState.putString("state", FormOptions.getStateCodes()[stateSpinner.getSelectedItemPosition()]);
        }
        savedInstanceState.putString("checkinDate", checkinButton.getText().toString());
        savedInstanceState.putString("checkoutDate", checkoutButton.getText().toString());
        // These keys must match the ones onCreate reads back.
        savedInstanceState.putString("guests", getResources().getStringArray(R.array.form_guests_search_array)[guestsSpinner.getSelectedItemPosition()]);
        super.onSaveInstanceState(savedInstanceState);
    }
}
