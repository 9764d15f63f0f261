/*
 * Handles organization (tenement) events for MainActivity by refreshing the phone tab, showing
 * messages and adjusting stored tenement state. Invite-accept and removal events are acted on only
 * when fromJid matches the current user's bare XMPP address. UI work is posted to activity.handler
 * or to a main-looper Handler, while the re-fetch after an organization is restored runs through
 * TaskExecutor. TenementDao holds the per-tenement name, status and hasNewer flag that these
 * handlers read and change.
 */
package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.DepartOrganization;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Tenement;
import com.renlelia.qixin.ui.dialog.DoneCallback;
import com.renlelia.qixin.ui.dialog.DoneDialog2;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.qixin.ui.listener.NewOrgListener;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

/*
组织相关消息处理，使用handler展示提示
 */
class OrgEventHandler extends NewOrgListener {
    final MainActivity activity;

    OrgEventHandler(MainActivity activity) {
        super();

        this.activity = activity;
    }

    /**
     * Finds the PhoneFragment tab by simple class name and stops at the first match. The pager's
     * page at that tab's position is taken, and refreshCallMode runs only if that page reports
     * initialized.
     */
    private void refreshPhoneTab() {
        for (int i = 0; i < MainActivity.tabItems.length; i++) {
            if (MainActivity.tabItems[i].getFragmentClass().getSimpleName().equals(PhoneFragment.class.getSimpleName())) {
                // The tab index is used as the pager position, and the adapter is cast to
                // MainPagerAdapter to reach the fragment at that position.
                PhoneFragment fragment = (PhoneFragment) ((MainPagerAdapter) activity.viewPager.getAdapter()).getFragment(i);
                if (fragment != null && fragment.initialized) {
                    fragment.refreshCallMode();//刷新呼叫方式
                }
                break;
            }
        }
    }

    @Override
    public void onAcceptOrgInviteSuccess(final String fromJid,
                                         String tenementId, String creator) throws RemoteException {
        // parseBareAddress strips the resource part of the user's JID, so the match is on
        // user@domain only; events about other users are ignored.
        if (fromJid.equals(StringUtils.parseBareAddress(activity.coreService.getXmppConnection().getXmppUser()))) {
            activity.handler.post(new Runnable() {

                @Override
                public void run() {
                    refreshPhoneTab();
                }
            });
        }
    }

    @Override
    public void onReceiveOrgRemove(final String fromJid, String tenementId,
                                   String operator, String removedName, final String name) throws RemoteException {
        if (fromJid.equals(StringUtils.parseBareAddress(activity.coreService.getXmppConnection().getXmppUser()))) {
            if (activity.handler != null) {
                // The message is formatted before posting, with name first and operator second.
                final String tips = String.format(
                        activity.getResources().getString(R.string.receive_org_remove), name, operator);
                activity.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        CommonDialogs.showCancelableMessage(activity, tips, true);
                        refreshPhoneTab();
                    }
                });
            }
        }
    }

    @Override
    public void onMsgCreateTenement(String creatorJid, String creatorName,
                                    String tips) {
        Log.d(MainActivity.TAG, "onMsgCreateTenement is called");
        // A Handler on the main looper is used here instead of activity.handler, so the dialog is
        // shown on the UI thread whatever thread calls in. Its done action finishes the activity.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DoneDialog2 dialog = new DoneDialog2(activity);
                dialog.setTitle(activity.getResources().getString(R.string.tip));
                dialog.setTip(activity.getResources().getString(R.string.create_team_on_another_client));
                dialog.setCancelable(false);
                dialog.setDoneListener(new DoneCallback() {

                    @Override
                    public void onDone() {
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onUpdateTenement(final String tenementId, final String oldStatus,
                                 final String newStatus) {
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                JeLog.v(MainActivity.TAG, "oldStatus: " + oldStatus + ", newStatus: " + newStatus);
                // Only two transitions act. For example, oldStatus "active" with newStatus "lock"
                // takes the first branch, "lock" to "active" takes the second, and any other pair
                // only refreshes the contact tab tip.
                if (newStatus.equals("lock") && oldStatus.equals("active")) {
                    //该组织被删除
                    String name = TenementDao.getInstance(activity).getName(tenementId);
                    String tips = String.format(activity.getResources().getString(R.string.str_tips_team_dismiss), name);

                    // The user is removed from the tenement first; then the local record is set to
                    // lock and its hasNewer flag is cleared.
                    DepartOrganization.removeUserFromTenement(activity, tenementId, activity.myJid);
                    CommonDialogs.showCancelableMessage(activity, tips, true);
                    TenementDao.getInstance(activity).setStatus(tenementId, "lock");
                    TenementDao.getInstance(activity).setHasNewer(tenementId, false);
                } else if (newStatus.equals("active") && oldStatus.equals("lock")) {
                    //被取消删除，重新拉组织
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The tenement list is fetched again before updateOrg runs, and
                                // hasNewer is cleared only when updateOrg returns true.
                                activity.xmppConnection.getTenement(Tenement.TYPE_NOT_LOAD_DB);
                                if (activity.newOrgManager.updateOrg(tenementId)) {
                                    TenementDao.getInstance(activity).setHasNewer(tenementId, false);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // This runs right after the background task is queued, so in the lock-to-active
                // case it does not wait for the re-fetch.
                activity.updateContactTabTip();
            }
        });
    }

    @Override
    public void onDeleteTenement(String tenementId) {
        //组织被解散
        String name = TenementDao.getInstance(activity).getName(tenementId);
        // The name lookup and formatting happen on the calling thread; only showing the message is
        // posted.
        final String tips = String.format(activity.getResources().getString(R.string.str_destroy_team_admin), name);
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                CommonDialogs.showCancelableMessage(activity, tips, true);
            }
        });
    }
}
