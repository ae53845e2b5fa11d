/*
 * Checks a remote update feed and, when the feed asks for it, shows a full-screen prompt that can
 * open the app's store listing. onCreate inflates the prompt view and starts a GET request that
 * bypasses the cache and shows no progress or errors; the reply arrives in onDataReceived. The
 * activity finishes at once if the view or the reply is missing or show_dialog is not true.
 * Otherwise populateView fills the prompt's texts and records the store package for openPlayStore.
 */
package com.pridevo.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.ServerRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppActivity extends BaseActivity {
	private final String updateUrl = "https://updates.lodging.example/updates.json";
	private final String marketUrl = "market://details?id=";
	private final String playStoreUrl = "https://play.google.com/store/apps/details?id=";
	/**
	 * Inflated in onCreate before the request starts; onDataReceived finishes the activity if it
	 * is still null.
	 */
	private View dialogView = null;
	/**
	 * Filled from google_play_package by populateView; openPlayStore treats null or empty as
	 * having no link.
	 */
	private String playPackage = null;
	
	/**
	 * Each key is optional and fills its view only when present; a JSON error is logged and null
	 * is returned in place of the view.
	 */
	private View populateView(JSONObject result, View resultView){		
		
		try {
			if(result.has("title")) {
				TextView title = (TextView)resultView.findViewById(R.id.title);
				title.setText(result.getString("title"));
			}

			if(result.has("desc")) {
				TextView desc = (TextView)resultView.findViewById(R.id.desc);
				desc.setText(result.getString("desc"));
			}
			
			if(result.has("google_play_package")) {
				playPackage = result.getString("google_play_package");
			}
			
			if(result.has("opt_out")) {
				TextView opt_out = (TextView)resultView.findViewById(R.id.opt_out);
				opt_out.setText(result.getString("opt_out"));
			}
			
			if(result.has("expiration")) {
				TextView expiration_desc = (TextView)resultView.findViewById(R.id.expiration_desc);
				expiration_desc.setText(result.getString("expiration"));
			}

		} catch (JSONException e) {
			Log.e("LODGING", e.getMessage(), e);
			resultView = null;
		}
		
		return resultView;
	}
	public void closeActivity(View view){
		finish();
	}
	
	// transition the status bar tint to transparent on Lollipop devices
	private void setTransparentStatusBar() {
		// Window.setStatusBarColor exists only from Lollipop onward, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
				
	public void fetchUpdateInfo() {
		ServerRequestTask jsonFetch = new ServerRequestTask();
		jsonFetch.forceRefresh = true;
		jsonFetch.showProgress = false;
		jsonFetch.showError = false;
		jsonFetch.httpMethod = "GET";
		jsonFetch.setActivity(this);
		
		jsonFetch.execute(new String[] {updateUrl});
	}

	@Override
	public void onDataReceived(JSONObject json) {
		try {
			if(dialogView == null || json == null) {
				finish();
			}
			else {
				if(json.has("show_dialog") && json.getBoolean("show_dialog")) {
					setContentView(populateView(json, dialogView));
				}
				else {
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A full-screen window with no title bar; requestWindowFeature must run before any content
		// is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setTransparentStatusBar();
		dialogView = View.inflate(this, R.layout.update_app, null);
		
		fetchUpdateInfo();
	}
	
	public void openPlayStore(View view) {
		if(playPackage != null && playPackage.length() > 0) {
			Log.d("LODGING", Uri.parse(playPackage).toString());
			try {
				// The market: scheme opens an installed store app; if no app handles it, the https
				// listing is tried, and if nothing resolves that either, a toast is shown.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + playPackage)));
			} catch (android.content.ActivityNotFoundException anfe) {
				Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl + playPackage));
				if(httpIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(httpIntent);
				}
				else {
					Toast.makeText(this, "No method for opening play store link was found.", Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			Toast.makeText(this, "No play store link available.", Toast.LENGTH_LONG).show();
		}
	}
}
