/*
 * Shows the loading screen while shared state is prepared and static data is fetched, then returns
 * loadingFinished=true to the home screen. onCreate creates the cache timer and user session
 * singletons before calling fetchStaticData, whose response arrives in onDataReceived. A response
 * with an error list shows its first message in dialog 0 and the screen stays open; any other
 * non-null response is processed, and the activity then finishes with RESULT_OK.
 */
package com.pridevo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.CacheTimer;
import com.pridevo.android.account.UserSession;

import org.json.JSONObject;

public class Motel6LoadingActivity extends BaseActivity {
	
	@Override
	public void onDataReceived(JSONObject json){
		if(json != null){
			try{
				// getJSONArray throws when error_list is absent, so the empty catch below is the
				// normal path for a good response.
				if(json.getJSONArray("error_list") != null){
					helper.setDialogTitle("");
					helper.setDialogMessage(json.getJSONArray("error_list").getString(0));
					helper.setDialogPositiveLabel("OK");
					showDialog(0);
					return;
				}
			}catch (Exception e){
				// a response without an error list continues below
			}
			processResponse(json);
			Intent resultData = new Intent();
			resultData.putExtra("loadingFinished", true);
			setResult(Activity.RESULT_OK, resultData);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
        // Back opens the device home screen and does not call super, so it never finishes this
        // activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		CacheTimer.getInstance();
		
		try{
			UserSession.context = getApplicationContext();
			UserSession.getInstance();
		}
		catch(Exception e){
			Log.e("LoadingActivity", e.getMessage(), e);
		}

		fetchStaticData();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        boolean retval = false;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0){
            onBackPressed();
            retval = true;
        }
        else
        {
            retval = super.onKeyDown(keyCode, keyEvent);
        }

        return retval;
    }
	
}
