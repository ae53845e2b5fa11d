/*
 * Shows a pick list built from JSON in the launching intent: locations with coordinates under
 * "json", or cities under "cities", each with its own click listener. setUpViews turns each JSON
 * entry into a string map for a SimpleAdapter, so the rows and the listeners share the items
 * field. onDataReceived routes a server reply: an error list or the error flag raises a dialog,
 * while location or property lists open this screen again or the results screen, passing on the
 * reservation string unchanged.
 */
package com.pridevo.android.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pridevo.android.R;
import com.pridevo.android.activity.ActivityHelper;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.FormOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a list of cities (did you mean)
 */
public class DidYouMeanListActivity extends BaseActivity  {

	/**
	 * Adapter rows: display_name, longitude and latitude for locations, or City and State for
	 * cities.
	 */
	List<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
	private ListView listView;
	String reservation;

	private void setUpViews() {
		LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
		setHeaderView(headerView);

		setTitleResource(R.string.title_search);

		items = new ArrayList<HashMap<String,String>>();

		listView = (ListView)findViewById(R.id.search_results_listview);
		Bundle bundle = getIntent().getExtras();
		// Either array may be null, and each non-null one fills the list below.
		JSONArray array = queryArray(bundle.getString("json"));
		JSONArray cityArray = queryArray(bundle.getString("cities"));

		reservation = bundle.getString("reservation");

		if (array!=null) {

			listView.setOnItemClickListener(new DidYouMeanCoordinatesListener(this));

			String[] from = {"display_name"};
			// An entry missing any of the three keys throws in getString and is skipped silently,
			// so the list can hold fewer rows than the array.
			for (int i=0;i<array.length();i++) {
				try {
					JSONObject o = array.getJSONObject(i);
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("display_name", o.getString("display_name"));
					map.put("longitude", o.getString("longitude"));
					map.put("latitude", o.getString("latitude"));
					items.add(map);
				}
				catch (Exception e) {
				}

			}
			int[] to = {R.id.cell_didyoumean_text};
			SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.cell_search_didyoumean, from, to);
			listView.setAdapter(adapter);
		}

		if (cityArray!=null) {

			// An empty city array shows the no-results text and leaves the list empty with no
			// click listener set.
			if (cityArray.length()==0) ((TextView) findViewById(R.id.search_results_textview)).setText("Your search found no results.");
			else {
				try {
					// Codes and names are matched by index, so both arrays must keep the same
					// order.
					String[] vals = FormOptions.getStateCodes();
					String[] names = FormOptions.getStateNamesWithPrompt("");
					// Only the first city's state goes into the summary; the count picks "city"
					// for one entry and "cities" for more.
					String state = cityArray.getJSONObject(0).getString("State");
					for (int i=0;i<vals.length;i++) {
						// For a code found at index i, state becomes names[i] lowercased and
						// passed through capitalizeWords; an unmatched code is shown as it is.
						state = (vals[i].equals(state))?ActivityHelper.capitalizeWords(names[i].toLowerCase()):state;
					}
					((TextView) findViewById(R.id.search_results_textview)).setText("We found "+cityArray.length()+" "+((cityArray.length()>1)?"cities":"city")+" in "+state+" with Harbor Inn locations.");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When both arrays are present, these rows are appended to the location rows, and
				// this listener and adapter replace the earlier ones.
				listView.setOnItemClickListener(new DidYouMeanCityListener(this));

				String[] from = {"City"};
				for (int i=0;i<cityArray.length();i++) {
					try {
						JSONObject o = cityArray.getJSONObject(i);
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("City", o.getString("City"));
						map.put("State", o.getString("State"));
						items.add(map);
					}
					catch (Exception e) {
					}

				}
				int[] to = {R.id.cell_didyoumean_text};
				SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.cell_search_didyoumean, from, to);
				listView.setAdapter(adapter);

			}
		}
	}

	@Override
	public void onDataReceived(JSONObject data) {

		if (data!=null) {

			try {
				// getJSONArray throws when the key is absent, so each block runs only when its key
				// exists; otherwise handling falls through to the next check.
				if (data.getJSONArray("error_list")!=null) {
					helper.setDialogTitle("");
					helper.setDialogMessage(data.getJSONArray("error_list").getString(0));
					helper.setDialogPositiveLabel("OK");
					showDialog(0);
					return;
				}
			} catch (Exception e) {

			}

			try {
				if (data.getJSONArray("location_list")!=null) {
					
					Intent intent = new Intent(DidYouMeanListActivity.this, DidYouMeanListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("json", data.getJSONArray("location_list").toString());
					bundle.putString("reservation", reservation);
					intent.putExtras(bundle);
					// No return follows this or the property block, so a reply carrying both lists
					// starts both screens.
					startActivityForResult(intent, 0);

				}
			} catch (Exception e) {

			}
			
			try {
				if (data.getJSONArray("property_list")!=null) {
					
					Intent intent = new Intent(DidYouMeanListActivity.this, ResultsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("json", data.getJSONArray("property_list").toString());
					bundle.putString("reservation", reservation);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);

				}
			} catch (Exception e) {

			}

			try {
				// getBoolean throws when the flag is missing, so only a reply with error set to
				// true shows this dialog.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		// Runs after setContentView because its findViewById calls need the inflated layout.
		setUpViews();
	}



	@Override
	public void onResume() {	

		// Sent on every resume, before super.onResume.
		BaseActivity.getGlobalTracker().setScreenName("/android-app/Cities_List");
		BaseActivity.getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());

		super.onResume();
	}

}
