/*
 * Holds one lazily created, shared list of strings; addAll appends a JSON array's entries and
 * getItems returns the live list.
 */
package com.pridevo.android.location;

import java.util.ArrayList;

import org.json.JSONArray;

public class SharedStringList {
	private static SharedStringList instance = null; 
	private ArrayList items = new ArrayList(); 
	
	private SharedStringList(){
		
	}

	public static SharedStringList getInstance(){
		if (instance == null){
			instance = new SharedStringList();
		}
		return instance;
	}
	
	public void addAll(JSONArray arr){
		// The try wraps the whole loop, so a failed read stops it with the earlier entries already
		// added.
		try{
			for(int i = 0; i < arr.length(); i++){
				String str = arr.getString(i);
				items.add(str);
			}
		}catch (Exception e){}
	}
	
	public ArrayList getItems(){
		return items; 
	}
	
}
