/*
 * Shows the members picked for a new conference in a grid and lets the user add, remove or
 * re-number them before starting the conference or passing them on to the appointment screen. The
 * core AIDL service arrives either as a binder in the argument Bundle (API 18 and up) or by direct
 * assignment below that. onActivityCreated resolves it, then builds the contact manager, the views
 * and the listeners in that order, because the adapter and the click handlers use the service.
 * onResume reloads the list from the host activity and appends the "add_btn" and "del_btn" entries
 * that the click handler treats as the add and delete cells. Removing a member from the bottom
 * sheet posts message 303, and handleMessage then updates the service, the pick list and the grid.
 */
package com.renlelia.qixin.ui.conference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ConfAppointmentActivity;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.adapter.ConfMemberAdapter;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.MyGridView;
import com.renlelia.qixin.ui.widget.ValueHolder;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 创建会议界面
 */
public class ConfConfirmFragment extends JeFragment implements MessageCallback {
    public static final String TAG = ConfConfirmFragment.class.getSimpleName();

    /**
     * Set by setCoreService below API 18 or from the "core_service" binder in onActivityCreated;
     * the adapter, member removal and the begin button all call through it.
     */
    protected ICoreService coreService; // core service interface
    ConfMemberAdapter adapter;
    private LinearLayout beginLayout;
    LinearLayout controlLayout;//底部布局
    private MyGridView gridView;
    private LinearLayout appointmentLayout;
    private TextView beginText;
    private ScrollView scrollView;
    JeRecyclerBottomSheetDialog bottomSheetDialog;
    ConfOperationActivity activity;
    Resources resources;
    private IContactManager contactManager;
    /**
     * newInstance and onResume replace this list with the caller's or the activity's list, so the
     * fragment works on that shared object; the adapter keeps whichever list was current when
     * initViews ran.
     */
    List<ConfMemberInfo> members = new CopyOnWriteArrayList<>();
    /**
     * Compared with a member's jid; the member whose jid matches gets no delete option in the
     * bottom sheet.
     */
    String chairManId = "";//主持人的ID
    /**
     * Rebuilt on every tap of a member; its entries are matched by reference against the item
     * fields below when the sheet reports a selection.
     */
    List<ValueHolder> bottomSheetItems = new ArrayList<>();
    /**
     * Grid position of the last tapped member; handleMessage and togglePhoneNumber read it later,
     * so it must still point at the same entry when they run.
     */
    int selectedPosition; //选中的成员
    ValueHolder changeConfItem;
    ValueHolder gsmConfItem;
    ValueHolder deleteMemberItem;
    ValueHolder cancelItem;

    //handle activity messages
    private ActivityHandler handler = new ActivityHandler(this);


    /**
     * @param service AIDL service
     */
    public void setCoreService(ICoreService service) {
        // Below API 18 the binder cannot be put into the Bundle, so the service is set directly.
        if (Build.VERSION.SDK_INT < 18) {
            // From API 18 the service comes from the argument binder instead, so nothing is stored
            // here.
            coreService = service;
        }
    }

    /**
     * 创建实例, 依赖注入 service AIDL interface instance
     *
     * @param service android aidl service interface
     */
    public static ConfConfirmFragment newInstance(ICoreService service, List<ConfMemberInfo> members, String chairman) {
        ConfConfirmFragment fragment = new ConfConfirmFragment();
        // Kept as a field, not in the Bundle, so the fragment shares the caller's list object.
        fragment.members = members;
        fragment.chairManId = chairman;
        Bundle bundle = new Bundle();
        // For API level 18 and above, Binder can be passed directly through Bundle.
        if (Build.VERSION.SDK_INT >= 18) {
            // Stored under "core_service", the same key onActivityCreated reads back with
            // getBinder.
            bundle.putBinder("core_service", service.asBinder());
        } else {
            fragment.setCoreService(service);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // 303 is the what code that requestRemoveMember sends.
        switch (msg.what) {
            case 303:
                // The entry is captured before the remote calls so it can still be removed by
                // object afterwards.
                ConfMemberInfo member = members.get(selectedPosition);
                try {
                    // The number is read before removeMember because the conference manager
                    // removes the member by phone number.
                    String number = members.get(selectedPosition).getPhone().getPhoneNum();
                    // Takes the member out of the contact pick list by jid; contactManager stays
                    // null if initContactManager hit a RemoteException.
                    contactManager.getPickList().removePickedContact(members.get(selectedPosition).getJid());
                    coreService.getConferenceManager().removeMember(number);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Mostly this list is the conference's own, which removeMember has already left
                // without it; removing by object then does nothing, so no other member goes.
                members.remove(member);
                adapter.notifyDataSetChanged();
                // The count includes the add and delete cells, so for example going from 4 entries
                // to 3 greys the button, while 4 or more returns early and leaves its state
                // untouched.
                if (!(members.size() < 4)) {
                    return;
                }
                beginLayout.setEnabled(false);//当人数小于4时开始会议按钮置灰
                beginText.setTextColor(getResources().getColor(R.color.gray));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.conf_confirm_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a ConfOperationActivity, since the member list, picker and conference
        // start all go through it.
        activity = (ConfOperationActivity) getActivity();
        resources = activity.getResources();
        // Reads the binder only on API 18 and up, matching the branch in newInstance that stored
        // it.
        if (getArguments() != null && (Build.VERSION.SDK_INT >= 18)) {
            coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
        }
        // The contact manager needs coreService, and the listeners need the views, so this order
        // matters.
        initContactManager();
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds to the activity's current list, which may have changed while the picker was
        // open.
        members = activity.getMemberList();
        // Any existing placeholder cells are stripped first so each one is appended exactly once,
        // at the end.
        List<ConfMemberInfo> temp = new ArrayList<>();//临时集合，用于存放add_btn del_btn
        for (ConfMemberInfo tempMember : members) {
            if (tempMember.getJid().equals("add_btn") || tempMember.getJid().equals("del_btn"))
                temp.add(tempMember);
        }
        if (temp != null && !temp.isEmpty()) {
            members.removeAll(temp);
        }
        boolean isHasAdd = false;
        for (ConfMemberInfo mem : members) {
            if (mem.getJid().equals("add_btn")) {
                isHasAdd = true;
                break;
            }
        }
        // Appended add first, then delete, so they fill the last two positions: with 3 people the
        // list has 5 entries and the cells sit at positions 3 and 4.
        if (!isHasAdd) {
            ConfMemberInfo info = new ConfMemberInfo();
            info.setJid("add_btn");
            members.add(info);
        }
        boolean isHasDel = false;
        for (ConfMemberInfo mem : members) {
            if (mem.getJid().equals("del_btn")) {
                isHasDel = true;
                break;
            }
        }
        if (!isHasDel) {
            ConfMemberInfo info = new ConfMemberInfo();
            info.setJid("del_btn");
            members.add(info);
        }
        // More than 3 entries means at least two people besides the two cells; this only sets
        // clickability and never clears it.
        if (members.size() > 3) {
            beginLayout.setClickable(true);
        }
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewIn(getView(), R.id.conf_confirm_scrollView);
        controlLayout = (LinearLayout) findViewIn(getView(), R.id.conf_control);
        beginLayout = (LinearLayout) findViewIn(getView(), R.id.conf_begin);
        appointmentLayout = (LinearLayout) findViewIn(getView(), R.id.conf_appointment);
        beginText = (TextView) findViewIn(getView(), R.id.conf_begin_text);
        gridView = (MyGridView) findViewIn(getView(), R.id.conf_confirm_gridview);
        // The adapter receives this fragment, the members list as it stands now, and the service.
        adapter = new ConfMemberAdapter(this, members, coreService);
        gridView.setAdapter(adapter);
    }


    @SuppressLint("NewApi")
    protected void initListeners() {
        // Checked once, on the list from newInstance, before onResume adds the placeholder cells;
        // it only warns and blocks nothing.
        if (members.size() > 62) {
            CommonDialogs.showMessage(activity, activity.getResources().getString(R.string.exceeded_max_menber));
        }
        // A long press on any cell enters delete mode and hides the bottom control bar.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setShowDelete(true);
                controlLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        // This touch listener is installed only if delete mode is already on while the listeners
        // are set up; refreshBeginButton installs its own.
        if (adapter.getShowDelete()) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    adapter.setShowDelete(false);
                    adapter.notifyDataSetChanged();
                    controlLayout.setVisibility(View.VISIBLE);
                    // Returning true consumes the touch, so the scroll view does not scroll while
                    // this listener is set.
                    return true;
                }
            });
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // While in delete mode, any tap only leaves delete mode and brings the control bar
                // back.
                if (adapter.getShowDelete()) {//当选中了删除成员后处于选中的时候点击某个条目取消选中
                    adapter.setShowDelete(false);
                    adapter.notifyDataSetChanged();
                    controlLayout.setVisibility(View.VISIBLE);
                } else {
                    // Saved before branching because requestRemoveMember and togglePhoneNumber
                    // read the field rather than this parameter.
                    selectedPosition = position;
                    if (members.get(position).getJid().equals("add_btn")) {
                        activity.openPickMember(false);
                        adapter.setShowDelete(false);
                        controlLayout.setVisibility(View.VISIBLE);
                    } else if (members.get(position).getJid().equals("del_btn")) {
                        adapter.setShowDelete(true);
                        controlLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The dialog is created once and reused; each tap only replaces its
                        // adapter.
                        if (bottomSheetDialog == null) {
                            adapter.notifyDataSetChanged();
                            bottomSheetDialog = new JeRecyclerBottomSheetDialog(activity);
                        }
                        if (!adapter.getShowDelete()) {
                            bottomSheetItems.clear();
                            // If the member is currently dialled on their vCard work pager number,
                            // one switch item is offered, otherwise another; either way
                            // changeConfItem is set here.
                            if (members.get(position).getPhone().getPhoneNum().equals(VcardHelper.getInstance(activity).getWorkPager(members.get(selectedPosition).getJid()))) {//当前选择的号码是固话
                                changeConfItem = BottomSheetItemFactory.createTextItem(R.string.change_gsm_conf, R.color.signature_color);
                            } else {
                                changeConfItem = BottomSheetItemFactory.createTitleTextItem(R.string.change_qixin_conf, R.color.signature_color, R.string.assure_network_quality);
                            }
                            // Looks for another entry with the same jid but a different number;
                            // the first one found ends the loop, and if its number has a pager,
                            // the GSM item replaces the switch item.
                            for (ConfMemberInfo n : members) {
                                if (!n.getJid().equals(members.get(position).getJid()))
                                    continue;
                                if (n.getPhone().getPhoneNum().equals(members.get(position).getPhone().getPhoneNum()))
                                    continue;
                                if (VcardHelper.getInstance(activity).hasPager(n.getPhone().getPhoneNum())) {
                                    gsmConfItem = BottomSheetItemFactory.createTextItem(R.string.gsm_conf, R.color.signature_color);
                                    changeConfItem = null;
                                    bottomSheetItems.add(gsmConfItem);
                                }
                                break;
                            }
                            try {
                                // current member should be on the XMPP server
                                if (changeConfItem != null) {
                                    // The switch item is kept only for members whose jid contains
                                    // the XMPP service name, and then it goes to the front; the
                                    // list was cleared above, so the first remove does nothing.
                                    if (!TextUtils.isEmpty(members.get(position).getJid()) && members.get(position).getJid().contains(coreService.getXmppConnection().getServiceName())) {
                                        bottomSheetItems.remove(changeConfItem);
                                        bottomSheetItems.add(0, changeConfItem);
                                    } else {
                                        bottomSheetItems.remove(changeConfItem);
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // 判断当前选择的成员是不是主席(若不是则显示“删除成员”)
                            if (!members.get(selectedPosition).getJid().equals(chairManId)) {
                                cancelItem = BottomSheetItemFactory.createWideSeparateItem();
                                bottomSheetItems.add(cancelItem);
                                deleteMemberItem = BottomSheetItemFactory.createTextItem(R.string.delete_member, R.color.tips_red);
                                bottomSheetItems.add(deleteMemberItem);
                            }
                            // 判断当前选择的成员是否同时存在HC和固话 current member has work cell && work pager/fax
                            String cell = VcardHelper.getInstance(activity).getWorkCell(members.get(selectedPosition).getJid());
                            String pager = VcardHelper.getInstance(activity).getWorkPager(members.get(selectedPosition).getJid());
                            // A switch needs both numbers: with only a cell, for example, the
                            // switch item and separator are dropped and a non-chairman is left
                            // with just the delete item.
                            if (TextUtils.isEmpty(cell) || TextUtils.isEmpty(pager)) {
                                if (changeConfItem != null) {
                                    bottomSheetItems.remove(changeConfItem);
                                }
                                bottomSheetItems.remove(cancelItem);
                            }
                            // The sheet reports the tapped index; the entry is matched by
                            // reference against the item fields to choose the action.
                            bottomSheetDialog.setAdapter(new JeRecyclerBottomSheetDialog.BottomSheetAdapter<>(activity, bottomSheetItems, new IndexChangeListener() {
                                @Override
                                public void onIndexChanged(int index) {
                                    ValueHolder index0Item = bottomSheetItems.get(index);
                                    if (changeConfItem != null && index0Item == changeConfItem) {
                                        togglePhoneNumber();
                                    } else if (index0Item == gsmConfItem) {
                                        if (bottomSheetDialog.isShowing()) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    } else if (index0Item == deleteMemberItem) {
                                        requestRemoveMember();
                                    }
                                }
                            }));
                            // An empty list, for example the chairman with a single number, shows
                            // no sheet at all.
                            if (bottomSheetItems.size() != 0) {
                                bottomSheetDialog.show();
                            }
                        } else {
                            requestRemoveMember();
                        }
                    }
                }
            }
        });
        appointmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将成员数据传给预约界面
                Intent confAppointmentIntent = new Intent(activity, ConfAppointmentActivity.class);
                // The title uses the name of the first entry plus a default suffix; the list
                // passed on still contains the two placeholder cells added in onResume.
                confAppointmentIntent.putExtra("confTitle", members.get(0).getName() + resources.getString(R.string.conf_default_title_name));
                confAppointmentIntent.putExtra("confMembersList", (Serializable) members);
                confAppointmentIntent.putExtra("chairManID", chairManId);
                activity.startActivity(confAppointmentIntent);//打开预约界面
                // This screen is closed once the appointment screen takes over the member data.
                activity.finish();//销毁当前界面
            }
        });
        beginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "BeginConfBtn");
                try {
                    // A tap during an active SIP call is ignored; if the check itself throws, the
                    // conference still starts.
                    if (coreService.getSipPhoneManager().isCalling()) {
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // This static flag blocks a second start while it is set.
                if (ConferenceManager.isBackFromConf) {//不能进行重复操作
                    return;
                }
                activity.startConference();//建会操作
            }
        });
    }

    /**
     * Resets the begin button after the list changes: above 62 entries it forces delete mode and
     * disables the button, otherwise it enables it.
     */
    public void refreshBeginButton() {
        if (beginLayout != null) {
            if (members.size() > 62) {
                adapter.setShowDelete(true);
                beginLayout.setEnabled(false);
                beginText.setTextColor(getResources().getColor(R.color.gray));
            } else {
                beginLayout.setEnabled(true);
                beginText.setTextColor(getResources().getColor(R.color.main_red_color));

                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Leaves delete mode on any touch but returns false, so unlike the
                        // listener set in initListeners the scroll view still scrolls.
                        if (adapter.getShowDelete()) {
                            adapter.setShowDelete(false);
                            controlLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                        return false;
                    }
                });
            }
            if (members.size() <= 3) {
                beginLayout.setEnabled(false);
                beginText.setTextColor(getResources().getColor(R.color.gray));
            }
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * 移除当前会议成员
     */
    final void requestRemoveMember() {
        // Called from the sheet's delete item or from a tap in delete mode; either way the dialog
        // already exists.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        // The removal runs later, in handleMessage, which reads the selectedPosition field rather
        // than the "pos" value stored here.
        Message msg = handler.obtainMessage();
        msg.what = 303;
        Bundle data = new Bundle();
        data.putInt("pos", selectedPosition);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    protected void initContactManager() {
        try {
            // On a RemoteException contactManager stays null.
            contactManager = coreService.getContactManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行手机号码与固话号码的切换
     */
    final void togglePhoneNumber() {
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        // If the current number equals the work pager the member switches to the work cell,
        // otherwise to the pager; for example, a member on the pager number moves to the cell.
        if (members.get(selectedPosition).getPhone().getPhoneNum().equals(VcardHelper.getInstance(activity).getWorkPager(members.get(selectedPosition).getJid()))) {
            String cell = VcardHelper.getInstance(activity).getWorkCell(members.get(selectedPosition).getJid());
            // A new PhoneNum replaces the member's phone object rather than editing it.
            PhoneNum phoneNum = new PhoneNum();
            phoneNum.setPhoneNum(cell);
            members.get(selectedPosition).setPhone(phoneNum);
        } else {
            String pager = VcardHelper.getInstance(activity).getWorkPager(members.get(selectedPosition).getJid());
            PhoneNum phoneNum = new PhoneNum();
            phoneNum.setPhoneNum(pager);
            members.get(selectedPosition).setPhone(phoneNum);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 移除指定位置的成员
     *
     * @param selectedPosition 成员位置
     */
    public void removeMember2(int selectedPosition) {
        try {
            // Removes by index, after dropping the jid from the pick list; refreshBeginButton then
            // re-checks the entry count limits.
            coreService.getContactManager().getPickList().removePickedContact(members.get(selectedPosition).getJid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        members.remove(selectedPosition);
        refreshBeginButton();
    }

    /**
     * 切换成员中的号码源，如从企信号到固话号等
     *
     * @param selectedCode 0为固话 1为手机号
     */
    public void switchPhoneSource(int selectedCode) {
        PhoneNum phoneNum;
        // Code 0 moves every member that has a work pager onto it, and 1 does the same with the
        // work cell; members without that number keep theirs, and any other code only refreshes
        // the grid.
        if (selectedCode == 0) {
            for (int i = 0; i < members.size(); i++) {
                String pager = VcardHelper.getInstance(activity).getWorkPager(members.get(i).getJid());
                if (!TextUtils.isEmpty(pager)) {
                    phoneNum = new PhoneNum();
                    phoneNum.setPhoneNum(pager);
                    members.get(i).setPhone(phoneNum);
                }
            }
        } else if (selectedCode == 1) {
            for (int i = 0; i < members.size(); i++) {
                String cell = VcardHelper.getInstance(activity).getWorkCell(members.get(i).getJid());
                if (!TextUtils.isEmpty(cell)) {
                    phoneNum = new PhoneNum();
                    phoneNum.setPhoneNum(cell);
                    members.get(i).setPhone(phoneNum);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
