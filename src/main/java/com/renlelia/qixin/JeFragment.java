package com.renlelia.qixin;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renlelia.qixin.service.OfflineFile;

/**
 * Base fragment of the app. Subclasses fill in the hooks they need. The lazy hooks run once the
 * activity is created and the fragment is visible (user visible hint and not hidden):
 * the first time onFirstVisible, onLazyLoad and onLoad, later times onVisibleAgain and
 * onRefresh; every time onVisible and onShow; onHide when it stops being visible.
 */
public abstract class JeFragment extends Fragment implements View.OnClickListener {

    private boolean prepared = false;
    private boolean firstVisible = true;
    private boolean visible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepared = true;
        onPrepare();
        onInit();
        dispatchVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        prepared = false;
        visible = false;
    }

    private void dispatchVisibility() {
        if (!prepared || getActivity() == null) {
            return;
        }
        boolean nowVisible = getUserVisibleHint() && !isHidden();
        if (nowVisible == visible) {
            return;
        }
        visible = nowVisible;
        if (nowVisible) {
            if (firstVisible) {
                firstVisible = false;
                onFirstVisible();
                onLazyLoad();
                onLoad();
            } else {
                onVisibleAgain();
                onRefresh();
            }
            onVisible();
            onShow();
        } else {
            onHide();
        }
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(View container, int id) {
        return (E) container.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findViewIn(View container, int id) {
        return (E) container.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public void handleMessage(Message msg) {
    }

    // ---- lazy hooks ----

    /** 视图准备好(onActivityCreated)时调用一次 */
    protected void onPrepare() {
    }

    /** 视图准备好后调用一次，在 onPrepare 之后 */
    protected void onInit() {
    }

    protected void onFirstVisible() {
    }

    protected void onLazyLoad() {
    }

    protected void onLoad() {
    }

    protected void onVisibleAgain() {
    }

    protected void onRefresh() {
    }

    protected void onVisible() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    // ---- hooks the subclasses call from their own lifecycle ----

    protected void initService() {
    }

    protected void initServices() {
    }

    protected void bindServices() {
    }

    protected void initContactManager() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void setListeners() {
    }

    protected void setupContent() {
    }

    protected void setupList() {
    }

    protected void setUpList() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void refreshData() {
    }

    /** 状态栏改为黑色，子类按宿主界面实现 */
    protected void setStatusBarBlack() {
    }

    public void onResendOfflineFile(OfflineFile file, int type) {
    }
}
