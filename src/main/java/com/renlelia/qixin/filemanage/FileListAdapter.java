/*
 * Binds FileItem rows into a ListView for the file picker and reuses row views through ViewHolder
 * tags. The item list is the same object the activity fills and clears, so the activity's
 * notifyDataSetChanged calls show its changes here. One selected position is drawn in a highlight
 * color; the activity sets it with setSelectedPosition and then refreshes. Icons come from a
 * drawable, from a resource ID, or, for image files, from a thumbnail loaded by Glide.
 */
package com.renlelia.qixin.filemanage;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	String TAG = "FileListAdapter";
	private Context context;
	LayoutInflater inflater;
	/**
	 * Thumbnail cache folder. bindIcon looks here for a file named after the item with its dots
	 * removed.
	 */
	final String imageCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mediacenter/imgcache/";
	FileManageActivity activity;
	public List<FileItem> items = new ArrayList<FileItem>();	// 文件集合
	/**
	 * Row to highlight. -1 highlights none.
	 */
	private int selectedPosition = -1;

	public FileListAdapter(FileManageActivity activity, List<FileItem> itemsStr) {
		this.context = activity;
		inflater = LayoutInflater.from(activity);
		items = itemsStr;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.filemanage_list_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.file_name);
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.file_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 文件点击
		if (selectedPosition >= 0 && position == selectedPosition) {
			viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.setting_title_color));
			viewHolder.sizeView.setTextColor(activity.getResources().getColor(R.color.setting_title_color));
		} else {
			viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.file_list_name));
			viewHolder.sizeView.setTextColor(activity.getResources().getColor(R.color.file_list_name));
		}

		// 加载图片文件
		bindIcon(viewHolder.iconView, items.get(position));
		viewHolder.nameView.setText(items.get(position).getName());
		// An empty size string hides the size line, and GONE also drops the space the line would
		// take.
		if (!items.get(position).getSize().equals("")) {
			viewHolder.sizeView.setVisibility(View.VISIBLE);
			viewHolder.sizeView.setText(items.get(position).getSize());
		} else {
			viewHolder.sizeView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 绑定图标
	 *
	 * @param iconView
	 * @param fileItem
	 */
	private void bindIcon(ImageView iconView, FileItem fileItem) {
		// Cancels any Glide request still pending on this recycled view, so an earlier row's image
		// cannot arrive after the new icon is set.
		Glide.clear(iconView);
		if (fileItem.getIcon() != null) {
			iconView.setImageDrawable(fileItem.getIcon());
		} else {
			int resId = fileItem.getIconRes();
			// A resource ID of zero or less sets no image.
			if (resId > 0) {
				iconView.setImageResource(resId);
			}
			switch (resId) {
			// For the generic image icon, the resource image stays as the placeholder while Glide
			// loads the thumbnail. For example, item "a.photo.jpg" uses cache file "aphotojpg" in
			// imageCachePath if that file exists, otherwise the original path. On error it falls
			// back to the same icon.
			case R.drawable.image:
				String file = fileItem.getPath();
				String cacheFile = imageCachePath + fileItem.getName().replace(".", "");
				if (new File(cacheFile).exists()) {
					file = cacheFile;
				}
				Glide.with(context).load(file).centerCrop().error(R.drawable.image).into(iconView);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Callers follow this with notifyDataSetChanged so that visible rows repaint.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

}
