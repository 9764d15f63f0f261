/*
 * Feeds a folder list whose first row is a synthetic all-pictures entry, followed by the
 * ImageFolder items shifted down by one. Row 0 shows the summed image count and borrows the first
 * folder's cover. Every other row is drawn by FolderViewHolder, which reads context and coverSize
 * from this adapter. selectedIndex picks the one row that shows its indicator.
 */
package com.renlelia.qixin.multiImageSelect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.multiImageSelect.model.ImageFolder;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹Adapter
 *
 */
public class FolderAdapter extends BaseAdapter {

    Context context;
    /**
     * Counted in adapter positions, so 0 means the all-pictures row, not the first folder.
     */
    int selectedIndex = 0;
    private LayoutInflater inflater;
    private List<ImageFolder> folders = new ArrayList<>();
    int coverSize;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(
                R.dimen.folder_cover_size);
    }

    public void setFolders(List<ImageFolder> folderList) {
        // A non-empty list is stored by reference, so later changes by the caller show up here; a
        // null or empty list clears the current list in place.
        if (folderList != null && folderList.size() > 0) {
            this.folders = folderList;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for all pictures; with three folders, getCount is 4.
        return folders.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    /**
     * Maps a position to a folder: 0 gives null, 1 gives folders[0], 2 gives folders[1].
     */
    public ImageFolder getFolder(int i) {
        if (i == 0){
            return null;
        }
        return folders.get(i-1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            // The holder constructor tags the view, which is what lets a recycled view yield it
            // from getTag.
            holder = new FolderViewHolder(this, view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        if (holder != null) {
            if (i == 0) {
                holder.nameText.setText(context.getResources().getString(R.string.all_picture));
                holder.sizeText.setText(countImages()+context.getResources().getString(R.string.picture_count));
                // The row 0 cover is loaded only when at least one folder exists.
                if (folders.size()>0) {
                    ImageFolder folder = folders.get(0);
                    Glide.with(context)
                            .load(new File(folder.cover.path))
                            .placeholder(R.drawable.default_error)
                            .error(R.drawable.default_error)
                            .override(coverSize, coverSize)
                            .centerCrop()
                            .into(holder.coverImage);
                }
            }else{
                holder.bind(getFolder(i));
            }
            // Every row sets its indicator state, so a recycled view never keeps a stale mark.
            if (selectedIndex == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Sums the images across all folders; for example, folders of 3 and 4 images give 7.
     */
    private int countImages(){
        int count = 0;
        if (folders != null && folders.size() > 0){
            for (ImageFolder folder : folders){
                count += folder.images.size();
            }
        }
        return count;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Skips the redraw when the index is unchanged.
     */
    public void setSelectedIndex(int i) {
        if ( selectedIndex == i )
            return;
        selectedIndex = i;
        notifyDataSetChanged();
    }
}
