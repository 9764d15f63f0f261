package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request for upload permission. Only name, mimeType, size and digest are written, and uploadType
 * picks the element.
 */
public class UploadFileIQ extends IQ {
	
	private boolean forced = false;
	private boolean resumable = false;
	private String fileId;
	private String fileName;
	private String mimeType;
	private long size;
	private String checksum;
	private String digest;
	private int uploadType;
	
	

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	/**
	 * @return the fileId
	 */
	public String getFileId() {
		return fileId;
	}

	/**
	 * @param fileId
	 *            the fileId to set
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}



	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * @param checksum
	 *            the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * @param uploadType
	 *            the uploadtype to set
	 */
	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	/**
	 * @param digest
	 *            the digest to set
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * @return the forced
	 */
	public boolean isForced() {
		return forced;
	}

	/**
	 * @param forced the forced to set
	 */
	public void setForced(boolean forced) {
		this.forced = forced;
	}
	
	/**
	 * @param resumable the resumable to set
	 */
	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}


	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		if (this.getType().equals(IQ.Type.RESULT)) {
			// response
		} else {
			builder.append("<jeExtension xmlns=\"" + "http://ejiahe.com/eim"
					+ "/" + "filesystem" + "\">");
			// Types 2 and 4 ask for a temp file, 3 for a chat image and 5 for a head image.
			if (uploadType == 2 || uploadType == 4) {
				builder.append("<applyUploadTempFile type=\"" + "temp" + "\">");
				builder.append("<file name=\""+StringUtils.escapeForXML(fileName)+"\" mimeType=\""+StringUtils.escapeForXML(mimeType)+"\" size=\""+String.valueOf(size)+"\" digest=\""+StringUtils.escapeForXML(digest)+"\" />");
				builder.append("</applyUploadTempFile>");
			} else if (uploadType == 3) {
				builder.append("<applyUploadImg " + " type=\"" + "chatImg" + "\">");
				builder.append("<file name=\""+StringUtils.escapeForXML(fileName)+"\" mimeType=\""+StringUtils.escapeForXML(mimeType)+"\" size=\""+String.valueOf(size)+"\" digest=\""+StringUtils.escapeForXML(digest)+"\" />");
				builder.append("</applyUploadImg>");
			}else if(uploadType == 5){
				builder.append("<applyUploadImg" + " type=\"" + "headImg" + "\">");
				builder.append("<file name=\""+StringUtils.escapeForXML(fileName)+"\" mimeType=\""+StringUtils.escapeForXML(mimeType)+"\" size=\""+String.valueOf(size)+"\" digest=\""+StringUtils.escapeForXML(digest)+"\" />");
				builder.append("</applyUploadImg>");
			}
			
			// For any other uploadType the jeExtension element is sent empty.
			builder.append("</jeExtension>");
		}
		return builder.toString();
	}
}
