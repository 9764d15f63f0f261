/*
 * Fragment base that turns visibility hints into onFirstVisible, onVisible and onInvisible
 * callbacks, but only once the view exists.
 */
package com.renlelia.qixin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyFragment extends Fragment {

    private boolean isViewCreated;
    private boolean isFirstVisible = true;


    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint may arrive before the view is created; that call is then dropped, and
        // onViewCreated dispatches again.
        dispatchVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isViewCreated = true;
        dispatchVisibility();
    }


    private void dispatchVisibility() {
        if (!isViewCreated) {
            return;
        }

        if (getUserVisibleHint()) {
            // onFirstVisible runs once per instance, before the first onVisible.
            if (isFirstVisible) {
                onFirstVisible();
                isFirstVisible = false;
            }
            onVisible();
        } else {
            onInvisible();
        }

    }

    protected abstract void onFirstVisible();

    protected abstract void onVisible();

    protected abstract void onInvisible();


}
