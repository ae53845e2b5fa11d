/*
 * Shows the detail screen for one property passed in as JSON, then routes the user to a map, a
 * phone call or a reservation screen. onCreate sets the layout and calls loadProperty.
 * loadProperty reads the intent extras and fills the views at once when SharedStringList already
 * holds items, or asks for static data first. In the second case onDataReceived stores the
 * "Standard Amenities" array and calls populateViews. populateViews builds a PropertyInfo and
 * fills each section, and openMapit and reserveOrCall pass that PropertyInfo, serialized, to the
 * next activity.
 */
package com.pridevo.android.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.reserve.ReserveAvailabilityActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyDetails extends BaseActivity {

    /**
     * Parsed from the "json" extra; when it is null no request is made and the views stay as the
     * layout left them.
     */
    private JSONObject propertyJson = null;
    /**
     * Filled only by onDataReceived from "Standard Amenities". It stays null when loadProperty
     * finds SharedStringList non-empty and populates straight away, and PropertyInfo receives it
     * either way.
     */
    private JSONArray standardAmenities = null;
    /**
     * Set by populateViews; openMapit and reserveOrCall dereference it, so they rely on
     * populateViews having run.
     */
    private PropertyInfo propertyData = null;
    /**
     * Taken from the "reservation" extra and forwarded untouched to the reservation screen; it may
     * be null.
     */
    private String reservationId;

    /**
     * Requires the intent to carry extras, holding the property JSON under "json" and optionally a
     * reservation id under "reservation".
     */
    private void loadProperty() {
        LinearLayout titleWrapper = (LinearLayout) findViewById(R.id.navigationWidget_ref);
        this.setHeaderView(titleWrapper);

        this.setTitleResource(R.string.title_search);

        Bundle extras = getIntent().getExtras();
        propertyJson = loadObject(extras.getString("json"));
        reservationId = extras.getString("reservation");

        // A non-empty SharedStringList means the static data is already at hand, so the views fill
        // now. Otherwise requestData is asked for /app/staticdata with a progress message, and
        // populateViews is left to onDataReceived.
        if (propertyJson != null) {
            // See if we need to get some other data
            if (SharedStringList.getInstance().getItems().size() > 0)
                populateViews();
            else
                requestData("/app/staticdata", "", false, "Gathering Property Data");
        }
    }

    /**
     * Must run on the UI thread after setContentView, since it finds and changes views. Rows are
     * added to the section wrappers without clearing them first, so a second call appends another
     * set.
     */
    private void populateViews() {
        propertyData = new PropertyInfo(propertyJson, standardAmenities);

        Button checkAvail = (Button) findViewById(R.id.button_reserve);
        checkAvail.setOnClickListener(new DetailsViewClickListener(this));

        Button mapit = (Button) findViewById(R.id.button_mapit);
        mapit.setOnClickListener(new DetailsActionClickListener(this));

        Gallery photoGallery = (Gallery) findViewById(R.id.property_gallery);
        photoGallery.setAdapter(new PhotoGalleryAdapter(this, propertyData.getPhotoUrls()));

        // Brand "SS" gets the call label, which matches reserveOrCall: for that brand it dials
        // rather than opening the reservation screen.
        String brand = propertyData.getBrand();
        if (brand.equals("SS"))
            ((Button) findViewById(R.id.button_reserve)).setText("click to call reservations");
        else
            ((Button) findViewById(R.id.button_reserve)).setText("make reservation");

        String displayName = propertyData.getDisplayName();
        String address = propertyData.getAddress();
        String cityStateZip = propertyData.getCityStateZip();
        String phoneLabel = propertyData.getPhoneLabel();
        String faxLabel = propertyData.getFaxLabel();
        String sizzleText = propertyData.getSizzleText();

        ((Button) findViewById(R.id.button_reserve)).setVisibility(View.VISIBLE);
        // The gallery frame stays hidden when the property has no photos, although the adapter is
        // set either way.
        if (propertyData.getPhotos().size() != 0)
            ((FrameLayout) findViewById(R.id.gallery_frame))
                    .setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_address)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.wrapper_address)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.button_mapit)).setVisibility(View.VISIBLE);

        showMessage(displayName);

        TextView addressControl = (TextView) findViewById(R.id.text_address);
        addressControl.setText(address);
        addressControl.setVisibility(View.VISIBLE);

        TextView citystateControl = (TextView) findViewById(R.id.text_citystate);
        citystateControl.setText(cityStateZip);
        citystateControl.setVisibility(View.VISIBLE);

        TextView phoneControl = (TextView) findViewById(R.id.text_phone);
        phoneControl.setText(phoneLabel);
        phoneControl.setVisibility(View.VISIBLE);
        // Phone numbers in the label become tappable links; the fax label below is left as plain
        // text.
        Linkify.addLinks(phoneControl, Linkify.PHONE_NUMBERS);

        TextView faxControl = (TextView) findViewById(R.id.text_fax);
        faxControl.setText(faxLabel);
        faxControl.setVisibility(View.VISIBLE);

        TextView descriptionControl = (TextView) findViewById(R.id.text_description);
        descriptionControl.setText(sizzleText);
        descriptionControl.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.footer)).setVisibility(View.VISIBLE);

        // One inflater serves every section row below.
        LayoutInflater inflater = LayoutInflater.from(this);

        // These sections will be set to "VISIBLE" only if there is text available for that section
        ArrayList<String> attractions = propertyData.getAttractions();
        // A section shows its header once its list has any entry, even if every entry is "" or " "
        // and no row gets added. Other blank strings, such as two spaces, still get a row.
        if (attractions.size() > 0) {
            ((TextView) findViewById(R.id.header_attractions)).setVisibility(View.VISIBLE);
            LinearLayout wrapperAttractions = (LinearLayout) findViewById(R.id.wrapper_attractions);
            wrapperAttractions.setVisibility(View.VISIBLE);
            for (int i = 0; i < attractions.size(); i++) {
                String item = attractions.get(i);
                if (!item.equals("") && !item.equals(" ")) {
                    PropertyDetailsItem detailsItem = new PropertyDetailsItem(this, null);
                    // Inflating with the item as root attaches the row layout's children to it,
                    // which is what lets setText and setIcon find item_text and item_icon; calling
                    // them before this line would find nothing.
                    inflater.inflate(R.layout.location_property_detail_item, detailsItem);
                    detailsItem.setText(item);

                    wrapperAttractions.addView(detailsItem);
                }
            }
        }

        ArrayList<String> policies = propertyData.getPolicies();
        if (policies.size() > 0) {
            ((TextView) findViewById(R.id.header_policies)).setVisibility(View.VISIBLE);
            LinearLayout wrapperPolicies = (LinearLayout) findViewById(R.id.wrapper_policies);
            wrapperPolicies.setVisibility(View.VISIBLE);
            for (int i = 0; i < policies.size(); i++) {
                String item = policies.get(i);
                if (!item.equals("") && !item.equals(" ")) {
                    PropertyDetailsItem detailsItem = new PropertyDetailsItem(this, null);
                    inflater.inflate(R.layout.location_property_detail_item, detailsItem);
                    detailsItem.setText(item);

                    wrapperPolicies.addView(detailsItem);
                }
            }
        }

        ArrayList<String> airports = propertyData.getAirports();
        if (airports.size() > 0) {
            ((TextView) findViewById(R.id.header_airports)).setVisibility(View.VISIBLE);
            LinearLayout wrapperAirports = (LinearLayout) findViewById(R.id.wrapper_airports);
            wrapperAirports.setVisibility(View.VISIBLE);
            for (int i = 0; i < airports.size(); i++) {
                String item = airports.get(i);
                if (!item.equals("") && !item.equals(" ")) {
                    PropertyDetailsItem detailsItem = new PropertyDetailsItem(this, null);
                    inflater.inflate(R.layout.location_property_detail_item, detailsItem);
                    detailsItem.setText(item);

                    wrapperAirports.addView(detailsItem);
                }
            }
        }

        // The cached strings fill the standard-amenity section, and each row picks an icon by
        // keyword.
        ArrayList<String> cachedStrings = propertyData.getCachedStrings();
        if (cachedStrings.size() > 0) {
            ((TextView) findViewById(R.id.header_standard)).setVisibility(View.VISIBLE);
            LinearLayout wrapperStandard = (LinearLayout) findViewById(R.id.wrapper_standard);
            wrapperStandard.setVisibility(View.VISIBLE);
            for (int i = 0; i < cachedStrings.size(); i++) {
                String item = cachedStrings.get(i);
                if (!item.equals("") && !item.equals(" ")) {
                    PropertyDetailsItem detailsItem = new PropertyDetailsItem(this, null);
                    inflater.inflate(R.layout.location_property_detail_item, detailsItem);
                    // The first keyword found wins and the rest are not checked: "Free Local Calls
                    // and Coffee" gets the phone icon. A row with no keyword keeps whatever icon
                    // the inflated layout has.
                    if (item.contains("Local"))
                        detailsItem.setIcon(R.drawable.icon_phone);
                    else if (item.contains("Coffee"))
                        detailsItem.setIcon(R.drawable.icon_coffee);
                    else if (item.contains("Kids"))
                        detailsItem.setIcon(R.drawable.icon_kids_free);
                    else if (item.contains("Pet"))
                        detailsItem.setIcon(R.drawable.icon_pets);
                    else if (item.contains("Cable"))
                        detailsItem.setIcon(R.drawable.icon_hbo_espn);
                    detailsItem.setText(item);

                    wrapperStandard.addView(detailsItem);
                }
            }
        }

        ArrayList<String> specialAmenities = propertyData.getSpecialAmenities();
        if (specialAmenities.size() > 0) {
            ((TextView) findViewById(R.id.header_special)).setVisibility(View.VISIBLE);
            LinearLayout wrapperSpecial = (LinearLayout) findViewById(R.id.wrapper_special);
            wrapperSpecial.setVisibility(View.VISIBLE);
            for (int i = 0; i < specialAmenities.size(); i++) {
                String item = specialAmenities.get(i);
                if (!item.equals("") && !item.equals(" ")) {
                    PropertyDetailsItem detailsItem = new PropertyDetailsItem(this, null);
                    inflater.inflate(R.layout.location_property_detail_item, detailsItem);
                    detailsItem.setText(item);

                    wrapperSpecial.addView(detailsItem);
                }
            }
        }

        ArrayList<String> additionalAmenities = propertyData.getAdditionalAmenities();
        if (additionalAmenities.size() > 0) {
            ((TextView) findViewById(R.id.header_additional)).setVisibility(View.VISIBLE);
            LinearLayout wrapperAdditional = (LinearLayout) findViewById(R.id.wrapper_additional);
            wrapperAdditional.setVisibility(View.VISIBLE);
            for (int i = 0; i < additionalAmenities.size(); i++) {
                String item = additionalAmenities.get(i);
                if (!item.equals("") && !item.equals(" ")) {
                    PropertyDetailsItem detailsItem = new PropertyDetailsItem(this, null);
                    inflater.inflate(R.layout.location_property_detail_item, detailsItem);
                    // The first-match rule applies here too, with a longer keyword list, so order
                    // matters. "Accessible+" matches "+" before "Accessible" and gets the plus
                    // wheelchair icon. "Dog Friendly Beach" gets the beach icon because "Beach" is
                    // tested before "Dog".
                    if (item.contains("Airport"))
                        detailsItem.setIcon(R.drawable.icon_airport);
                    else if (item.contains("Wireless") || item.contains("WiFi"))
                        detailsItem.setIcon(R.drawable.icon_wifi);
                    else if (item.contains("Green"))
                        detailsItem.setIcon(R.drawable.icon_gk);
                    else if (item.contains("Coin"))
                        detailsItem.setIcon(R.drawable.icon_laundry);
                    else if (item.contains("Outdoor"))
                        detailsItem.setIcon(R.drawable.icon_pool);
                    else if (item.contains("Truck"))
                        detailsItem.setIcon(R.drawable.icon_truckpark);
                    else if (item.contains("Restaurant"))
                        detailsItem.setIcon(R.drawable.icon_nearrestaurant);
                    else if (item.contains("Public"))
                        detailsItem.setIcon(R.drawable.icon_masstransit);
                    else if (item.contains("Elevator"))
                        detailsItem.setIcon(R.drawable.icon_elevator);
                    else if (item.contains("Newly"))
                        detailsItem.setIcon(R.drawable.icon_newly_built);
                    else if (item.contains("Beach"))
                        detailsItem.setIcon(R.drawable.icon_beach);
                    else if (item.contains("Ski"))
                        detailsItem.setIcon(R.drawable.icon_skiarea);
                    else if (item.contains("Dog"))
                        detailsItem.setIcon(R.drawable.icon_pets);
                    else if (item.contains("+"))
                        detailsItem.setIcon(R.drawable.icon_wheelchair_plus);
                    else if (item.contains("Accessible"))
                        detailsItem.setIcon(R.drawable.icon_wheelchair_new);
                    else if (item.contains("Racing"))
                        detailsItem.setIcon(R.drawable.icon_racing);
                    detailsItem.setText(item);

                    wrapperAdditional.addView(detailsItem);
                }
            }
        }
    }

    /**
     * PropertyMapit rebuilds the property from this "property" string with
     * PropertyInfo.deserialize, so both sides must agree on the key.
     */
    public void openMapit() {
        Intent intent = new Intent (this, PropertyMapit.class);

        Bundle param = new Bundle();
        param.putString("property", PropertyInfo.serialize(propertyData));

        intent.putExtras(param);

        startActivityForResult(intent, 0);
    }

    @Override
    public void onDataReceived(JSONObject jsonObject) {
        // A null object stands for a failed request and gets the connection dialog below.
        if (jsonObject != null) {
            // Parse the results to make sure we are actually getting data
            try {
                // getJSONArray throws when "error_list" is absent, so a normal reply jumps to the
                // empty catch and goes on to the amenities. ErrorListRequest builds this key from
                // a server "error" field.
                JSONArray error_list = jsonObject.getJSONArray("error_list");
                if (error_list != null) {

                    helper.setDialogTitle("");

                    // Only the first error is shown. An empty array makes getString throw, which
                    // is also caught, and processing then continues as for a normal reply.
                    String errCode = error_list.getString(0);
                    String errNo = "OK";

                    helper.setDialogMessage(errCode);
                    helper.setDialogPositiveLabel(errNo);

                    showDialog(0);
                    return;
                }
            } catch (Exception ex) {
            }

            try {
                // A reply without this key throws, which leaves the field as it was.
                standardAmenities = jsonObject.getJSONArray("Standard Amenities");
            } catch (Exception ex) {
            }

            // When neither source of amenity data is present, nothing is shown and no dialog
            // appears.
            if (standardAmenities != null || (SharedStringList.getInstance().getItems().size() > 0)) populateViews();

        } else {
            // Alert the user there was an issue and the search didnt work too much.

            helper.setDialogTitle("Connection Issue");
            helper.setDialogMessage("There was an issue connection to the server!  Please wait a moment and try again.");
            helper.setDialogPositiveLabel("OK");

            showDialog(0);

        }
    }

    /**
     * The choice mirrors the button label set in populateViews.
     */
    public void reserveOrCall() {
        if (propertyData.getBrand().equals("SS")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with this fixed number; the user still has to
            // place the call.
            intent.setData(Uri.parse("tel:555-555-0199"));
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent (this, ReserveAvailabilityActivity.class);

            Bundle param = new Bundle();
            // The reservation screen gets the serialized property plus the reservation id taken
            // from this activity's own intent.
            param.putString("property", PropertyInfo.serialize(propertyData));
            param.putString("reservation", reservationId);

            intent.putExtras(param);

            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadProperty, which looks up views in it.
        setContentView(R.layout.location_property);

        loadProperty();
        suppressLocation = true;
    }

    @Override
    public void onResume() {
        // A screen view goes to the analytics tracker on every resume, not just on creation.
        getGlobalTracker().setScreenName("/android-app/Motel_Description");
        getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
