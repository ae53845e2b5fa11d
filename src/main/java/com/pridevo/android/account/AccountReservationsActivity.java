/*
 * Builds the reservation list screen from a JSON string passed in the launching intent, splitting
 * it into upcoming and cancelled groups, each under its own header. Tapping a cell calls
 * fetchReservation with the cell's tag, which requests that reservation from the server.
 * onDataReceived then either shows the first server error in a dialog or opens
 * ReservationDetailsActivity with the reservation JSON. onCreate sets the layout before building
 * the list, because the builder looks up views in that layout.
 */
package com.pridevo.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.reserve.ReservationDetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for viewing reservations
 */
public class AccountReservationsActivity extends BaseActivity {

	/**
	 * JSONObjects sorted by loadReservationList; each reservation lands in exactly one of these
	 * two lists.
	 */
	private ArrayList upcomingReservations = new ArrayList();
	private ArrayList cancelledReservations = new ArrayList();
	/**
	 * Parsed from the intent extra and holds every reservation, cancelled ones included.
	 */
	private JSONArray reservations;

	private void loadReservationList () {

		LinearLayout cell;
		View head;
		View empty;
		TextView header;
		TextView title;
		TextView date;
		JSONObject reservation;
		String strTitle;
		String strDate;
		

		this.setHeaderView((LinearLayout) this.findViewById(R.id.navigationWidget_ref));
		this.setTitleResource(R.string.title_reservation);
		
		// The whole list, cancelled reservations included, arrives under this single extra key.
		final Bundle bundle = getIntent().getExtras();
		this.reservations = this.queryArray(bundle.getString("upcoming_reservations"));
		
		for (int i = 0; i < this.reservations.length(); i += 1) {
			
			try {
				
				// An element that is not a JSON object throws, is skipped, and so appears in
				// neither list.
				reservation = this.reservations.getJSONObject(i);
				// A reservation counts as cancelled only when cancellationNumber is present, not
				// JSON null and non-empty; for example, "" or null leaves it in the upcoming list.
				if (reservation.isNull("cancellationNumber") || reservation.getString("cancellationNumber").equals("")){
					upcomingReservations.add(reservation);
				}else{
					// cancelled reservation.
					cancelledReservations.add(reservation);
				}
				
			} catch (Exception error) {}
			
		}
		
		final LayoutInflater inflater =  LayoutInflater.from(this);
		final LinearLayout wrapper = (LinearLayout) this.findViewById(R.id.wrapper_reservations);
		
		// upcoming reservation header
		head = new LinearLayout(this, null);
		// Each header and cell is inflated into a fresh LinearLayout and appended to
		// wrapper_reservations in order: upcoming header, then upcoming cells or the empty cell,
		// then the cancelled header and cells.
		inflater.inflate(R.layout.cell_reservation_head, (ViewGroup) head);
		
		header = (TextView) head.findViewById(R.id.text_reservation_list_cell_header);
		header.setText(this.getResources().getString(R.string.text_reservation_list_cell_head_upcoming));
		
		wrapper.addView(head);
		
		// if no reservation found, show the `empty reservation` cell.
		if(upcomingReservations.size() == 0) {
			// no future reservation cell
			empty = new LinearLayout(this, null);
			// The empty cell is used only for the upcoming section; with no cancelled
			// reservations, that whole section, header included, is left out.
			inflater.inflate(R.layout.cell_reservation_empty, (ViewGroup) empty);
			
			wrapper.addView(empty);
		}else{
			// upcoming reservation cells
			for (int i = 0; i < upcomingReservations.size(); i += 1) {
				
				reservation = (JSONObject) upcomingReservations.get(i);
				
				cell = new LinearLayout(this, null);
				
				inflater.inflate(R.layout.cell_reservation, (ViewGroup) cell);
				
				try {
					
					// If property_name, check_in_date, confirmNumber or brand_id is missing,
					// getString throws and the rest of this block is skipped, but the cell is
					// still added below, possibly with blank text and no click listener.
					strTitle = reservation.getString("property_name");
					strDate = reservation.getString("check_in_date");
					
					title = (TextView) cell.findViewById(R.id.text_reservation_list_cell_location);
					title.setText(strTitle);
					
					date = (TextView) cell.findViewById(R.id.text_reservation_list_cell_date);
					date.setText(strDate);

					// For example, confirmNumber ABC and brand_id 7 give the tag ABC&brandId=7,
					// which the click listener hands to fetchReservation.
					cell.setTag(reservation.getString("confirmNumber")+"&brandId="+reservation.getString("brand_id"));
					cell.setOnClickListener(new ReservationCellClickListener(this));
					
				} catch (Exception error) {}
				
				wrapper.addView(cell);
			
			}
		}
		
		if ( cancelledReservations.size() != 0 ) {
			// cancelled reservation header
			head = new LinearLayout(this, null);
			inflater.inflate(R.layout.cell_reservation_head, (ViewGroup) head);
			
			header = (TextView) head.findViewById(R.id.text_reservation_list_cell_header);
			header.setText(this.getResources().getString(R.string.text_reservation_list_cell_head_cancelled));
			wrapper.addView(head);
			
			// cancelled reservation cells
			for (int i = 0; i < cancelledReservations.size(); i += 1) {
				reservation = (JSONObject) cancelledReservations.get(i);
				
				cell = new LinearLayout(this, null);
				inflater.inflate(R.layout.cell_reservation, (ViewGroup) cell);
				
				try {
					strTitle = reservation.getString("property_name");
					strDate = reservation.getString("check_in_date");
					
					title = (TextView) cell.findViewById(R.id.text_reservation_list_cell_location);
					title.setText(strTitle);
					
					date = (TextView) cell.findViewById(R.id.text_reservation_list_cell_date);
					date.setText(strDate);
					
					cell.setTag(reservation.getString("confirmNumber")+"&brandId="+reservation.getString("brand_id"));
					// This listener also calls fetchReservation with the tag, so cancelled cells
					// open details the same way upcoming ones do.
					cell.setOnClickListener(new CancelledReservationCellClickListener(this));

				} catch (Exception error) {}
				
				wrapper.addView(cell);
			}
		}
	}

	final void fetchReservation (String query) {
		// The tag text is appended as is, so its &brandId= part becomes a second request parameter
		// next to confirmNumber.
		this.requestData("/mb/app/get-my-reservation.do", ("&confirmNumber=" + query), false, "Loading Please Wait");
	}
	
	@Override
	public void onDataReceived (JSONObject data) {
		
		Intent intent;
		Bundle bundle;
		
		if (data != null) {
			
			// getJSONArray throws when error_list is absent, and the catch lets control fall
			// through to the reservation check; when it is present, its first message is shown and
			// the method returns before any navigation.
			try { if (data.getJSONArray("error_list") != null) {

				this.helper.setDialogTitle("");
				this.helper.setDialogMessage(data.getJSONArray("error_list").getString(0));
				this.helper.setDialogPositiveLabel("OK");
				
				this.showDialog(0);
				return;
				
			}} catch (Exception error) {}
			
			// A response without a reservation object opens nothing; otherwise its JSON text
			// travels under the json extra.
			try { if (data.getJSONObject("reservation") != null) {
				
				intent = new Intent(this, ReservationDetailsActivity.class);
				
				bundle = new Bundle();
				bundle.putString("json", data.getJSONObject("reservation").toString());
				intent.putExtras(bundle);
				
				this.startActivityForResult(intent, 0);
				
			}} catch (Exception error) {}
			
		}
	}

	@Override
	public void onCreate (Bundle bundle) {
		
		super.onCreate(bundle);
		
		this.setContentView(R.layout.account_reservation_list);
		this.suppressReserves = true;
		
		// Must come after setContentView, since loadReservationList finds navigationWidget_ref and
		// wrapper_reservations in this layout.
		this.loadReservationList();
	}

	@Override
	public void onResume () {
		
		// Sends a screen view to the shared tracker on every resume, not only on first creation.
		BaseActivity.getGlobalTracker().setScreenName("/android-app/My_Motel_6_reservation_list");
		BaseActivity.getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		super.onResume();

	}
}
