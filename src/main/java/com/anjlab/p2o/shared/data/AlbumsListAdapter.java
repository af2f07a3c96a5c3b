/*
 * Adapter that renders each Album as a row from the albums_list layout, showing its name and
 * swapping in the album_new icon when isNew is true.
 */
package com.anjlab.p2o.shared.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.p2o.api.Album;
import com.anjlab.p2o.shared.R;

import java.util.List;

public class AlbumsListAdapter extends ArrayAdapter<Album> {

	private Activity context;
	private List<Album> albums;
	
	public AlbumsListAdapter(Activity ctx, List<Album> albums)
	{
		super(ctx, R.layout.albums_list, albums);
		context = ctx;
		this.albums = albums;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is not used, so no icon set for
		// one album can carry over into another album's row.
		View row = context.getLayoutInflater().inflate(R.layout.albums_list, parent, false);
		
		Album album = albums.get(position);
		
		TextView label = (TextView)row.findViewById(R.id.text_item);
		
		label.setText(album.Name);
		if(album.isNew()){
			((ImageView)row.findViewById(R.id.icon_item)).setImageResource(R.drawable.album_new);
		}
		return row;
	}
}
