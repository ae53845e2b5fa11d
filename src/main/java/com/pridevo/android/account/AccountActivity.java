/*
 * Shows the account screen, choosing one of three panels (profile, sign-in prompt or loading) from
 * the flags in UserSession, and handles the JSON responses passed to onDataReceived. When a
 * verified user has no loaded profile, a chain of requests starts: each response handler stores
 * its part of the profile in UserSession and requests the next part, and the last handler marks
 * the profile as loaded and redraws the screen. The button listeners call the public open, load
 * and logout methods. Each of these checks the 30-minute timer in slot 2 before it navigates and
 * clears the session once that timer has expired. A static flag stops the login screen from being
 * launched a second time while one is still open.
 */
package com.pridevo.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity
{
	/**
	 * Static, so it keeps its value when the activity is recreated. openLogin sets it, and only a
	 * result with request code 1 in onActivityResult clears it.
	 */
	private static boolean loginLaunched = false;
	
	/**
	 * Calling this can start network requests or the login screen as well as redrawing, so each
	 * call site also takes on those effects.
	 */
	private void updateAccountView()
	{
		if (UserSession.verified)
		{
			if (UserSession.profileLoaded)
			{
				((LinearLayout)findViewById(R.id.wrapper_profile)).setVisibility(LinearLayout.VISIBLE);
				((LinearLayout)findViewById(R.id.wrapper_not)).setVisibility(LinearLayout.GONE);
				((LinearLayout)findViewById(R.id.wrapper_loading)).setVisibility(LinearLayout.GONE);
				// The profile map is filled only by the contact_info response, which also starts
				// the chain that sets profileLoaded, so the first name should be present here.
				String first_name = (String) UserSession.getProfileMap().get("firstName");
				((TextView)findViewById(R.id.text_welcome)).setText(
						queryString(getResources().getString(R.string.text_account_copy), new String[] {first_name}, new String[] {"name"})
						);
				// 1800000 ms is 30 minutes. Timer slot 2 is the one the isSessionExpired(2, false) checks
				// in this class test, so opening the profile restarts that window.
				startTimer(1800000L, 2);
			}
			else
			{
				((LinearLayout)findViewById(R.id.wrapper_profile)).setVisibility(LinearLayout.GONE);
				((LinearLayout)findViewById(R.id.wrapper_not)).setVisibility(LinearLayout.GONE);
				((LinearLayout)findViewById(R.id.wrapper_loading)).setVisibility(LinearLayout.VISIBLE);
				
				// The contact_info response, handled in onDataReceived, carries the chain on from
				// here.
				fetchContactProfile();
			}
		}
		else
		{
			((LinearLayout)findViewById(R.id.wrapper_profile)).setVisibility(LinearLayout.GONE);
			((LinearLayout)findViewById(R.id.wrapper_not)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout)findViewById(R.id.wrapper_loading)).setVisibility(LinearLayout.GONE);
			
			// Stops a redraw that runs while login is still open from stacking a second login
			// screen.
			if (! loginLaunched)
			{
				openLogin();
			}
		}
	}
	
	/**
	 * Binds the header and all six buttons. Each listener is given this activity so it can call
	 * back into the public methods below. This is called from onCreate and again after a
	 * navigation result.
	 */
	private void setupViews()
	{
		setHeaderView(((LinearLayout)findViewById(R.id.navigationWidget_ref)));
		setTitleResource(R.string.title_account);
		
		((Button)findViewById(R.id.button_reservations)).setOnClickListener( new AccountTopButtonClickListener(this) );
		((Button)findViewById(R.id.button_contact)).setOnClickListener( new AccountSecondButtonClickListener(this) );
		((Button)findViewById(R.id.button_password)).setOnClickListener( new AccountThirdButtonClickListener(this) );
		((Button)findViewById(R.id.button_cc)).setOnClickListener( new AccountFourthButtonClickListener(this) );
		((Button)findViewById(R.id.button_logout)).setOnClickListener( new AccountFifthButtonClickListener(this) );
		((Button)findViewById(R.id.button_login)).setOnClickListener( new AccountSixthButtonClickListener(this) );
	}
	
	public void openLogin()
	{
		Intent login = new Intent(this, LoginActivity.class);
		// Request code 1 marks the login result, so onActivityResult knows to reset loginLaunched.
		startActivityForResult(login, 1);
		
		loginLaunched = true;
	}
	
	/**
	 * The response is tested against every known key in turn. org.json's getJSONArray and
	 * getJSONObject throw when a key is absent, and the empty catch blocks swallow that, so only
	 * the blocks whose key is present do any work. One response could match several blocks unless
	 * error_list returns first.
	 */
	@Override
	public void onDataReceived(JSONObject data)
	{
		if (data != null)
		{
			try
			{
				if (data.getJSONArray("error_list") != null)
				{
					helper.setDialogTitle("");
					// Only the first error message is shown, in dialog 0. The blocks after it are
					// skipped.
					helper.setDialogMessage(data.getJSONArray("error_list").getString(0));
					helper.setDialogPositiveLabel("OK");
					showDialog(0);
					return;
				}
			}
			catch (Exception e) {}
			
			// reservations
			try
			{
				// The response is read under the key "upcomming_reservations" but passed to the
				// next screen under "upcoming_reservations".
				if (data.getJSONArray("upcomming_reservations") != null)
				{
					Intent reservations_page = new Intent(this, AccountReservationsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("upcoming_reservations", data.getJSONArray("upcomming_reservations").toString());
					reservations_page.putExtras(bundle);
					
					startActivityForResult(reservations_page, 0);
				}
			}
			catch (Exception e) {}
			
			// login verification
			try
			{
				// Only a true status changes anything. A false status leaves the user unverified
				// and shows no dialog.
				if (data.getJSONObject("verification_result") != null)
				{
					// mark as verified and load the profile
					if (data.getJSONObject("verification_result").getBoolean("status") == true)
					{
						UserSession.verified = true;
						fetchContactProfile();
					}
				}
			}
			catch (Exception e) {}
			
			// account contact view response
			try
			{
				// The profile load runs as a chain over separate responses: contact_info fetches
				// the card, creditcard_info fetches the password data, and password_info sets
				// profileLoaded. Any block that throws partway, such as a missing field, stops the
				// chain and leaves the user on the loading view.
				if (data.getJSONObject("contact_info") != null)
				{
					JSONObject contact_info = data.getJSONObject("contact_info");
					
					Map<String, String> map = new HashMap<String, String>();
					// getString throws for any missing field. A single absent field therefore
					// drops the whole map, and the chain stops before fetchCreditCardProfile.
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
					map.put("subscribed", contact_info.getString("email_promotions_status"));
					
					UserSession.setProfile(map);
					
					fetchCreditCardProfile();
				}
			}
			catch (Exception e) {}
			
			// account credit card view response
			try
			{
				if (data.getJSONObject("creditcard_info") != null)
				{
					JSONObject payment_info = data.getJSONObject("creditcard_info");
					
					Map<String, String> map = new HashMap<String, String>();
					// As with contact_info, any missing field skips setPayment and
					// fetchPasswordProfile.
					map.put("type", payment_info.getString("selected_creditcard_type"));
					map.put("number", payment_info.getString("creditcard_number"));
					map.put("month", payment_info.getString("selected_month"));
					map.put("year", payment_info.getString("selected_year"));
					
					UserSession.setPayment(map);
					
					fetchPasswordProfile();
				}
			}
			catch (Exception e) {}
			
			// account password view response
			try
			{
				if (data.getJSONObject("password_info") != null)
				{
					JSONObject password_info = data.getJSONObject("password_info");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("answer", password_info.getString("security_answer"));
					map.put("question", password_info.getString("selected_security_question"));
					
					UserSession.setSecurityQuestion(map);
					
					// profileLoaded must be set before updateAccountView, or that call would see a
					// verified but unloaded user and fetch the contact profile again.
					UserSession.profileLoaded = true;
					updateAccountView();
				}
			}
			catch (Exception e) {}
		}
	
	}
	
	/**
	 * The reply arrives in onDataReceived as upcomming_reservations and opens the reservations
	 * screen. Unlike the edit methods, this one does not restart the 30-minute timer.
	 */
	public void loadReservations()
	{
		// An expired session is cleared and the view falls back to the sign-in prompt.
		if (! isSessionExpired(2, false))
		{
			requestData("/mb/app/get-my-reservation-favorite.do", "", true, "Loading Please Wait");
		}
		else
		{
			// expired session
			UserSession.clear();
			updateAccountView();
		}
	}
	
	public void openContactEdit()
	{
		if (! isSessionExpired(2, false))
		{
			// Each edit entry restarts the 30-minute window before it opens AccountEditActivity.
			// The "page" extra chooses which form to show: contact, password or creditcard.
			startTimer(1800000L, 2);
			Intent change_page = new Intent(this, AccountEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("page", "contact");
			change_page.putExtras(bundle);
			startActivityForResult(change_page, 0);
		}
		else
		{
			// expired session
			UserSession.clear();
			updateAccountView();
		}
	}
	
	public void openPasswordEdit()
	{
		if (! isSessionExpired(2, false))
		{
			startTimer(1800000L, 2);
			Intent change_page = new Intent(this, AccountEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("page", "password");
			change_page.putExtras(bundle);
			startActivityForResult(change_page, 0);
		}
		else
		{
			// expired session
			UserSession.clear();
			updateAccountView();
		}
	}
	
	public void openCreditCardEdit()
	{
		if (! isSessionExpired(2, false))
		{
			startTimer(1800000L, 2);
			Intent change_page = new Intent(this, AccountEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("page", "creditcard");
			change_page.putExtras(bundle); 
			startActivityForResult(change_page, 0);
		}
		else
		{
			// expired session
			UserSession.clear();
			updateAccountView();
		}
	}
	
	/**
	 * Closes the screen straight away instead of redrawing it to show the sign-in prompt.
	 */
	public void logout()
	{
		UserSession.clear();
		finish();
	}
	
	/**
	 * A cancel from a user who is no longer verified closes this screen, and an OK result redraws
	 * it. The navigation_go_location extra triggers a redraw, reopens login if needed and rebinds
	 * the views. Only when that extra is absent is the result passed on to BaseActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// back from login screen
		if (requestCode == 1)
			loginLaunched = false;
		
		// handle user back into account screen
		if (resultCode == RESULT_CANCELED)
		{
			// session expired?
			if (UserSession.verified == false)
			{
				finish();
			}
		}
		else if (resultCode == RESULT_OK)
		{
			updateAccountView();
		}
		
		// With no extra, getBooleanExtra returns the false default, so the else branch is taken.
		if (data != null && (data.getBooleanExtra("navigation_go_location", false)))
		{
			updateAccountView();
			
			if (! UserSession.verified && ! loginLaunched)
			{
				openLogin();
			}
			
			setupViews();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        suppressAccount = true;
        
        // Clearing an expired session before the first draw makes updateAccountView show the
        // sign-in prompt and open login, instead of a stale profile.
        if (isSessionExpired(2, false))
        {
        	// expired session
        	UserSession.clear();
        }
        
        // setupViews runs after the panels are chosen, so the buttons are bound even when login
        // has already been launched.
        updateAccountView();
        setupViews();
    }
    
    @Override
	public void onResume()
	{
		// The screen view is sent to the Google Analytics tracker on every resume, not only on
		// creation.
		BaseActivity.getGlobalTracker().setScreenName("/android-app/My_Motel_6_logged_in_main.");
		BaseActivity.getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}
}
