/*
 * Loads one vCard in the background and returns it as the task result. Callers set jid, value and
 * mode through the setters before executing, because the worker thread reads those fields. The
 * constructor caches the XMPP connection and vCard manager from the core service.
 */
package com.renlelia.qixin.ui.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeMap;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;

public class VcardLoadTask extends AsyncTask<Integer, Integer, Vcard> {
	private ICoreService coreService = null;
	private IXmppConnection xmppConnection = null;
	private IVcardManager vcardManager = null;
	private String jid;
	private String value;
	private int mode = 0;

	/**
	 * If either remote lookup throws, the fields from that point on stay null. In that case
	 * vcardManager is null, and loadVcard returns null without touching the connection.
	 */
	public VcardLoadTask(ICoreService coreService) {
		this.coreService = coreService;
		try {
			xmppConnection = this.coreService.getXmppConnection();
			vcardManager = this.coreService.getVcardManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	protected Vcard doInBackground(Integer... params) {
		return loadVcard(params);
	}

	/**
	 * Returns null when disconnected, when the manager is missing, when a lookup finds nothing, or
	 * on any exception. The Integer params are ignored.
	 */
	protected Vcard loadVcard(Integer... params) {
		Vcard ss = null;
		try {

			if (vcardManager != null && xmppConnection.isConnected()) {
				// Mode 0 asks the server for the vCard with value and reads the stored copy only
				// when the call returns 1. Any other mode takes a temporary vCard looked up by
				// "jid".
				if (mode == 0) {
					if (1 == vcardManager.getVcards(new JeMap(jid, value), true)) {
						ss = vcardManager.getVcardFromDB(jid);
					}
				} else {
					Vcard vcard = vcardManager.getTempVcard(new JeMap(jid), false, "jid");
					if (vcard != null) {
						ss = vcard;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

}
