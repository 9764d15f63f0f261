/*
 * Runs the login sequence off the UI thread against the ICoreService passed to execute. It
 * connects and authenticates; on success it checks for a forced password change, fetches time and
 * tenement data, requires mounted external storage, updates the root organization, loads top
 * contacts and fires the logged-in listeners. Progress is reported through the STATE_ codes, and
 * the result is LOGIN_SUCC, MODIFY_PWD, or LOGIN_FAIL or'ed with a reason bit. Any RemoteException
 * from the service ends the task as an unknown failure.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;

import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.aidl.ICoreService;

public class LoginAsyncTask extends AsyncTask<ICoreService,Integer,Integer> {
	
	private static final String TAG = "LoginAsyncTask";
	
    private Context mContext;
    private ICoreService mCoreService ;
    
	public LoginAsyncTask(Context context) {
		mContext = context;		
	}

	@Override
	protected Integer doInBackground(ICoreService... params) {
		// Kept in a field so that onCancelled can reach the connection.
		mCoreService = params[0];
		try {
			//连接服务器
			publishProgress(STATE_CONNECT_RUNNING);
			JeLog.d(TAG, "[###Login Process###]getXmppConnection().connect()");
			boolean connectResult = false;
			//首先建立连接
			connectResult = mCoreService.getXmppConnection().connect(-1);
			if(!connectResult) {
				publishProgress(STATE_CONNECT_FAILED);
				JeLog.w(TAG,"[###Login Process###]getXmppConnection().connect() fail");
				// Gives 0x100 | 0x4 = 0x104. LOGIN_SUCC and LOGIN_FAIL_AUTH_FAILED both equal 1,
				// so only the LOGIN_FAIL bit tells a failure apart from success.
				return LOGIN_FAIL | LOGIN_FAIL_UNKNOWN;
			}
			publishProgress(STATE_AUTH_RUNNING);
			int ret = 0;
			JeLog.d(TAG,"[###Login Process###]getXmppConnection().login()");
			//验证登陆
			ret = mCoreService.getXmppConnection().login();
			// For login's result, -1 returns an auth failure (0x101), while -2 and any unlisted
			// value return an unknown failure (0x104). Each of these paths first cleans up the
			// connection; only 1 continues.
			switch(ret){
			case -1:
				mCoreService.getXmppConnection().cleanupConnection();
				publishProgress(STATE_AUTH_FAILURE);
				JeLog.w(TAG,"[###Login Process###]getXmppConnection().login() auth fail");
				return LOGIN_FAIL | LOGIN_FAIL_AUTH_FAILED;

			case -2:
				mCoreService.getXmppConnection().cleanupConnection();
				publishProgress(STATE_FAILED);
				JeLog.w(TAG,"[###Login Process###]getXmppConnection().login() unknown fail");
				return LOGIN_FAIL | LOGIN_FAIL_UNKNOWN;
			case 1:
				JeLog.d(TAG,"[###Login Process###]getXmppConnection().login() succ");
				
				boolean forcePwd = mCoreService.getXmppConnection().queryIsForcePwdChange();
				if(forcePwd){
					// Returns before time, tenement and organization loading, so none of that runs
					// when a password change is forced.
					return MODIFY_PWD;
				}
				mCoreService.getXmppConnection().getTimeExtension();
				//通知获取租户信息
				mCoreService.getXmppConnection().getTenement(Tenement.TYPE_NOT_LOAD_DB);
				
				JeLog.d(TAG,"[###Login Process###]getTimeExtension and getTenement called");
				
				long system_current = System.currentTimeMillis();
				publishProgress(STATE_DOWNLOAD_CONTACTS_RUNNING);
				
				// Organization loading requires mounted external storage. Otherwise the task
				// reports STATE_SDCARD_UNMOUNTED and ends as an unknown failure.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					JeLog.w(TAG,"[###Login Process###]SD Crad mounted fail when loadOrganization!");
					publishProgress(STATE_SDCARD_UNMOUNTED);
					return LOGIN_FAIL | LOGIN_FAIL_UNKNOWN;
				}
				//加载根机构
				{
					// updateOrganization is called with a null root. A result of 1 also calls
					// TenementDao.clearHasNewer, 0 does nothing more, and -1 requests a download
					// token and public accounts. Other values are ignored, and in every case the
					// flow goes on to top contacts.
					int ret2 = mCoreService.getNewOrgManager().updateOrganization(null, 1);
					switch (ret2) {
					case 1:
						JeLog.d(TAG,"[###Login Process###]updateOrganization rets ucc");
						TenementDao.getInstance(mContext).clearHasNewer();
						
						break;
					case 0:
						JeLog.d(TAG,"[###Login Process###]updateOrganization ret no new");
						break;
					case -1:
						JeLog.w(TAG, "[###Login Process###]updateOrganization ret fail");
						mCoreService
						.getOfflineTransferManager()
						.applyDonwloadToken();
						mCoreService.getPublicAccountManager()
						.getPublicAccounts(null,
								1);
						
						break;
					default:
						break;
					}

				}
				
				JeLog.d(TAG,"[###Login Process###]loadTopContacts and  fireLoginedListeners");
				mCoreService.getTopContactManager().loadTopContacts();
				mCoreService.getXmppConnection().fireLoginedListeners(
						STATE_SUCCESS);
				
				long system_current2 = System.currentTimeMillis() - system_current;
				JeLog.d(TAG,"[###Login Process###]asyncload spend time : " + system_current2);
				// 12 is STATE_SUCCESS.
				publishProgress(12);
				
				break;
			default:
				mCoreService.getXmppConnection().cleanupConnection();
				publishProgress(STATE_FAILED);
				JeLog.w(TAG,"[###Login Process###]getXmppConnection().login() default fail");
				return LOGIN_FAIL | LOGIN_FAIL_UNKNOWN;
			}
			
			
		} catch (RemoteException e1) {
			e1.printStackTrace();
			return LOGIN_FAIL | LOGIN_FAIL_UNKNOWN;
		} 
		return LOGIN_SUCC;
	}

	@Override
	protected void onCancelled() {
		
		try {
			if (mCoreService != null){
				if(mCoreService.getXmppConnection().isConnected()){
					mCoreService.getXmppConnection().cleanupConnection();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	
	public static final int STATE_CONNECT_RUNNING = 0;
	public static final int STATE_AUTH_RUNNING = 1;
	public static final int STATE_GET_NTX_INFO_RUNNING = 2;
	public static final int STATE_DOWNLOAD_CONTACTS_RUNNING = 3;
	public static final int STATE_CONNECT_FAILED = 4;
	public static final int STATE_AUTH_FAILURE = 5;
	public static final int STATE_SDCARD_UNMOUNTED = 6;
	public static final int STATE_DOWNLOAD_CONTACTS_ERROR = 7;
	public static final int STATE_GET_NTX_INFO_FAILURE = 8;
	public static final int STATE_MODIFY_FAIL_NO_RESPONSE = 9;
	public static final int STATE_MODIFY_FAIL_ERROR = 10;
	public static final int STATE_MODIFY_SUCC = 11;
	public static final int STATE_SUCCESS = 12;
	public static final int STATE_FAILED = 13;
	
	/**
	 * LOGIN_FAIL is a flag combined with one LOGIN_FAIL_ reason bit, while MODIFY_PWD stands
	 * alone.
	 */
	public static final int LOGIN_SUCC = 0x00000001;
	public static final int LOGIN_FAIL = 0x00000100;
	public static final int MODIFY_PWD = 8;
	/* 认证失败 */
	public static final int LOGIN_FAIL_AUTH_FAILED = 0x00000001;
	/* 未知失败 */
	public static final int LOGIN_FAIL_UNKNOWN = 0x00000004;



	
    
}
