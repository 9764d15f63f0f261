/*
 * Stores and reads offline file transfer records in the OfflineFiles content provider, with rows
 * matched by the oid column (the message bid), by peer or by fileid. Timestamps are written as
 * strings in a millisecond pattern. They are read back with either that pattern or a seconds-only
 * one, using two shared SimpleDateFormat fields that are only used inside synchronized(this). Two
 * methods rewrite rows in bulk: markInterruptedFilesAsError turns unfinished transfers into an
 * error status through updateFile, and fixFilePaths moves stored paths from older storage
 * directories to the current one. Each reading method closes its cursor before returning.
 */
package com.renlelia.qixin.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.StoragePaths;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 离线文件记录的数据库访问
 */
public class OfflineFileDao {
	private Context context;
	private static OfflineFileDao instance;
    /**
     * Both patterns are fixed width with zero padding, so stored strings sort by time as plain
     * text. The millisecond pattern is used for every write; the seconds pattern only parses
     * values that DateUtils.isSecondFormat recognises.
     */
    DateFormat dateFormatMillis = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    private static final String TAG = OfflineFileDao.class.getSimpleName();

	/**
	 * The constructor is public, unlike the getInstance path, so a caller can build a separate
	 * object with its own format fields and its own lock.
	 */
	public OfflineFileDao(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking creates the shared instance once from the application context, so the
	 * singleton does not hold on to an Activity context.
	 */
	public static OfflineFileDao getInstance(Context context) {
		if (instance == null) {
			synchronized (OfflineFileDao.class) {
				if (instance == null) {
					instance = new OfflineFileDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void insertFile(OfflineFile offlineFile) {
		ContentValues values = new ContentValues(32);

		values.put("oid", offlineFile.getBid());// 消息id
		values.put("peer", offlineFile.getPeer());// 对方jid
		values.put("fileid", offlineFile.getFileId());// 文件id
		// Name and path are passed through ChatHelper.unescapeXmlEntities before storage, so
		// readers get the stored form back without decoding again.
		values.put("filename", ChatHelper.unescapeXmlEntities(offlineFile.getFilename()));// 获取真实文件名
		values.put("filepath", ChatHelper.unescapeXmlEntities(offlineFile.getFilepath()));// 本地文件路径
		values.put("fileaddr", offlineFile.getFileaddr());// 文件地址
		values.put("filesize", offlineFile.getFilesize());// 文件大小
		values.put("progress", offlineFile.getProgress());// 文件下载进度
		String timestamp;
		// SimpleDateFormat keeps mutable state while formatting, so use of the shared field is
		// serialised on this object. Readers on the same instance lock the same monitor.
		synchronized (this) {
			timestamp = dateFormatMillis.format(offlineFile.getTimeStamp());
		}
		values.put("timestamp", timestamp);// 文件当前时间
		values.put("status", offlineFile.getStatus());// 文件状态
        values.put("file_status", offlineFile.getFilestatus());// 文件状态
		// Booleans are stored as 1 or 0, and the readers turn them back by comparing with 1.
		values.put("islocal", offlineFile.isLocal() ? 1 : 0);// 是否为本地文件
		values.put("iserror", offlineFile.isError() ? 1 : 0);// 是否是错误文件
		values.put("direction", offlineFile.getDirection());// 文件传输方向
		values.put("transfer_size", offlineFile.getTransfersize());
		values.put("download_url", offlineFile.getDownLoadUrl());
		values.put("senderId", offlineFile.getSenderId());
		values.put("senderName", offlineFile.getSenderName());

		// 插入记录,添加到数据库
		context.getContentResolver().insert(OfflineFiles.CONTENT_URI, values);
	}

	/**
	 * 获取和某人聊天的文件列表
	 */
	public HashMap<String, OfflineFile> getFileMap(String other, int limit, int offset) {

		HashMap<String, OfflineFile> fileMap = new HashMap<String, OfflineFile>();

		// The map is built from one page of getFilesByPeer and keyed by bid. That list runs oldest
		// to newest, so a later record with the same bid replaces an earlier one.
		List<OfflineFile> list = getFilesByPeer(other, limit, offset);
		for (OfflineFile offlineFile : list) {
			fileMap.put(offlineFile.getBid(), offlineFile);
		}

		return fileMap;
	}

	/**
	 * 获取和某人聊天的文件列表
	 */
	public List<OfflineFile> getFilesByPeer(String other, int limit, int offset) {

		List<OfflineFile> list = new ArrayList<OfflineFile>();

            String selection = "peer=?";
            String[] selectionArgs = new String[]{other};
            // LIMIT and OFFSET ride on the sort order after timestamp DESC, so a page holds the
            // newest rows after skipping offset. For example, limit 20 with offset 40 returns the
            // 41st to 60th newest records.
            String sortOrder = "timestamp DESC LIMIT " + limit + " OFFSET " + offset;

            ContentResolver contentResolver = context.getContentResolver();

            // A null projection reads every column, and getColumnIndex then finds each one by
            // name.
            Cursor cursor = contentResolver.query(OfflineFiles.CONTENT_URI, null, selection, selectionArgs, sortOrder);

            while (cursor.moveToNext()) // 结果集非空时移动到下一个
            {
                String id = cursor.getString(cursor.getColumnIndex("oid"));
                String fileid = cursor.getString(cursor.getColumnIndex("fileid"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));// 获取真实文件名
                String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                String fileaddr = cursor.getString(cursor.getColumnIndex("fileaddr"));
                long filesize = cursor.getLong(cursor.getColumnIndex("filesize"));// 文件大小
                double progress = cursor.getDouble(cursor.getColumnIndex("progress"));
                String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));// 文件当前时间
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int islocal = cursor.getInt(cursor.getColumnIndex("islocal"));
                int iserror = cursor.getInt(cursor.getColumnIndex("iserror"));
                int direction = cursor.getInt(cursor.getColumnIndex("direction"));
                long transfersize = cursor.getLong(cursor.getColumnIndex("transfer_size"));
                String downLoadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
                String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
                String fileStatus = cursor.getString(cursor.getColumnIndex("file_status"));
				
                OfflineFile offlineFile = new OfflineFile(id);
                // The peer is taken from the argument rather than the row; the two match because
                // the selection filtered on it.
                offlineFile.setPeer(other);
                offlineFile.setFileId(fileid);
                offlineFile.setFilename(filename);
                offlineFile.setFilepath(filepath);
                offlineFile.setFileaddr(fileaddr);
                offlineFile.setFilesize(filesize);
                offlineFile.setProgress(progress);
                offlineFile.setTransfersize(transfersize);
                offlineFile.setDownLoadUrl(downLoadUrl);
                offlineFile.setSenderId(senderId);
				offlineFile.setSenderName(senderName);
                try {
                    /* 数据库中的时间可能是两种格式之一，按实际格式解析 begin. */
                    synchronized (this) {
                        // A null timestamp, or one in the millisecond pattern, goes to the second
                        // branch. A ParseException leaves the timestamp unset, but the record is
                        // still added to the list.
                        if (timeStamp != null && DateUtils.isSecondFormat(timeStamp)) {
                            offlineFile.setTimeStamp(dateFormat.parse(timeStamp)); // 文件当前时间
                        } else {
                            offlineFile.setTimeStamp(dateFormatMillis.parse(timeStamp)); // 文件当前时间
                        }
                    }
                    /* 数据库中的时间可能是两种格式之一，按实际格式解析 end. */
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                offlineFile.setStatus(status);
                offlineFile.setFilestatus(fileStatus);
				
                offlineFile.setLocal(islocal == 1);
                offlineFile.setError(iserror == 1);
                offlineFile.setDirection(direction);
				
                list.add(offlineFile);

			}
			cursor.close(); // 关闭结果集

		// The query returns newest first; reversing gives oldest-to-newest order within the page,
		// so the last element is the newest record of that page.
		Collections.reverse(list);//因为数据库返回的是逆序的，要逆序一下
		return list;
	}

	/**
	 * Removes every record for this peer; the row count that delete returns is discarded.
	 */
	public void deleteByPeer(String opponent) {
		String selection = "peer=?";
		String[] selectionArgs = new String[] { opponent };

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(OfflineFiles.CONTENT_URI, selection, selectionArgs);
	}

	/**
	 * The argument is matched against the oid column, so this removes the record or records for
	 * one bid.
	 */
	public void deleteByBid(String opponent) {
		String selection = "oid=?";
		String[] selectionArgs = new String[] { opponent };

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(OfflineFiles.CONTENT_URI, selection, selectionArgs);
	}

	public void updateFile(OfflineFile offlineFile) {
		// Rewrites only the transfer-related columns of the rows whose oid equals the record's
		// bid. Filename, filepath, timestamp, peer, direction and file_status keep their stored
		// values.
		ContentValues values = new ContentValues(16);
		values.put("download_url", offlineFile.getDownLoadUrl());
		values.put("filesize", offlineFile.getFilesize());
		values.put("fileid", offlineFile.getFileId());
		values.put("fileaddr", offlineFile.getFileaddr());
		values.put("progress", offlineFile.getProgress());
		values.put("status", offlineFile.getStatus());
		values.put("iserror", offlineFile.isError());
		values.put("transfer_size", offlineFile.getTransfersize());
		String selection = "oid=?";
		String[] selectionArgs = new String[] { offlineFile.getBid() };

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(OfflineFiles.CONTENT_URI, values, selection, selectionArgs);
	}

	public void updateFilenameAndPath(String filename, String filepath, String bid) {
		ContentValues values = new ContentValues();

		// Values are stored as given; no XML unescaping is applied here, unlike in insertFile.
		values.put("filename", filename);
		values.put("filepath", filepath);
		String selection = "oid=?";
		String[] selectionArgs = new String[] { bid };

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(OfflineFiles.CONTENT_URI, values, selection, selectionArgs);
	}

	public OfflineFile getFileByBid(String bid) {
		OfflineFile offlineFile = null;

		// Returns null when no row matches. If several rows share the bid, each pass overwrites
		// the result, so the last row wins.
		String selection = "oid=?";
		String[] selectionArgs = new String[] { bid };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(OfflineFiles.CONTENT_URI, null, selection, selectionArgs, null);

		while (cursor.moveToNext()) // 结果集非空时移动到下一个
		{
			String fileid = cursor.getString(cursor.getColumnIndex("fileid"));
			String filename = cursor.getString(cursor.getColumnIndex("filename"));// 获取真实文件名
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			String fileaddr = cursor.getString(cursor.getColumnIndex("fileaddr"));
			long filesize = cursor.getLong(cursor.getColumnIndex("filesize"));// 文件大小
			double progress = cursor.getDouble(cursor.getColumnIndex("progress"));
			String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));// 文件当前时间
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int islocal = cursor.getInt(cursor.getColumnIndex("islocal"));
			int iserror = cursor.getInt(cursor.getColumnIndex("iserror"));
			String peer = cursor.getString(cursor.getColumnIndex("peer"));
			int direction = cursor.getInt(cursor.getColumnIndex("direction"));
			long transfersize = cursor.getLong(cursor.getColumnIndex("transfer_size"));
			String downLoadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
            String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
            String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String fileStatus = cursor.getString(cursor.getColumnIndex("file_status"));
			offlineFile = new OfflineFile(bid);
			offlineFile.setPeer(peer);
			offlineFile.setFileId(fileid);
			offlineFile.setFilename(filename);
			offlineFile.setFilepath(filepath);
			offlineFile.setFileaddr(fileaddr);
			offlineFile.setFilesize(filesize);
			offlineFile.setProgress(progress);
			offlineFile.setTransfersize(transfersize);
			offlineFile.setDownLoadUrl(downLoadUrl);
            offlineFile.setSenderId(senderId);
			offlineFile.setSenderName(senderName);
			// Besides the Date parsed below, the raw timestamp string goes through
			// DateUtils.toTime and is kept as the record's time.
			offlineFile.setTime(DateUtils
					.toTime(cursor.getString(cursor.getColumnIndex("timestamp"))));
			try {
                /* 数据库中的时间可能是两种格式之一，按实际格式解析 begin. */
                synchronized (this) {
                    if (timeStamp != null && DateUtils.isSecondFormat(timeStamp)) {
                        offlineFile.setTimeStamp(dateFormat.parse(timeStamp)); // 文件当前时间
                    } else {
                        offlineFile.setTimeStamp(dateFormatMillis.parse(timeStamp)); // 文件当前时间
                    }
                }
				
                /* 数据库中的时间可能是两种格式之一，按实际格式解析 end. */
			} catch (ParseException e) {
				e.printStackTrace();
			}
			offlineFile.setStatus(status);
			offlineFile.setFilestatus(fileStatus);
			offlineFile.setLocal(islocal == 1);
			offlineFile.setError(iserror == 1);
			offlineFile.setDirection(direction);

		}
		cursor.close(); // 关闭结果集
		return offlineFile;
	}

	public OfflineFile getFileByFileId(String fileId) {
		// Only bid and status are filled in; other fields keep OfflineFile's defaults. The result
		// is null when no row has the file id, or the last matching row otherwise.
		OfflineFile offlineFile = null;
		String bid = "";
		int status;
		String selection = "fileid=?";

		String[] selectionArgs = new String[] { fileId };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(OfflineFiles.CONTENT_URI, null,
				selection, selectionArgs, null);

		while (cursor.moveToNext()) {
			bid = cursor.getString(cursor.getColumnIndex("oid"));
			status = cursor.getInt(cursor.getColumnIndex("status"));
			offlineFile = new OfflineFile(bid);
			offlineFile.setStatus(status);
        }
        cursor.close();
		return offlineFile;
	}

    /**
     * 查询fileId是否已经存在
     */
    public boolean isFileIdExist(final String fileId) {
        // A null id is logged and answered false without running a query.
        if (fileId == null) {
            JeLog.d(TAG, "offlinefile isFileidExist called, but fileid is null");
            return false;
        }
        final String selection = "fileid=?";
        final String[] selectionArgs = new String[] { fileId };
        final Cursor cursor = context.getContentResolver().query(OfflineFiles.CONTENT_URI, null,
                selection, selectionArgs, null);
        // moveToNext is true when at least one row matches, so existence is known without reading
        // any column.
        final boolean existed = cursor.moveToNext();
        cursor.close();
        return existed;
    }
	
	/**
	 * 设置中断的上传/下载文件状态为ERROR
	 *
	 */
			
	public void markInterruptedFilesAsError() {
			
		// 设置所有中断文件的状态和进度
		int downloadMark = 1;
			
		// One query gathers rows with status 3, 8 or downloadMark (1); the loop below decides for
		// each row whether it becomes an error.
		String selection = "status=? or status=? or status=?";
		String[] selectionArgs = new String[] { String.valueOf(3), String.valueOf(8), String.valueOf(downloadMark) };

		Cursor cursor = context.getContentResolver().query(OfflineFiles.CONTENT_URI, null, selection, selectionArgs, null);

		while (cursor.moveToNext()) {

			int status = cursor.getInt(cursor.getColumnIndex("status"));
			String bid = cursor.getString(cursor.getColumnIndex("oid"));
			
			// 下载地址
			String fileaddr = cursor.getString(cursor.getColumnIndex("fileaddr"));
			String downLoadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
			
			// 文件大小
			long filesize = cursor.getLong(cursor.getColumnIndex("filesize"));
			
			// 文件当前进度
			double progress = cursor.getDouble(cursor.getColumnIndex("progress"));
			
			// 文件传输方向
			int direction = cursor.getInt(cursor.getColumnIndex("direction"));
			
			// 文件传送大小
			long transfersize = cursor.getLong(cursor.getColumnIndex("transfer_size"));
			
			// 文件ID
			String fileId = cursor.getString(cursor.getColumnIndex("fileid"));

			boolean isError = false;
			// When direction equals AppConstants.codeOne, all three statuses count; for any other
			// direction only 3 and 8 do. For example, a row with status 1 and a different
			// direction keeps status 1 and its progress untouched.
			if (direction == AppConstants.codeOne) {
				
				if (status == 3 || status == 8 || status == downloadMark)
					isError = true;
				
			} else {
				
				if (status == 3 || status == 8)
					isError = true;
				
			}

			if (isError) {

				// The fresh record copies the row's progress, sizes and addresses because
				// updateFile writes all of those columns. Without them the stored values would be
				// replaced by the record's defaults.
				OfflineFile offlineFile = new OfflineFile(bid);
				offlineFile.setFileId(fileId);

				offlineFile.setStatus(OfflineFile.TRANSFER_INTERTUPT_ERROR);
				offlineFile.setProgress(progress);
				offlineFile.setFileaddr(fileaddr);
				offlineFile.setDownLoadUrl(downLoadUrl);
				offlineFile.setFilesize(filesize);
				offlineFile.setTransfersize(transfersize);
				offlineFile.setError(true);
				// 更新数据库
				updateFile(offlineFile);

			}

		}
		cursor.close(); // 关闭结果集

	}

	/**
	 * 更新文件状态
	 *
	 */
	public void updateStatus(String bid, int status) {
		ContentValues values = new ContentValues();

		// Only the status column changes; a bid with no row updates nothing.
		values.put("status", status);
		String selection = "oid=?";
		String[] selectionArgs = new String[] { bid };

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(OfflineFiles.CONTENT_URI, values, selection, selectionArgs);
	}

    /**
     * 更新文件状态
     */
    public void updateFileStatus(String bid, String fileStatus) {
        ContentValues values = new ContentValues();

        // file_status is a string column separate from the integer status that updateStatus
        // writes.
        values.put("file_status", fileStatus);
        String selection = "oid=?";
        String[] selectionArgs = new String[]{bid};

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(OfflineFiles.CONTENT_URI, values, selection, selectionArgs);
    }

	/**
	 * 根据消息BID获得对应的文件ID
	 *
	 */
	public String getFileIdByBid(String bid) {
		
		// An empty or null bid returns null without a query. With several matching rows, the last
		// row's fileid is returned; with none, the result is null.
		if (!TextUtils.isEmpty(bid)) {

			String[] projection = new String[] { "fileid" };
            String selection = "oid=?";
            String[] selectionArgs = new String[]{bid};

            Cursor cursor = context.getContentResolver().query(OfflineFiles.CONTENT_URI, projection, selection, selectionArgs, null);

			String fileId = null;
			while (cursor.moveToNext()) {
				fileId = cursor.getString(0);
			}
			cursor.close();
			
			return fileId;
			
		} else {
			
			return null;
			
		}
		
	}
	
	/**
	 * 根据文件ID获得对应的路径
	 *
	 */
	public String getFilePathByFileId(String fileId) {
		
		// The result is the empty string, not null, for an empty file id or when no row matches;
		// otherwise it is the last matching row's path.
		String path = "";
		
		if (!TextUtils.isEmpty(fileId)) {
			
			String[] projection = new String[] { "filepath" };
            String selection = "fileid=?";
            String[] selectionArgs = new String[]{fileId};

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(OfflineFiles.CONTENT_URI,
                    projection, selection, selectionArgs, null);
			while(cursor.moveToNext()) {
				path = cursor.getString(0);
			}
			cursor.close();
			
		}
		
		return path;
		
	}
	
	/**
	 * 根据BID查询文件发送状态
	 */
	public int getStatusByBid(String bid) {
		
		String[] projection = new String[] { "status" };
        String selection = "oid=?";
        String[] selectionArgs = new String[]{bid};

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(OfflineFiles.CONTENT_URI,
                projection, selection, selectionArgs, null);

		// The result is 0 when no row has this bid, so callers cannot tell that apart from a
		// stored status of 0.
		int status = 0;
		
		while(cursor.moveToNext()) {	
			status = cursor.getInt(0);
		}
		cursor.close();
		
		return status;
	}	
	
	/**
	 * 根据FileID查询文件Bid 
	 *
	 */
	public String getBidByFileId(String fileId) {
		
		// The result is the empty string for an empty id or no match, and the last matching row's
		// oid otherwise.
		String bid = "";
		
		if (!TextUtils.isEmpty(fileId)) {
			
			String[] projection = new String[] { "oid" };
            String selection = "fileid=?";
            String[] selectionArgs = new String[]{fileId};

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(OfflineFiles.CONTENT_URI,
                    projection, selection, selectionArgs, null);
				
			while (cursor.moveToNext()) {
				bid = cursor.getString(0);
			}
			
			cursor.close();
			
		}
		
		return bid;	
		
	}
	
	/**
	 * 将旧存储目录下的文件路径替换为新存储目录
	 */
	public void fixFilePaths() {

		Cursor cursor = context.getContentResolver().query(OfflineFiles.CONTENT_URI, null, null, null, null);
		
		// The null check also covers a provider that returns no cursor; the loop then ends at
		// once.
		while(cursor != null && cursor.moveToNext()) {
			
			String path = cursor.getString(cursor.getColumnIndex("filepath"));
			
			if(!TextUtils.isEmpty(path)) {
				
				String bid = cursor.getString(cursor.getColumnIndex("oid"));
				
				// Only the first old directory found is replaced, checked as qixinDir first and
				// then workbalDir; String.replace swaps every occurrence of it within the path.
				if (path.contains(StoragePaths.qixinDir)) {
					path = path.replace(StoragePaths.qixinDir, StoragePaths.xyjtDir);
				}
				else if (path.contains(StoragePaths.workbalDir)) {
					path = path.replace(StoragePaths.workbalDir, StoragePaths.xyjtDir);
				}
				// 更新数据库中的数据
				ContentValues values = new ContentValues();
				// Every row with a non-empty path is written back, including rows whose path
				// matched neither directory and so stayed the same.
				values.put("filepath", path);
				String selection = "oid=?";
				String[] selectionArgs = new String[] { bid };

				ContentResolver contentResolver = context.getContentResolver();
				contentResolver.update(OfflineFiles.CONTENT_URI, values, selection, selectionArgs);
			}
		}
		
		if(cursor != null) {
			cursor.close();
		}
	}
}
