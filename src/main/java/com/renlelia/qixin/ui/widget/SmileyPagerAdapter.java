/*
 * Pager adapter that builds one smiley grid page per position, up to the picker's page total. Each
 * page view is inflated, given a new SmileyGridAdapter and a GridLayoutListener, and added to the
 * container. On destroy, the listener is unregistered and the adapter detached before the view is
 * removed.
 */
package com.renlelia.qixin.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.renlelia.xyjt.R;
import com.renlelia.qixin.utils.VersionUtils;

class SmileyPagerAdapter extends PagerAdapter {
	final SmileyPicker picker;

	public SmileyPagerAdapter(SmileyPicker picker){
		this.picker = picker;
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	View view = (View)object;
        teardownGrid(position, view);  
        container.removeView(view);
    }  
      
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	super.setPrimaryItem(container, position, object);
    }  
      
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {           
        View view = LayoutInflater.from(picker.context).inflate(R.layout.smiley_gridview, container, false);
        setupGrid(position, view);
        container.addView(view, 0, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // The page view itself is the pager's key object, which is why isViewFromObject compares
        // the two by equality.
        return view;  
    }  

	private void setupGrid(int position, View view) {
    	GridView gridView = (GridView)view.findViewById(R.id.smiley_view);
        // The plain tag is stored apart from the keyed tag used for the layout listener, so
        // neither overwrites the other.
        gridView.setTag("gridView");

        SmileyGridAdapter gridViewAdapter = new SmileyGridAdapter(picker, picker.context, position);
        gridView.setAdapter(gridViewAdapter);

        GridLayoutListener gridLayoutListener = new GridLayoutListener(this, gridView, gridViewAdapter);
        // Stored under a key so teardownGrid can find and unregister this exact instance.
        gridView.setTag(R.id.global_layout_listener_id, gridLayoutListener);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
    }

    private void teardownGrid(int position, View view) {
    	GridView gridView = (GridView)view.findViewById(R.id.smiley_view);
    	ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener = 
        		(ViewTreeObserver.OnGlobalLayoutListener)gridView.getTag(R.id.global_layout_listener_id);

        if(gridLayoutListener != null){
            // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions use
            // the earlier removeGlobalOnLayoutListener name.
            if (VersionUtils.hasJellyBean()) {
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
            } else {
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(gridLayoutListener);
            }
        }
        gridView.setTag(R.id.global_layout_listener_id, gridLayoutListener);
        // Detaches the grid from its adapter as the page goes away.
        gridView.setAdapter(null);
    } 

    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return view.equals(object);  
    } 
    
    @Override  
	public int getCount() {  
        return picker.pageTotal;  
    }  
}
