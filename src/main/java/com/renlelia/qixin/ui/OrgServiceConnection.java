/*
 * On binding, fills OrgContactActivity with the root department id for its tenement, the core
 * service's org, vcard and XMPP managers, and the current bare user, then runs the activity's
 * setup methods.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.service.aidl.ICoreService;

class OrgServiceConnection implements ServiceConnection {
	final OrgContactActivity activity;

	OrgServiceConnection(OrgContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// This is read from the local DepartmentDao before the binder is used, so parentId is set
		// even if the remote calls below fail.
		activity.parentId = DepartmentDao.getInstance(activity).getRootDepartmentId(activity.tenementId);

		try {
			activity.coreService = ICoreService.Stub.asInterface(binder);
			activity.newOrgManager = activity.coreService.getNewOrgManager();
			activity.vcardManager = activity.coreService.getVcardManager();
			activity.xmppConnection = activity.coreService.getXmppConnection();
			activity.currentUser = activity.xmppConnection.getBareXmppUser();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// These run even after a RemoteException, when some managers above may still be null; here
		// initViews comes last, unlike the other connections in this package.
		activity.loadData();
		activity.setupContent();
		activity.initData();
		activity.initViews();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
