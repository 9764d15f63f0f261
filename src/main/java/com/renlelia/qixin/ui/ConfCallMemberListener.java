/*
 * Keeps the conference manager's member list in step with member status notices for the conference
 * ConfCallActivity shows; notices for other serials are ignored. A known member (same member id)
 * gets its role, number, error code and name copied over. It gets its status only when the
 * notice's version is not older than the manager's, and it is removed on status 5. An unknown
 * member not at status 5 gets a jid and name filled in and is appended.
 */
package com.renlelia.qixin.ui;

import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.ConferenceListener;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.List;

class ConfCallMemberListener extends ConferenceListener {

	final ConfCallActivity activity ;
	
	ConfCallMemberListener(ConfCallActivity activity){
		this.activity = activity ;
	}
	
	@Override
	public void onConfMemberStatusNty(ConfMemberInfo meminfo,
			String confId, String confSerial, String num) throws RemoteException {
		if(activity.conference.getConfSerial().equals(confSerial)){
			// This is the manager's own list fetched through the service, and it is edited in
			// place.
			List<ConfMemberInfo> list = activity.coreService.getConferenceManager().getMembersList();
			// Update the known member, or add the notified member when it is not in the list yet
			// and has not left
			boolean isExist = false;
			for(ConfMemberInfo memberInfo:list){
				if(memberInfo.getMemberId() == meminfo.getMemberId()){
					JeLog.d(activity.TAG, "memberInfo.getVersion "+meminfo.getVersion()+" "+activity.conferenceManager.getVersion());
					// Only a status at least as new as the known version is applied
					if(meminfo.getVersion()>=activity.conferenceManager.getVersion()){
						activity.conferenceManager.setVersion(meminfo.getVersion());
						memberInfo.getPhone().setStatus(meminfo.getStatus());
					}
					memberInfo.getPhone().setRole(meminfo.getRole());
					memberInfo.getPhone().setMemberId(meminfo.getMemberId());
					memberInfo.getPhone().setPhoneNum(meminfo.getPhone().getPhoneNum());
					memberInfo.setErrorCode(meminfo.getErrorCode());
					memberInfo.setMemberId(meminfo.getMemberId());
					if(!TextUtils.isEmpty(meminfo.getName())){
						memberInfo.setName(meminfo.getName());
					}else{
						// With no name in the notice, the name comes from the contact lookup by
						// phone number.
						memberInfo.setName(VcardHelper.getInstance(activity).getNickNameByNumber(meminfo.getPhone().getPhoneNum(),activity));
					}
					if(meminfo.getStatus() == 5) {
						// The member is removed inside the loop, but the break just below stops
						// iteration right after.
						activity.coreService.getConferenceManager().getMembersList().remove(memberInfo);
					}
					isExist = true;
					break;
				}
			}
			if(!isExist && meminfo.getStatus() != 5){
				String jid = meminfo.getJid();
				if(TextUtils.isEmpty(jid)){
					// The jid falls back from the notice to a contact lookup by number, then to
					// "OutPhone_" plus a stored id.
					jid = VcardHelper.getInstance(activity).getJidByNumber(activity,meminfo.getPhone().getPhoneNum());
				}
				if(TextUtils.isEmpty(jid)){
					jid = "OutPhone_"+PreferenceStore.getOutlinePhoneId(activity);
				}
				String name = meminfo.getName();
				if(TextUtils.isEmpty(name)){
					name = VcardHelper.getInstance(activity).getNickNameByNumber(meminfo.getPhone().getPhoneNum(),activity);
				}
				meminfo.setJid(jid);
				meminfo.setName(name);
				meminfo.getPhone().setStatus(meminfo.getStatus());
				meminfo.getPhone().setRole(meminfo.getRole());
				meminfo.getPhone().setMemberId(meminfo.getMemberId());
				
				// A server role of 2 maps to role 1, every other role to 0
				meminfo.setRole((meminfo.getRole() == 2) ? 1 : 0);
				activity.coreService.getConferenceManager().getMembersList().add(meminfo);
			}
		}
	}

	@Override
	public void onConferenceStatusNotify(String confId, String confSerial, int status) {
		
	}

}
