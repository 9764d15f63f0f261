/*
 * Asks the filesystem service whether cached files exist by writing one file element per added
 * CacheFile, with a type, its id and its size. Answers go into a map from file id to Boolean,
 * filled by putExistence, read through getExistence and emptied by clearExistence. The file list
 * can only be appended to.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.servercachetransfer.CacheFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class FileExistenceIQ extends IQ {

	// 文件列表
	private List<CacheFile> files = new ArrayList<CacheFile>();

	// 文件存在结果
	private Map<String, Boolean> existence = new HashMap<String, Boolean>();

	// 临时文件
	private boolean temporary = true;

	/**
	 * putExistence on an id already in the map replaces the earlier answer.
	 */
	public void putExistence(String fileId, boolean existence) {
		this.existence.put(fileId, existence);
	}
	
	public Map<String,Boolean> getExistence(){
		return existence;
	}
	public void addFile(CacheFile file) {
		this.files.add(file);
	}
	
	public void clearExistence(){
		existence.clear();
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">");
		sb.append("<isFileExisted>");
		for (CacheFile file : files) {
			JeLog.d("IsFileExisted", "file id : "+file.getFileId()+"  file size : "+ file.getFileSize());
			// One temporary flag, true by default, covers every file in the request. After
			// setTemporary(false), each element gets type="offline" instead of "temp". Each file's
			// id and size are logged before the element is written.
			sb.append("<" + "file type=\"").append(temporary ? "temp" : "offline").append("\" id=\"")
					.append(file.getFileId()).append("\" size=\"").append(file.getFileSize()).append("\"/>");
		}
		sb.append("</isFileExisted>");
		sb.append("</jeExtension>");
		return sb.toString();
	}

}
