/*
 * ListPreference that exposes its protected onClick through doClick, so other code can open the
 * preference's choice dialog without the user tapping it; onBindView only defers to the base
 * class.
 */
package com.anjlab.p2o.shared.components;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class ClickableListPreference extends ListPreference {
	
	public ClickableListPreference(Context context, AttributeSet attrs) {
		   super(context, attrs);
		 }   
	
	 public ClickableListPreference(Context context) {
		  super(context);
		 }   
	 
	 public void doClick() { 
		 onClick(); 
	}   

	 @Override
	 protected void onBindView(View view) { super.onBindView(view); }
	 

}
