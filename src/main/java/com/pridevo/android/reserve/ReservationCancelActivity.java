/*
 * Shows a reservation cancellation confirmation. setupViews fills the message template with the
 * confirmation number taken from the intent extras and wires two buttons: one returns a result
 * that asks the caller to go to reservations, the other opens the dialer with a phone number from
 * resources. onCreate must call setContentView before setupViews, since setupViews finds its views
 * in that layout. onResume records a screen view with the analytics tracker before the superclass
 * runs.
 */
package com.pridevo.android.reserve;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;

public class ReservationCancelActivity extends BaseActivity {

	private void setupViews() {
		LinearLayout header = (LinearLayout) this.findViewById(R.id.navigationWidget_ref);
		setHeaderView(header);
		
		setTitleResource(R.string.title_reserve_cancel_confirm);	
		
		Bundle b = this.getIntent().getExtras();
		
		TextView command = (TextView) this.findViewById(R.id.text_reserve_confirm);
		
		Resources res = this.getResources();
		String temp = res.getString(R.string.text_reserve_cancel_confirmation);
		String[] items = new String[1];
		// Reads the number stored under "confirmation_number" by the activity that opened this
		// screen, which puts it in its cancellation response handling.
		items[0] = b.getString("confirmation_number");
		String[] tags = new String[1];
		tags[0] = "number";
				
		String message = queryString(temp, items, tags);
		
		command.setText(message);

		
		Button b1 = (Button) this.findViewById(R.id.button_back_to_reservations);
		b1.setOnClickListener(new ReservationCancelFirstClickListener(this));

		Button b2 = (Button) this.findViewById(R.id.button_confirm_phone);
		b2.setOnClickListener(new ReservationCancelSecondClickListener(this));
	}
	
	final void returnToReservations(){
		Intent resultIntent = new Intent();
        // The caller gets RESULT_OK with navigation_go_reserves set to true, and this activity
        // then closes.
        resultIntent.putExtra("navigation_go_reserves", true);
        setResult(Activity.RESULT_OK, resultIntent);
        this.finish();
	}
	
	final void callHomePhone(){
		
		// ACTION_DIAL only fills in the dialer with the number; the user still has to place the
		// call.
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
    		    Uri.parse("tel:" + this.getResources().getString(R.string.button_home_phone)));
    	startActivity(phoneIntent);
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_cancel);
        setupViews();
    }

    @Override
    public void onResume(){
    	// The screen name is set on the shared tracker first so the screen view built next is
    	// recorded under it.
    	getGlobalTracker().setScreenName("/android-app/Cancel_reservation_confirmation");
		getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    	super.onResume();
    }
	
}
