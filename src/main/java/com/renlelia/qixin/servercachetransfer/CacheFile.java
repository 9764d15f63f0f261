/*
 * Holds the mutable state of one file transfer: a generated id, the local file, the server
 * address, and the progress, speed, status and stop flags that a transfer thread writes while
 * callbacks read them. CacheTransferManager creates each instance and fills in the file fields.
 * HttpDownloader then updates status, size, progress and speed as it reads, and checks the
 * terminate and pause flags between reads. Only those two flags are accessed under the instance
 * lock; every other field is plain.
 */
package com.renlelia.qixin.servercachetransfer;

/*
 * 暂态文件类
 */
public class CacheFile {
	/**
	 * Fixed at construction; there is no setter.
	 */
	protected String id;//ID cache-xxxxxxxxxxxxxxx
	protected String receiver;
	
	protected String filename;//文件名字
	protected String filepath;//文件路径
	/**
	 * Stays 0 until set. HttpDownloader may store -1 from getContentLength, and calculateProgress
	 * then returns 0.
	 */
	protected long filesize = 0;//文件大小(字节)
	protected String fileaddr = "";//文件服务器地址
	protected double progress = 0.0;//传输进度[0，1]（如0.5表示50%）
	protected double speed = 0.0;//文件传输速度（kB/s）
	protected long escapetime = 0;//传输时间（毫秒）
	/**
	 * HttpDownloader sets 1 while connecting, 2 when the body starts, 3 on a progress step or a
	 * pause request, 4 when done, 5 when terminated, 6 on error, 8 on HTTP 404, 9 when paused and
	 * 10 on HTTP 401.
	 */
	protected int status = 0;//文件传送状态
	protected boolean isTerminated = false;//传送是否被终止
	protected boolean isPaused = false;//传送是否被暂停
	private boolean isSucc = false;
	
	protected String fileid = "";//文件ID
	protected int cacheType = 0;//传输文件类型：0为上传，1为下载, 2为发送文件，3为接收文件
	protected String smallUrl="";	
	protected String srcUrl = "";// 源url地址
	protected String originalUrl = "";//原图片url
	private int imageWidth = -1;//图片宽
	private int imageHeight = -1;//图片高
	
	protected long transfersize = 0L;
	protected String digest;
	protected int downType = 0;//下载类型
	//是否高清发图
	private boolean isHighQuality = false;
	
	/**
	 * These values match the codes for cacheType; this class never checks which one is set.
	 */
	public static int TYPE_UPLOAD = 0;	
	public static int TYPE_DOWNLOAD = 1;
	public static int TYPE_SEND = 2;
	public static int TYPE_RECEIVE = 3;
	
	public CacheFile(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}	

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public String getFilePath() {
		return filepath;
	}

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	public long getFileSize() {
		return filesize;
	}

	public void setFileSize(long filesize) {
		this.filesize = filesize;
	}

	public String getFileAddr() {
		return fileaddr;
	}

	public void setFileAddr(String fileaddr) {
		this.fileaddr = fileaddr;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setEscapeTime(long escapetime) {
		this.escapetime = escapetime;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Both flags are read and written under the instance lock, so a flag set by another thread is
	 * seen by the download thread on its next check.
	 */
	public synchronized boolean isTerminated() {
		return isTerminated;
	}

	public synchronized void setTerminated(boolean isTerminated) {
		this.isTerminated = isTerminated;
	}

	public synchronized boolean isPaused() {
		return isPaused;
	}

	public synchronized void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

	public String getFileId() {
		return fileid;
	}

	public void setFileId(String fileid) {
		this.fileid = fileid;
	}

	public int getCacheType() {
		return cacheType;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}
	
	public long getTransferSize() {
		return transfersize;
	}

	public void setTransferSize(long transfersize) {
		this.transfersize = transfersize;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	/**
	 * Divides bytes done by the stored size. For example, 524288 of 1048576 gives 0.5. If either
	 * value is 0 or negative, the result is 0, and a count past the stored size gives more than 1.
	 */
	public double calculateProgress(long size) {
		return size > 0 && filesize > 0 ? (double)size / (double)filesize : 0;
	}
	
	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}
	
	public boolean isHighQuality() {
		return isHighQuality;
	}

	public void setHighQuality(boolean isHighQuality) {
		this.isHighQuality = isHighQuality;
	}
	
	
	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * Prints every field, including the ones with no getter, such as speed, escapetime and isSucc.
	 */
	@Override
	public String toString() {
		return "CacheFile{" +
				"id='" + id + '\'' +
				", filename='" + filename + '\'' +
				", filepath='" + filepath + '\'' +
				", filesize=" + filesize +
				", fileaddr='" + fileaddr + '\'' +
				", progress=" + progress +
				", speed=" + speed +
				", escapeTime=" + escapetime +
				", status=" + status +
				", isTerminated=" + isTerminated +
				", isPaused=" + isPaused +
				", isSucc=" + isSucc +
				", fileid='" + fileid + '\'' +
				", cacheType=" + cacheType +
				", smallUrl='" + smallUrl + '\'' +
				", srcUrl='" + srcUrl + '\'' +
				", receiver='" + receiver + '\'' +
				", transfersize=" + transfersize +
				", digest='" + digest + '\'' +
				", originalURL='" + originalUrl + '\'' +
				", downType=" + downType +
				", isHighQuality=" + isHighQuality +
				", imageWidth=" + imageWidth +
				", imageHeight=" + imageHeight +
				'}';
	}
}
