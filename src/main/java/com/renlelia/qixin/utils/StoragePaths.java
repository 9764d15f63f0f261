/*
 * Fixed file locations for the app, mostly under an xyjt folder on external storage, plus a
 * database folder under the data directory. Each value is computed once when the class is
 * initialised, so a later change of the external storage root is not picked up. Fields built from
 * other fields depend on declaration order.
 */
package com.renlelia.qixin.utils;

import android.os.Environment;

/**
 * 文件存储路径
 */
public class StoragePaths {
	/**
	 * An older root folder, kept alongside the current xyjt root below.
	 */
	public static String qixinDir = Environment.getExternalStorageDirectory().getPath() + "/qixin/";
	
	public static String workbalDir = Environment.getExternalStorageDirectory().getPath() + "/workbal/";

	/**
	 * The current root. Most paths below repeat the /xyjt/ prefix literally rather than building
	 * on this field, so renaming the root means editing each of them.
	 */
	public static String xyjtDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/";

	/** Directory names in stored file paths: old (qixin, workbal) and current (xyjt). */
	public static String legacyDirPrefix = "/qixin/";
	public static String alternateLegacyDirPrefix = "/workbal/";
	public static String currentDirPrefix = "/xyjt/";

	/** Camera captures, relative to external storage. */
	public static String imageTakePath = "xyjt/camera_photo";

	/** 头像文件夹 **/
	public static String avatarsDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/avatars_file/";

	/** 新闻图片缓存文件夹 **/
	public static String newsDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/news_file/";
	
	/** 拍照，发送图片 路径 **/
	public static String photoSendDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/photo_send";
	/**
	 * This path is relative to external storage and has no leading slash, unlike the /xyjt/...
	 * fragments such as orgTempPath.
	 */
	public static String pictureSendPath = "xyjt/picture_send";
	
	/** 发送图片临时路径 **/
	public static String photoSendTmpDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.photo_send_tmp";
	
	/** 缩略图 **/
	public static String thumbnailDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.thumbnail_image";
	
	/** 组织结构 **/
	public static String orgTempPath = "/xyjt/org_temp";
	/**
	 * Built from orgTempPath when the class loads, so reassigning orgTempPath later does not
	 * update this field. Like photoSendDir, upgradeDir, avatarFileDir and packDir, it has no
	 * trailing slash, so callers must add one before a file name.
	 */
	public static String orgTempDir = Environment.getExternalStorageDirectory().getPath() + orgTempPath;
	
	/** 升级 **/
	public static String upgradePath = "/xyjt/upgrade";
	/**
	 * Same pattern as orgTempDir: upgradePath must be declared above so it is already set here.
	 */
	public static String upgradeDir = Environment.getExternalStorageDirectory().getPath() + upgradePath;
	/** 备份联系人，只保存于本地 **/
	public static String localContactsBackupFile = Environment.getExternalStorageDirectory().getPath() + "/xyjt/local_contacts_backup.csv";
	
	/** 手机通讯录上传 **/
	public static String localContactsUploadFile = Environment.getExternalStorageDirectory().getPath() + "/xyjt/local_contacts_upload.csv";
	/**
	 * Gzip-named counterpart of the upload CSV, in the same folder.
	 */
	public static String localContactsUploadGzFile = Environment.getExternalStorageDirectory().getPath() + "/xyjt/local_contacts_upload.csv.gz";
	
	/** 手机通讯录下载 **/
	public static String localContactsDownloadFile = Environment.getExternalStorageDirectory().getPath() + "/xyjt/local_contacts_download.csv";
	
	/** 头像文件 **/
	public static String avatarFilePath = "/xyjt/.avatar_file";
	/**
	 * Derived from avatarFilePath; separate from avatarsDir, which is a visible folder.
	 */
	public static String avatarFileDir = Environment.getExternalStorageDirectory().getPath() + avatarFilePath;
	
	/** pack路径 **/
	public static String packPath = "/xyjt/pack";
	/**
	 * Same path-plus-dir pattern as orgTempDir.
	 */
	public static String packDir = Environment.getExternalStorageDirectory().getPath() + packPath;
	
	/** 日志路径 **/
	public static String applicationLogDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/application_log/";
	/**
	 * Voice call quality logs, in a folder next to applicationLogDir.
	 */
	public static String voipQosLogDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/voip_qos_log/";
	/**
	 * Depends on applicationLogDir being initialised first; if moved above it, this would read
	 * null and yield nulllog.txt.
	 */
	public static String applicationLogFile = StoragePaths.applicationLogDir + "log.txt";

	/** Vcf名片文件夹 **/
	public static String vcfDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.vcf/";
	
	/** 图片缓存文件夹 **/
	public static String imageCacheDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/imageCache/";

	/** 图片接收隐藏文件夹 **/
	public static String imageRecvHiddenDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.image_recv/";

	/** 图片压缩隐藏文件夹 **/
	public static String imageCompressHiddenDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.image_compress/";

	/** 图片接收中等尺寸隐藏文件夹 **/
	public static String imageRecvMiddleHiddenDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.image_recv_middle/";

	/** 图片接收大尺寸隐藏文件夹 **/
	public static String imageRecvLargeHiddenDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/.image_recv_large/";
	
	/** 图片拷贝文件夹 **/
	public static String imageCopyDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/image_copy/";

	/** 拍照路径 **/
	public static String cameraPhotoDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/camera_photo/";

	/**
	 * Kept under the current xyjt root, not the legacy qixin one.
	 */
	public static String diyiQixinDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/diyiqixin/";

	/** 图片接收文件夹 **/
	public static String imageRecvDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/image_recv/";

	/** 图片压缩文件夹 **/
	public static String imageCompressDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/image_compress/";

	/** 图片接收中等尺寸文件夹 **/
	public static String imageRecvMiddleDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/image_recv_middle/";

	/** 图片接收大尺寸文件夹 **/
	public static String imageRecvLargeDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/image_recv_large/";

	/** 语音接收文件夹 **/
	public static String voiceRecvDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/voice_recv/";

	/** 语音发送文件夹 **/
	public static String voiceSendDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/voice_send/";

	/** 文件接收路径 **/
	public static String fileRecvDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/file_recv/";

	/** 文件发送路径 **/
	public static String fileSendDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/file_send/";

	/** 数据库文件路径**/
	public static String databasesDir = Environment.getDataDirectory() + "/data/com.renlelia.xyjt/databases/";
	
	/** web路径 **/
	public static String webDir = Environment.getExternalStorageDirectory().getPath() + "/xyjt/web/";
}
