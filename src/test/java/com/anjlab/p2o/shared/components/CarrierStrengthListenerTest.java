/*
 * Tests of judging weak GSM reception from the telephony service's updates.
 */
package com.anjlab.p2o.shared.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CarrierStrengthListenerTest {

	@Test
	public void gsmUpTo7Or99IsLowAnd8IsNot() {
		Context app = RuntimeEnvironment.getApplication();
		CarrierStrengthListener listener = new CarrierStrengthListener(app);
		// Registers the listener with the telephony service; before any signal update it reports
		// no low signal.
		listener.startListening();
		assertFalse(listener.is3GSignalLow());
		// the readings 7, 99 (rssi unknown) and 8, as GSM reads (rssi + 113) / 2
		int[] rssi = { -99, Integer.MAX_VALUE, -97 };
		for (int i = 0; i < 3; i++) {
			// Each pass hands one GSM reading to the telephony service's shadow, which passes it
			// on to the registered listener.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
					SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
							Collections.singletonList(new CellSignalStrengthGsm(rssi[i], 0, 0))).build());
			// Passes 0 and 1 (readings 7 and 99) must be low and pass 2 (reading 8) must not. So
			// the cut-off lies between 7 and 8, and the unknown reading counts as low.
			assertEquals(i < 2, listener.is3GSignalLow());
		}
	}
}
