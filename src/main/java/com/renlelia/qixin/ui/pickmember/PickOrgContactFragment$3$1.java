package com.renlelia.qixin.ui.pickmember;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.xyjt.R;

import java.util.List;

/**
 * Applies select-all or clear-all to every listed contact off the UI thread, with a progress
 * dialog shown meanwhile.
 */
class PickOrgContactFragment$3$1 extends AsyncTask<Boolean, Void, Boolean> {
    final PickOrgContactFragment$3 checkedListener;
    final boolean isChecked;

    PickOrgContactFragment$3$1(PickOrgContactFragment$3 checkedListener, boolean z) {
        this.checkedListener = checkedListener;
        isChecked = z;
    }

    @Override
    protected void onPreExecute() {
        checkedListener.fragment.doingDialog = new DoingDialog();
        checkedListener.fragment.doingDialog.setTitle(checkedListener.fragment.getActivity().getResources().getString(R.string.select_all));
        checkedListener.fragment.doingDialog.setTip(checkedListener.fragment.getActivity().getResources().getString(R.string.make_conferenceing));
        checkedListener.fragment.doingDialog.show(checkedListener.fragment.getChildFragmentManager(), "DoingDialog");
    }

    @Override
    protected Boolean doInBackground(Boolean... isAllChecked) {
        try {
            // Picked jids are read once. Selecting adds only contacts missing from that snapshot,
            // and clearing calls removeEditablePickedContact for every listed jid.
            List<String> pickedContacts = checkedListener.fragment.contactManager.getPickList().getAllPickedJids();
            for (Vcard contact : checkedListener.fragment.contacts) {
                String jid = contact.getJid();
                if (isChecked) {
                    if (!pickedContacts.contains(jid)) {
                        checkedListener.fragment.contactManager.getPickList().addPickedContactAnyway(new PickContact(jid, true));
                    }
                } else {
                    checkedListener.fragment.contactManager.getPickList().removeEditablePickedContact(jid);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        checkedListener.fragment.listener.onContactChecked("all", isChecked);
        return Boolean.valueOf(true);
    }

    @Override
    protected void onPostExecute(Boolean isOk) {
        checkedListener.fragment.listener.refreshSelection();
        // memberAdapter exists here because the checkbox is bound only after onLoadFinished built
        // it.
        checkedListener.fragment.memberAdapter.notifyDataSetChanged();
        if (checkedListener.fragment.doingDialog != null) {
            // Allows dismissing even after the host has saved its state.
            checkedListener.fragment.doingDialog.dismissAllowingStateLoss();
        }
    }
}
