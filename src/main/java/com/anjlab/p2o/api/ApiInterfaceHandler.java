/*
 * Callbacks that report the results of asynchronous login and album listing.
 */
package com.anjlab.p2o.api;

import java.util.ArrayList;

public interface ApiInterfaceHandler {
	void onLogin(boolean ok);

	void onListAlbums(boolean ok, ArrayList<Album> albums);
}
