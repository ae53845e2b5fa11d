/*
 * Shows the booking confirmation. setupViews fills a string-resource template with the
 * confirmation_number extra, sets the result on a text view, and attaches listeners to a
 * make-another button and a phone button. callHotel opens the dialer with the number taken from a
 * string resource.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.location.PropertyInfo;

public class ReserveConfirmActivity extends BaseActivity
{
  //** intent data
  private ReservationData reservation;
  private PropertyInfo property;
  
  private void setupViews() {
    //** setup the header & navigation
    LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
    setHeaderView(headerView);
    setTitleResource(R.string.title_reserve_confirm);
    
    Bundle extras = getIntent().getExtras();
    
    property = new PropertyInfo();
    // Property and reservation are restored from their serialized extras into fresh objects.
    PropertyInfo.deserialize(property, extras.getString("property"));
    
    reservation = new ReservationData();
    ReservationData.parse(reservation, extras.getString("reservation"));
    
    TextView confirmText = (TextView) findViewById(R.id.text_reserve_confirm);
    String reservationConfirm = getResources().getString(R.string.text_reserve_confirmation);
    // The template, the extra's value and the name "number" go to queryString, the last two in
    // matching one-element arrays; its result is the text shown.
    reservationConfirm = queryString(reservationConfirm, new String[] {extras.getString("confirmation_number")}, new String[] {"number"});
	confirmText.setText(reservationConfirm);
    
    
    //** Two buttons on this screen:
    Button backButton = (Button) findViewById(R.id.button_make_another);
    backButton.setOnClickListener(new ReserveConfirmFirstClickListener(this));
    
    Button phoneButton = (Button) findViewById(R.id.button_confirm_phone);
    phoneButton.setOnClickListener(new ReserveConfirmSecondClickListener(this));
  }
  
  final void callHotel() {
    //** dialer provided by phone
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getResources().getString(R.string.button_home_phone)));
    startActivity(intent);  // Firing off an implicit Intent for dialer
  }
  
  //! ***********************************************************************
  //! Activity Lifecycle
  //! ***********************************************************************
  
  //! Called when the activity is created
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout is set before setupViews, which looks up every view in it.
    setContentView(R.layout.reserve_confirm);
    
    setupViews();
    
  }
  
  @Override
	public void onResume(){
		// send the view to Google Analytics
		getGlobalTracker().setScreenName("/android-app/Reservation_Confirmation");
		// The screen view is sent under the name set just before; super.onResume follows.
		getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	  	super.onResume();
	}
  
}
