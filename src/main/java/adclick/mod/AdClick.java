/*
 * Fetches an ad from a server in the background and shows it in a shared LinearLayout as a
 * WebView. ShowAD reads the screen size and orientation through CONTX, clears AdBox and builds a
 * request URL from PUB_ID, a device-derived id and the screen size. It then passes that URL to
 * RequestAD. RequestAD runs HttpRequestAD on a new thread and posts the reply text to a Handler,
 * which adds a WebView only when the reply contains "ADVOK". CONTX, AdBox and PUB_ID are static
 * and must be set before ShowAD runs, and CONTX must be an Activity.
 */
package adclick.mod;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AdClick extends Activity{
	public static String PUB_ID;
	/**
	 * The server base can be replaced through the system property "adclick.url"; otherwise the
	 * built-in default is used.
	 */
	public static String SERVER_URL = System.getProperty("adclick.url", "http://go.adclick.mobi");
	
	public static Context CONTX = null;

	public static LinearLayout AdBox = null;
	
	private static double deltaY = 0;
	
	private static int ORIENTATION;
	
	public AdClick() {		
	}
	// Отображение рекламного баннера
	public void ShowAD() {
		WindowManager win = ((Activity) CONTX).getWindowManager();
		Display disp = win.getDefaultDisplay();
		int DispY = disp.getHeight();
		int DispX = disp.getWidth();
		ORIENTATION = CONTX.getResources().getConfiguration().orientation;
		// Heights are scaled against an 854-pixel-tall reference; for example, a 1280-pixel screen
		// gives about 1.499, so the portrait banner is 140*1.499, or 209 px.
		deltaY = DispY/854.0;
			
		// Clearing first keeps a refresh through RefreshAD from stacking a second banner on the
		// old one.
		AdBox.removeAllViews();
			
		// Запрос рекламы
		String AdServerURL = SERVER_URL+"/show/request.php?appid="+PUB_ID+"&u="+GetUID()+"&h="+Integer.toString(DispY)+"&w="+Integer.toString(DispX)+"&v=1.0";
													
		RequestAD(AdServerURL, CONTX);	
	}
	// Идентификатор пользователя
	private String GetUID(){
		// The id is "35" followed by 13 digits, each the last digit of the length of a Build
		// field; for example, a BRAND of "samsung" (7 letters) contributes 7.
		String ID = "35"+(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) +
		(Build.CPU_ABI.length()%10)+(Build.DEVICE.length()%10) + 
		(Build.DISPLAY.length()%10)+(Build.HOST.length()%10) + 
		(Build.ID.length()%10)+(Build.MANUFACTURER.length()%10)+ 
		(Build.MODEL.length()%10)+(Build.PRODUCT.length()%10)+ 
		(Build.TAGS.length()%10)+(Build.TYPE.length()%10)+
		(Build.USER.length()%10) ; 		
		if (ID.length()<4) ID = "none";
		return ID;
	}
	// Обновление рекламного баннера
	public void RefreshAD(){
		ShowAD();
	}
	// Http-запрос рекламы
	private static String HttpRequestAD(String RequestURL){			
		// Any exception is swallowed, so a failed request returns this empty string instead of
		// throwing.
		String serverResponseText="";
		try {			
			URL url = new URL(RequestURL);
			URLConnection conn = url.openConnection();					
			InputStreamReader rd = new InputStreamReader(conn.getInputStream());
			StringBuilder page = new StringBuilder();
			int n = 0;
			char[] buffer = new char[40000];
			// read returns -1 at end of stream, which ends the loop; a zero-length read appends
			// nothing.
			while (n >= 0) {
				n = rd.read(buffer, 0, buffer.length);
				if (n > 0) page.append(buffer, 0, n);
			}
			rd.close();
			serverResponseText= page.toString();
		}catch (Exception e) {	}
		return serverResponseText;
	}
	// Изображение рекламы
	private  static void RequestAD(final String RequestURL, final Context ctx){
		// A Handler binds to the Looper of the thread that creates it, so RequestAD must be called
		// on the UI thread; handleMessage then runs there too, which lets it change views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {	
				String response = (String) message.obj;	
				// Newlines are removed and then the "ADVOK " prefix, so a reply of "ADVOK " plus a
				// URL and a line break leaves just the URL to load.
				String AdvUrl = response.replace("\n", "");
				if (response.contains("ADVOK")){
					AdvUrl = AdvUrl.replace("ADVOK ", "");
					WebView WebBox = new WebView(ctx);
					WebSettings webSettings = WebBox.getSettings();
		    		webSettings.setJavaScriptEnabled(true);
		    		webSettings.setSupportZoom(false);
				    WebBox.clearView();
				    WebBox.setHorizontalScrollBarEnabled(false);
					WebBox.setVerticalScrollBarEnabled(false);
					WebBox.loadUrl(AdvUrl);
					// The banner is 65 scaled pixels tall in landscape and 140 in portrait, and it
					// spans the full width.
					int H = (int) (65*deltaY);
					if (ORIENTATION == Configuration.ORIENTATION_PORTRAIT) H = (int) (140*deltaY);
					AdBox.addView(WebBox, LayoutParams.FILL_PARENT, H);
					AdBox.setVisibility(View.VISIBLE);
				}
			}
		};		
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// On failure this is empty, which lacks "ADVOK", so the handler then shows
				// nothing.
				String Response = HttpRequestAD(RequestURL);
				Message message = handler.obtainMessage(1,Response);			
				handler.sendMessage(message);
				
			}
		};
		// Priority 6 is one step above Thread.NORM_PRIORITY (5).
		thread.setPriority(6);
		thread.start();
	}	
}
