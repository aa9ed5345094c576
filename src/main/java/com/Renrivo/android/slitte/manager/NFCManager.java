/*
 * Reads an identifier from an NFC discovery intent and vibrates once when a value is found. A
 * single instance is created lazily by getInstance and reused after that.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Vibrator;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;

public class NFCManager {

	private SlitteDataConnector					m_dataConnector	= new SlitteDataConnector();

	private boolean								m_isScanForCheck;

	private AccountData							m_accountData;

	private static NFCManager					INSTANCE		= null;

	public static NFCManager getInstance() {
		if (NFCManager.INSTANCE == null) {
			NFCManager.INSTANCE = new NFCManager();
		}

		return NFCManager.INSTANCE;
	}

	private NFCManager() {}

	/**
	 * Any other action, or a null intent, gives null without vibrating; the value is whatever
	 * NFCReader extracts from the intent.
	 */
	public String getRFID(Intent _intent) {
		String retval = null;

		if (_intent != null) {
			String strIntentAction = _intent.getAction();
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction)) {
				NFCReader nfcReader = new NFCReader();
				retval = nfcReader.getDataFromIntent(_intent);

				if (retval != null) {
					this.vibrate();
				}
			}
		}

		return retval;
	}

	private void vibrate() {
		Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

		long[] pattern = { 0, 150, 100, 150, 100 }; // delay, then alternating on/off durations in ms
		// A repeat index of -1 plays the pattern once, about 500 ms in total.
		v.vibrate(pattern, -1);
	}
}
