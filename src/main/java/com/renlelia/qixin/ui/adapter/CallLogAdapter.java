/*
 * Binds rows of a call-log cursor to list items. newView inflates a row and caches its child views
 * in a CallLogViewHolder set as the row's tag. bindView reads the call_date, call_type and
 * call_duration columns and fills that holder. The date column is read as epoch milliseconds and
 * shown as a month-day label, a day text from DateUtils and an HH:mm time. The duration column,
 * also in milliseconds, becomes a length text, and the call type picks the row's label, icon and
 * colour.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.xyjt.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** 最近呼叫记录的Adapter，用来显示通话记录列表 */
public class CallLogAdapter extends CursorAdapter {
	public static String TAG = CallLogAdapter.class.getSimpleName();
	
	private static DateFormat minuteSecondFormat = new SimpleDateFormat("mm分ss秒", Locale.ENGLISH);
	private static DateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH时mm分ss秒", Locale.ENGLISH);
	public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	public static DateFormat monthDayFormat = new SimpleDateFormat("M月d日", Locale.ENGLISH);
	private static DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	
	private LayoutInflater inflater;
	private CallLogViewHolder holder = null;
	
	public CallLogAdapter(Context context) {
		// Starts with no cursor and flags 0, so the adapter shows nothing and registers no
		// automatic requery until a cursor is supplied through the CursorAdapter cursor-changing
		// methods.
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.call_user_details, null);
		CallLogViewHolder holder = new CallLogViewHolder();
		
		// The call menu is inflated as a separate view that is kept only in the holder; newView
		// does not add it to the row.
		holder.menuView = LayoutInflater.from(context)
                .inflate(R.layout.call_menu_layout, null);

        holder.qixinCallLayout = (LinearLayout) holder.menuView.findViewById(R.id.menu_qixin_call);
        holder.gsmCallLayout = (LinearLayout) holder.menuView.findViewById(R.id.menu_gsm_call);
        holder.cancelLayout = (LinearLayout) holder.menuView.findViewById(R.id.menu_cancel);
		
		holder.detailsLayout = (LinearLayout) view.findViewById(R.id.details_layout);
		holder.dateText = (TextView) view.findViewById(R.id.call_date);
		holder.formText = (TextView) view.findViewById(R.id.call_forms);
		holder.typeIcon = (ImageView) view.findViewById(R.id.call_type);
		holder.lengthText = (TextView) view.findViewById(R.id.call_len);
		holder.dayText = (TextView) view.findViewById(R.id.call_day);
		holder.timeText = (TextView) view.findViewById(R.id.call_time);
		// The holder is stored as the tag so bindView can reach the child views of a recycled row
		// without searching for them again.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder = (CallLogViewHolder) view.getTag();	
		
		cursor.getString(cursor.getColumnIndex("call_jid"));
		final String sendDate = cursor.getString(cursor.getColumnIndex("call_date"));
		int type = cursor.getInt(cursor.getColumnIndex("call_type"));
		final String duration = cursor.getString(cursor.getColumnIndex("call_duration"));
		cursor.getString(cursor.getColumnIndex("call_num"));
		cursor.getString(cursor.getColumnIndex("call_name"));
		
		// call_date is a string of epoch milliseconds; Long.valueOf throws NumberFormatException
		// if it is null or not numeric.
		Date date = new Date(Long.valueOf(sendDate));
		String monthDayFormatString = monthDayFormat.format(date);
		
		holder.dateText.setText(monthDayFormatString);
		holder.dayText.setText(DateUtils.getDayText(context, date));
		holder.timeText.setText(hourMinuteFormat.format(date));
		
		String durationString;
		// An empty duration formats time zero; it is only shown for incoming calls, since outgoing
		// ones show the canceled text instead.
		if(TextUtils.isEmpty(duration)){
			durationString = minuteSecondFormat.format(new Date(0l));
		}else if(Long.valueOf(duration) >= 3600000L){
			// Calls of an hour or more use the hour format, with the default zone's raw offset
			// taken off first so the formatter, which works in local time, prints elapsed hours:
			// 3725000 ms gives 01时02分05秒.
			durationString = hourMinuteSecondFormat.format(new Date(Long.valueOf(duration) - TimeZone.getDefault().getRawOffset()));
		}else{
			// Shorter calls print minutes and seconds only, for example 125000 ms as 02分05秒.
			durationString = minuteSecondFormat.format(new Date(Long.valueOf(duration)));
		}
		
		//"通话类型(1, 呼出；2，呼入；3 ，挂断 呼入；4，未接；)";
		switch(type){
		// Every case sets all five text colours, because a recycled row keeps the colours of
		// whatever call it showed before.
		case 1://呼出
			holder.formText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.dayText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.lengthText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			
			holder.formText.setText(R.string.call_out);
			holder.typeIcon.setBackgroundResource(R.drawable.call_out);
			holder.lengthText.setText(TextUtils.isEmpty(duration) ? context.getResources().getString(R.string.canceled) : String.format(view.getResources().getString(R.string.call_len), durationString));
			break;
		case 2://呼入
		case 3:// 挂断 呼入
			holder.formText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.dayText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			holder.lengthText.setTextColor(context.getResources().getColor(R.color.main_title_color));
			
			holder.formText.setText(R.string.call_in);
			holder.typeIcon.setBackgroundResource(R.drawable.call_in);
			holder.lengthText.setText(String.format(view.getResources().getString(R.string.call_len), durationString));
			break;
		// Missed calls show red text and a fixed length string instead of the duration.
		case 4://未接
			holder.formText.setTextColor(context.getResources().getColor(R.color.main_red_color));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.main_red_color));
			holder.dayText.setTextColor(context.getResources().getColor(R.color.main_red_color));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.main_red_color));
			holder.lengthText.setTextColor(context.getResources().getColor(R.color.main_red_color));
			
			holder.formText.setText(R.string.calllog_miss);
			holder.typeIcon.setBackgroundResource(R.drawable.call_miss);
			holder.lengthText.setText(R.string.call_miss);
			break;
		// Other type values change nothing, so the row keeps the label, icon and colours from its
		// previous binding.
		default:
			break;
		}
	}
}
