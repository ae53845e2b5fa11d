/*
 * Builds each search result row by hand instead of through the adapter's from/to mapping.
 * Available and unavailable rows inflate different layouts, and each row gets its name, its
 * distance and an icon chosen by brand. Only available rows show the rate, split into dollars and
 * cents at the decimal point.
 */
package com.pridevo.android.search;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridevo.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class ResultsListAdapter extends SimpleAdapter
{
	final ResultsListActivity activity;
    
    public ResultsListAdapter(ResultsListActivity activity, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    	this.activity = activity;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// The cast assumes each data item is a HashMap of strings; any other map type throws
    	// ClassCastException.
    	HashMap<String, String> item = (HashMap<String, String>)this.getItem(position);
    	
    	View row;
    	
    	// Boolean.valueOf gives true only for the text "true", ignoring case, so null or any other
    	// value picks the unavailable layout.
    	if (Boolean.valueOf(item.get("is_available")) == true) {
    		// A new row is inflated on every call, and convertView is never reused.
    		row = activity.getLayoutInflater().inflate(R.layout.cell_search_results, null);
    	} else {
    		row = activity.getLayoutInflater().inflate(R.layout.cell_search_results_unavailable, null);
    	}
    	
        TextView locationText = (TextView)row.findViewById(R.id.text_search_results_cell_location);
        locationText.setText(item.get("name"));
        
        TextView distanceText = (TextView)row.findViewById(R.id.text_search_results_cell_distance);
        distanceText.setText(item.get("distance"));
        
        if (Boolean.valueOf(item.get("is_available")) == true) {
        	String temp_rate = item.get("rate");
        	// Splits on a literal dot: "79.99" gives dollars "79" and cents "99", while "79" gives
        	// cents "00". A null rate throws NullPointerException here.
        	String[] rates = temp_rate.split(Pattern.quote("."));
        	
        	Log.d("ROADSTAY", java.util.Arrays.toString(rates) + " " + temp_rate);
        	
        	// The value is "blank" only when split returns no elements, for example for a rate
        	// made only of dots such as ".".
        	String rateDollar = rates.length > 0 ? rates[0] : "blank";
        	String rateCents = rates.length > 1 ? rates[1] : "00";
            
            // The rate box is shown only when there is a dollar part; otherwise GONE hides it so
            // it takes no space.
            if (rates.length > 0 && !rateDollar.equals("blank")) {
	            FrameLayout dealwrapper = (FrameLayout)row.findViewById(R.id.wrapper_real_time_deal);
	            dealwrapper.setVisibility(View.VISIBLE);
	            
	            TextView dollarText = (TextView)row.findViewById(R.id.text_real_time_deal_dollars);
	            dollarText.setText(rateDollar);
	            
	            TextView centText = (TextView)row.findViewById(R.id.text_real_time_deal_cents);
	            centText.setText(rateCents + " USD");
            } else {
            	FrameLayout dealwrapper = (FrameLayout)row.findViewById(R.id.wrapper_real_time_deal);
	            dealwrapper.setVisibility(View.GONE);
            }
            
            String temp_brand = item.get("brand");
            
            // Brand "STD" selects the studio icon and every other brand gets the default icon; a
            // null brand throws NullPointerException.
            if (temp_brand.equals("STD")) {
            	ImageView iconView = (ImageView)row.findViewById(R.id.property_icon);
	            iconView.setImageResource(R.drawable.cell_icon_studio6);
            } else {
            	ImageView iconView = (ImageView)row.findViewById(R.id.property_icon);
	            iconView.setImageResource(R.drawable.cell_icon);
            }
        } else {
        	// Unavailable rows apply the same brand test but use the unavailable icon variants.
        	String temp_brand = item.get("brand");
        	
        	if (temp_brand.equals("STD")) {
            	ImageView iconView = (ImageView)row.findViewById(R.id.property_icon);
	            iconView.setImageResource(R.drawable.cell_icon_studio6_unavailable);
            } else {
            	ImageView iconView = (ImageView)row.findViewById(R.id.property_icon);
            	iconView.setImageResource(R.drawable.cell_icon_unavailable);
            }
        }
        
        return(row);
    }
}
