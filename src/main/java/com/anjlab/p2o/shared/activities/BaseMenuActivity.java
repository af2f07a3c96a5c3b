/*
 * Base for screens with a sliding side menu. A FanView holds the subclass's main layout above a
 * menu of feedback, web-group and about items. A see-through overlay panel appears while the menu
 * is open, so a tap outside the menu closes it. The menu button, menu key and back key toggle or
 * close the menu, and the gear opens the preferences. On resume it refreshes the ad banner and the
 * login label. On pause it closes the menu and clears the banner.
 */
package com.anjlab.p2o.shared.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.anjlab.android.fx.AppTools;
import com.anjlab.android.fx.UITools;
import com.anjlab.android.fx.ValidationTools;
import com.anjlab.p2o.shared.Ads;
import com.anjlab.p2o.shared.R;
import com.anjlab.p2o.shared.Settings;
import com.anjlab.p2o.shared.UIEvents;
import com.anjlab.p2o.shared.Utils;
import com.anjlab.p2o.shared.components.RateReminder;
import com.anjlab.p2o.shared.components.WebGroupReminder;
import com.anjlab.p2o.shared.data.SlideMenuItem;
import com.anjlab.p2o.shared.data.SlideMenuItemsAdapter;
import com.lordelor.fan.FanView;

public abstract class BaseMenuActivity extends BaseActivity implements View.OnClickListener {

	private AlertDialog aboutDialog;
	
	protected FanView fan;
	protected SlideMenuItemsAdapter menuAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		fan = (FanView) findViewById(R.id.fan_view);
		
		// getMainLayoutId is called here during onCreate, so subclasses must return their content
		// layout without needing their own onCreate work.
		fan.setViews(getMainLayoutId(), R.layout.slide_menu);
		fan.setAnimationDuration(500);
		fan.setFadeOnMenuToggle(true);
		
		UITools.setOnClickListener(this, R.id.buyButton, this);
		// The buy button is only shown in the limited version.
		if (! Utils.isLimitedVersion()) {
			UITools.hide(this, R.id.buyButton);
		}
		
		final ListView list = UITools.getListView(this, R.id.menuList);
		menuAdapter = new SlideMenuItemsAdapter(this, new SlideMenuItem[]{
					new SlideMenuItem(R.drawable.star, R.string.menu_feedback),
					new SlideMenuItem(R.drawable.external_logo, R.string.menu_web_group),
					new SlideMenuItem(R.drawable.icon, R.string.menu_about),
			});
		list.setAdapter(menuAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SlideMenuItem item = menuAdapter.getItem(position);
				// Items are matched by icon id rather than position, so reordering the array is
				// fine but each icon must stay unique.
				if (item.iconId == R.drawable.star) {
					new RateReminder(BaseMenuActivity.this).showRateDialog(false);
				} else if (item.iconId == R.drawable.external_logo) {
					new WebGroupReminder(BaseMenuActivity.this).showRateDialog(false);
				} else if (item.iconId == R.drawable.icon) {
					buildAboutDialog().show();
				}
			}
		});
		
		UITools.setOnClickListener(this, R.id.menuGearImageView);
		UITools.setOnClickListener(this, R.id.menuButton);
		UITools.setOnClickListener(this, R.id.menuOverlayPanel);
	}
	
	public abstract int getMainLayoutId(); 

	@Override
	public void onClick(View v) {
		// Every click is reported to UIEvents first, including clicks whose ids match no branch
		// here.
		UIEvents.fireButtonClicked(this, v);		
		
		int id = v.getId();
		if (id == R.id.menuButton) {
			toggleSlideMenu();
		} else if (id == R.id.menuOverlayPanel) {
			hideSlideMenu(true);
		} else if (id == R.id.menuGearImageView) {
			startActivity(new Intent(this, ApplicationPreferences.class));
		}
	}
	
	protected void hideSlideMenu(boolean animate) {
		if (fan.isOpen()) {
			if (animate) {
				fan.showMenu();
			} else {
				fan.hideWithoutAnimation();
			}
			
			// The overlay is hidden only when the menu was open, which matches where showSlideMenu
			// made it visible.
			findViewById(R.id.menuOverlayPanel).setVisibility(View.INVISIBLE);
		}
	}
	
	protected void showSlideMenu() {
		if (! fan.isOpen()) {
			fan.showMenu();
			
			View v = findViewById(R.id.menuOverlayPanel);
			// bringToFront keeps the overlay above the main layout so it catches taps meant to
			// close the menu.
			v.bringToFront();
			v.setVisibility(View.VISIBLE);
		}
	}
	
	protected void toggleSlideMenu() {
		if (fan.isOpen()) {
			hideSlideMenu(true);
		} else {
			showSlideMenu();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Ads.refreshBanner(this, R.id.banner);
		
		String login = AppTools.getSettingsValueAsSting(this, "login", "");
    	// Uses the saved login first, then the OAuth user name, then the app name if both are
    	// empty.
    	if (ValidationTools.isEmptyString(login)) {
    		login = Settings.getOAuthUserName(this);
    	}
    	
    	if (login != null && login.length() > 0) {
    		UITools.setText(this, R.id.menuLoginTextView, login);
    	} else {
    		UITools.setText(this, R.id.menuLoginTextView, R.string.app_name);
    	}
	}
	
	@Override
	protected void onPause() {
		// Closes the menu without animation, so it is not left open when the screen returns.
		hideSlideMenu(false);
		
		Ads.clearBanner();
		
		super.onPause();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only key-up events are handled. Back is consumed only while the menu is open, and
	    // otherwise goes to the normal back handling.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	    		&& event.getAction() == KeyEvent.ACTION_UP
	    		&& fan.isOpen()) {
	    	hideSlideMenu(true);
		    return true;
		}
	    
	    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
	    		&& event.getAction() == KeyEvent.ACTION_UP) {
	    	toggleSlideMenu();
	        return true;
	    }
	    
	    return super.dispatchKeyEvent(event);
	}
	
	private void dissmissAboutDialog() {
		// Dismiss errors are only logged. The field is cleared so a later call does nothing.
		if (aboutDialog != null) {
			try {
				aboutDialog.dismiss();
			} catch (Exception e) {
				Log.e("p2o", e.toString());
			}
			aboutDialog = null;
		}
	}
	
	protected AlertDialog buildAboutDialog() {
		View v = getLayoutInflater().inflate(R.layout.about_dialog, null, false);
		v.findViewById(R.id.siteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTools.openWeb(BaseMenuActivity.this, "http://developer.example/ru");
				dissmissAboutDialog();
			}
		});
		v.findViewById(R.id.appsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openApplicationMarket(BaseMenuActivity.this, true);
				dissmissAboutDialog();
			}
		});
		v.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissAboutDialog();
			}
		});
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setView(v);
		alertDialog.setIcon(R.drawable.icon_small);
    	// Each call builds a new dialog and replaces the field, so the buttons close the dialog
    	// built most recently.
    	aboutDialog = alertDialog.create();
		return aboutDialog;
	}
	
}
