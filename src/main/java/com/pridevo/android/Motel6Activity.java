/*
 * Runs the home screen: on first start it launches an update check and a loading screen, and it
 * binds the four home buttons only after loading reports success through onActivityResult. A
 * loaded flag, kept across instance-state saves, decides whether onCreate binds the buttons at
 * once or starts loading again. Each button listener calls back into one of the open or dial
 * methods, which start the matching screen for a result with request code 0. Cookie syncing is set
 * up in onCreate, stopped on resume and flushed on pause.
 */
package com.pridevo.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.account.AccountActivity;
import com.pridevo.android.reserve.ReserveActivity;
import com.pridevo.android.search.SearchActivity;

public class Motel6Activity extends BaseActivity {
	
	/**
	 * Set only when the loading screen returns loadingFinished=true; it is saved and restored so
	 * that a recreated activity skips the loading screen.
	 */
	private boolean loaded = false;

	public void bindHomeButtons(){

		((Button)findViewById(R.id.button_home_find)).setOnClickListener(new FindClickListener(this));
		((Button)findViewById(R.id.button_home_reserve)).setOnClickListener(new ReserveClickListener(this));
		((Button)findViewById(R.id.button_home_account)).setOnClickListener(new AccountClickListener(this));
		((Button)findViewById(R.id.button_home_phone)).setOnClickListener(new PhoneClickListener(this));
		
		// The header widget and the home title are only set up in portrait orientation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setHeaderView((LinearLayout) findViewById(R.id.navigationWidget_ref));
			setTitleResource(R.string.title_home);
		}
		
	}
	
	public void openSearch(){
		startActivityForResult(new Intent(this, SearchActivity.class), 0);
	}
	
	public void openReserve(){
		startActivityForResult(new Intent(this, ReserveActivity.class), 0);
	}
	
	public void openAccount(){
		startActivityForResult(new Intent(this, AccountActivity.class), 0);
	}
	
	public void dialHomePhone(){
		try {
			// The number comes from the button_home_phone string resource; ACTION_DIAL opens the
			// dialer with the number filled in rather than placing the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.button_home_phone)));
	        startActivity(callIntent);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a result carrying loadingFinished=true, as the loading screen sends, marks the home
		// screen as loaded and binds its buttons.
		if(data != null){
			if(data.getBooleanExtra("loadingFinished", false)){
				loaded = true;
					bindHomeButtons();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		suppressHome = true;
		if(savedInstanceState != null){
			loaded = savedInstanceState.getBoolean("loaded", false);
		}
		
		setContentView(R.layout.home);
		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		
		// Both screens start on top of this one, but only the loading screen's result is awaited,
		// so the buttons stay unbound until it finishes.
		if(!loaded){
			startActivity(new Intent(this, UpdateAppActivity.class));
			startActivityForResult(new Intent(this, Motel6LoadingActivity.class),0);
		}
		else{
			bindHomeButtons();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().sync();
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			loaded = savedInstanceState.getBoolean("loaded", false);
		}
        super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("loaded", loaded);
		super.onSaveInstanceState(savedInstanceState);
	}
	
}
