/*
 * Caches the latest signal strengths pushed by the telephony service and judges whether GSM
 * reception is weak. Nothing is stored until startListening has run and the first update has
 * arrived, so is3GSignalLow returns false before then.
 */
package com.anjlab.p2o.shared.components;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class CarrierStrengthListener extends PhoneStateListener {
	
	public SignalStrength strengthValue = null;
	
	TelephonyManager telManager;
	
	public CarrierStrengthListener(Context ctx) {
		
		telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public boolean is3GSignalLow() {
		boolean result = false;
		if (strengthValue != null && strengthValue.isGsm())
		{
			int value = strengthValue.getGsmSignalStrength();
			// A GSM reading of 99 means unknown; it and any value up to 7 count as low, so 8 is
			// the first reading that counts as good.
			if (value <= 7 || value == 99) {
				result = true;
			}
		}
		return result;
	}
	public void startListening() {
		telManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public void stopListening() {
		telManager.listen(this, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		strengthValue = signalStrength;
	}
	
	

}
