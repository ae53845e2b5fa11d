/*
 * Lists properties from the JSON array passed under "json", turning each entry into a string map
 * for ResultsListAdapter, which shows name and distance. Row taps go to ResultsItemClickListener,
 * and the reservation string from the intent is kept to pass on. onDataReceived shows the first
 * message of an error list, opens PropertyDetails with the whole reply, or reports a set error
 * flag.
 */
package com.pridevo.android.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.location.PropertyDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsListActivity extends BaseActivity {

    List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private ListView listView;
    private String reservation;

    private void setUpViews() {
        LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
        setHeaderView(headerView);

        setTitleResource(R.string.title_search_results);

        // The summary text in the shared search_results layout is hidden on this screen.
        findViewById(R.id.search_results_textview).setVisibility(View.GONE);

        items = new ArrayList<HashMap<String, String>>();

        listView = (ListView) findViewById(R.id.search_results_listview);
        listView.setOnItemClickListener(new ResultsItemClickListener(this));

        Bundle bundle = getIntent().getExtras();
        // A null array leaves the list with no adapter, though the click listener above is already
        // set.
        JSONArray array = queryArray(bundle.getString("json"));
        reservation = bundle.getString("reservation");

        if (array != null) {

            String[] from = {"name", "distance"};
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject o = array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", o.getString("id"));
                    map.put("name", o.getString("name"));
                    map.put("brand", o.getString("brand"));
                    // The unit is appended to the raw value, so a distance of 3.2 is shown as "3.2
                    // Miles ".
                    map.put("distance", o.getString("distance") + " Miles ");
                    // org.json getBoolean accepts a boolean or the strings true and false; the row
                    // stores it as "true" or "false".
                    map.put("is_available", (String.valueOf(o.getBoolean("is_available"))));
                    try {
                        // Rate is optional: a missing rate becomes an empty string instead of
                        // dropping the row.
                        map.put("rate", (o.getString("rate")));
                    } catch (Exception e) {
                        map.put("rate", "");
                    }
                    items.add(map);
                } catch (Exception e) {
                    // Any other missing key drops that row and logs the error.
                    Log.e("HARBORINN", e.getMessage(), e);
                }

            }

            int[] to = new int[]{R.id.text_search_results_cell_location, R.id.text_search_results_cell_distance};
            ResultsListAdapter adapter = new ResultsListAdapter(this, this, items, R.layout.cell_search_results, from, to);
            listView.setAdapter(adapter);

        }

    }

    /**
     * Any reply without an error list or error flag is treated as property details and passed on
     * whole.
     */
    @Override
    public void onDataReceived(JSONObject data) {

        if (data != null) {

            try {
                // An absent key makes getJSONArray throw into the empty catch, so only a present
                // error list shows its first message and stops further handling.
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
                // A reply with the error flag set opens no details screen; the check below reports
                // it.
                Intent intent = new Intent(ResultsListActivity.this, PropertyDetails.class);
                Bundle bundle = new Bundle();
                bundle.putString("json", data.toString());
                bundle.putString("reservation", reservation);
                intent.putExtras(bundle);
                // optBoolean returns false when the flag is absent, so replies without it open the
                // details screen.
                if (!data.optBoolean("error")) startActivityForResult(intent, 0);
            } catch (Exception e) {
                Log.e("HARBORINN", e.getMessage(), e);
            }

            try {
                // getBoolean throws when error is absent, so this dialog appears only for an
                // explicit true, the case where the details screen was skipped above.
                if (data.getBoolean("error")) {
                    helper.setDialogTitle("Connection Issue");
                    helper.setDialogMessage("There was an issue connecting to the server!  Please wait a moment and try again.");
                    helper.setDialogPositiveLabel("OK");
                    Log.d("HARBORINN", "result error boolean" + data.toString());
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        // The layout must be set first, since setUpViews looks up views in it.
        setUpViews();
    }


    @Override
    public void onResume() {

        // Sent on every resume, before super.onResume.
        BaseActivity.getGlobalTracker().setScreenName("/android-app/Location_List");
        BaseActivity.getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }


}
