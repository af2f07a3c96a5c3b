/*
 * Adapter that shows each SlideMenuItem as a home_menu_item row, resolving titleId to text and
 * iconId to the image.
 */
package com.anjlab.p2o.shared.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.p2o.shared.R;

public class SlideMenuItemsAdapter extends ArrayAdapter<SlideMenuItem> {

	private Activity context;

	public SlideMenuItemsAdapter(Activity context, SlideMenuItem[] data)
	{
		super(context, R.layout.home_menu_item, data);
		this.context = context;
	}

	public View getView(int position, View row, ViewGroup parent)
	{
		// The row argument is ignored and a new view is inflated for each position, so each row
		// gets its label and icon set from scratch.
		View view = context.getLayoutInflater().inflate(R.layout.home_menu_item, parent, false);
		
		SlideMenuItem sl = getItem(position);
		
		TextView label = (TextView)view.findViewById(R.id.textView);
		label.setText(context.getString(sl.titleId));
		
		ImageView image = (ImageView)view.findViewById(R.id.imageView);
		image.setImageResource(sl.iconId);
		
		return view;
	}
}
