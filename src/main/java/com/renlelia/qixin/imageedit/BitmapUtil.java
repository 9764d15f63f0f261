/*
 * Static helpers that turn images from file paths, content Uris, base64 strings and resources into
 * bitmaps, and then save, rotate, blend or measure them. Most decoders work in two passes: a
 * bounds-only decode fills outWidth and outHeight, a sample size is derived from the longer side,
 * and a second decode reads the pixels. Results are written under StoragePaths directories.
 * getThumbnail, getMaskedThumbnail and getCachedBitmap check BitmapCache by path before decoding
 * and store what they produce afterwards. Out-of-memory errors during decoding are mostly caught
 * and come back as null, and copyFile is the only synchronized method.
 */
package com.renlelia.qixin.imageedit;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.threadsupport.util.Preconditions;
import com.renlelia.qixin.utils.BitmapCache;
import com.renlelia.qixin.utils.DigestUtils;
import com.renlelia.qixin.utils.LogUploader;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;
import com.joanzapata.utils.Strings;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Bitmap操作类
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BitmapUtil {

    /**
     * Log tag shared by the Log.d and JeLog.d calls below; it holds the class's simple name.
     */
    private static String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Returns the MD5 of the string's bytes as lower-case hex, 32 characters for the 16-byte
     * digest. If the MD5 algorithm is unavailable, it returns the decimal String.hashCode instead,
     * so the result then has a different format and length.
     */
    public static String md5(String str) {
        String hexStr = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            hexStr = bytesToHex(bytes);
        }
        catch (NoSuchAlgorithmException e) {
            hexStr = String.valueOf(str.hashCode());
        }
        return hexStr;
    }

    /**
     * Each byte is masked with 0xFF to drop sign extension and then padded to two hex digits: byte
     * -1 becomes "ff", and byte 10 becomes "a", which is padded to "0a".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for(int i = 0, N = bytes.length; i < N; i ++) {
            String subStr = Integer.toHexString(bytes[i] & 0xFF);
            if(subStr.length() == 1) {
                buf.append('0');
            }
            buf.append(subStr);
        }
        return buf.toString();
    }

    /**
     * 根据Uri获取图片的绝对路径
     *
     * @param uri
     * @return 如果能查询到Uri对应的图片, 那么返回该图片的绝对路径, 否则返回空字符串或由Uri解析出的路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // The empty string is returned for a null Uri, for a document id without a colon, and for
        // a media row that is not found.
        String imgPath = "";

        if (uri == null) {
            return imgPath;
        }

        if (VersionUtils.hasKitKat() && DocumentsContract.isDocumentUri(context, uri)) {// 如果是document类型的Uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            // This expects a document id of the form type:id, such as "image:42" yielding "42". An
            // id without a colon leaves the path empty.
            String[] docIdParts = docId.split(":");
            if (docIdParts.length < 2) {
                return imgPath;
            }
            String id = docIdParts[1];
            // The id part is matched against _ID in the external images table, so only document
            // Uris that name a media image resolve here; the path is the DATA column of the first
            // matching row.
            String[] column = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, MediaStore.Images.Media._ID + "=?", new String[] { id }, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                imgPath = cursor.getString(columnIndex);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return imgPath;
        }
        else { // 通过uri的查询返回的绝对路径
            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA };
            // Other Uris are queried directly for their DATA column; when the query gives no
            // cursor or no row, the Uri string itself is turned into a path below.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                imgPath = cursor.getString(columnIndex);
            }
            else {// 尝试解析绝对路径
                imgPath = Uri.decode(uri.toString().replaceFirst("file:///", "/"));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return imgPath;
        }
    }

    /**
     * 将 {@link Uri} 指向的内容复制到外部缓存目录
     * @param context
     * @param uri
     * @return 目标文件路径
     */
    public static File copyUriToCacheFile(Context context, Uri uri) {
        context = context.getApplicationContext();

        // The fallback name includes the current thread's description. toBaseFileName strips any
        // directory part, so the target always lies directly inside the external cache directory.
        String defaultName = "unknown_" + Thread.currentThread().toString();
        File file = new File(context.getExternalCacheDir(), toBaseFileName(getFileName(context, uri, defaultName), defaultName));

        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            // The Uri is opened read-only as a file descriptor, and its bytes are streamed through
            // copyFile, whose boolean result is not checked here. Failures are logged and
            // reported, and the File is returned either way, so the return value does not show
            // whether the copy succeeded.
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            fis = new FileInputStream(fd);
            BitmapUtil.copyFile(fis, file);
        }
        catch (FileNotFoundException e) {
            LogWrapper.applySceneTag(context, 4390);
            LogWrapper.error("userscene_share", "分享的文件不存在! 文件的 uri = " + uri, e);
            LogWrapper.reportException(e);
            LogWrapper.clearSceneTag(context);
        }
        catch (Exception e) {
            LogWrapper.applySceneTag(context, 4390);
            LogWrapper.error("userscene_share", "未知错误! 文件的 uri = " + uri, e);
            LogWrapper.reportException(e);
            LogWrapper.clearSceneTag(context);
        }
        finally {
            // The stream and the descriptor are closed separately in finally, so a failure closing
            // one does not skip the other.
            closeQuietly(fis);
            if (pfd != null) {
                try {
                    pfd.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * Keeps only the last path component, so "../../x.jpg" gives "x.jpg". Null, empty, "." and
     * ".." give defaultName, which keeps the copy from naming the cache directory itself or its
     * parent.
     */
    private static String toBaseFileName(String name, String defaultName) {
        String baseName = name == null ? "" : new File(name).getName();
        if (TextUtils.isEmpty(baseName) || ".".equals(baseName) || "..".equals(baseName)) {
            return defaultName;
        }
        return baseName;
    }

    /**
     * Closes a non-null stream and swallows any IOException from close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name is resolved in this order: defaultName, then the DISPLAY_NAME column of the first
     * row when the provider exposes it, then the Uri's last path segment if that is non-empty,
     * which wins over the display name. For example, a Uri ending in "/files/abc" whose display
     * name is "photo.jpg" yields "abc". defaultName must be non-empty and is checked before any
     * query.
     */
    public static String getFileName(Context context, Uri uri, final String defaultName) {
        Preconditions.checkNotEmpty(defaultName);

        String filename = defaultName;

        // 允许 File Provider 提供的域名之 (content)
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if(nameIndex > -1) { // nameIndex 是一个正数才说明成功取得了
                try {
                    filename = cursor.getString(nameIndex);
                }
                catch (Exception e) {
                    LogWrapper.applySceneTag(context, 4390);
                    LogWrapper.error("userscene_share", "并非使用android标准的FileProvider来共享文件, uri = " + uri, e);
                    LogWrapper.reportException(e);
                    LogWrapper.clearSceneTag(context);
                }
            }
        }

        if (!TextUtils.isEmpty(uri.getLastPathSegment())) { // 优先使用 uri 路径的最后一段作为文件名
            filename = uri.getLastPathSegment();
        }

        // The cursor is closed only after the segment check; a failure while closing is logged and
        // does not change the result.
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            }
            catch (Exception e) {
                LogWrapper.applySceneTag(context, 4390);
                LogWrapper.error("userscene_share", "close cursor fail! uri = " + uri, e);
                LogWrapper.reportException(e);
                LogWrapper.clearSceneTag(context);
            }
        }

        return filename;
    }

    /**
     * Copies the content of a stream to a file
     *
     * @param fileInputStream
     *            - stream to copy from
     * @param destPath
     *            - File to copy to
     * @return true if copy was successful, else false
     */
    public static synchronized boolean copyFile(FileInputStream fileInputStream, File destPath) {
        // Creates the destination if it is missing and copies src.size() bytes from position 0
        // with one transferTo call. The result becomes false if the copy or either channel close
        // throws. Because the method is synchronized on the BitmapUtil class, concurrent copies
        // through it run one at a time.
        boolean flag = true;
        FileChannel src = null;
        FileChannel dst = null;
        try {
            if (!destPath.exists()) { // 目标文件如果不存在,则新建
                destPath.createNewFile();
            }
            // 使用 FileProvider 提供的 uri 去 getChannel ?
            src = fileInputStream.getChannel();
            // FileOutputStream truncates an existing file, so an older destination is overwritten
            // rather than appended to.
            dst = new FileOutputStream(destPath).getChannel();
            src.transferTo(0, src.size(), dst);
        }
        catch (final IOException e) {
            e.printStackTrace();
            flag = false;
            LogWrapper.reportException(e);
        }
        finally {
            if (src != null) {
                try {
                    src.close();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                    flag = false;
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                }
                catch (final IOException e) {
                    e.printStackTrace();
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * 统一的URL图片的文件名,首先求MD5,然后用MD5来作为文件名
     *
     * @param bitmap
     *            要存储的位图,按JPEG格式存储,
     * @param fileUrl
     */
    public static String saveBitmapForUrl(Bitmap bitmap, String directory, String fileUrl) {
        // Returns null for an empty fileUrl or after any write failure. Otherwise it returns the
        // path of a file named from DigestUtils.fileDigestHex of fileUrl with MD5, plus ".gif" or
        // ".jpg". An existing file with that name is returned without writing, so the same fileUrl
        // keeps resolving to the same saved path.
        String targetFilePath = null;
        if (TextUtils.isEmpty(fileUrl)) {
            return targetFilePath;
        }
        String fileName = DigestUtils.fileDigestHex(fileUrl, "MD5");
        File updateFileFolder = new File(directory);
        if (!updateFileFolder.exists()) {
            updateFileFolder.mkdirs();
        }

        File myCaptureFile = null;
        // 判断图片是否为GIF格式
        if (!TextUtils.isEmpty(fileUrl) && isGifFileName(fileUrl)) {
        	try {
        		myCaptureFile = new File(updateFileFolder, fileName + ".gif");
        		if (myCaptureFile.exists()) {
        			return myCaptureFile.getPath();
        		} else {
					File file = new File(fileUrl);
        			LogUploader.copyFile(file, myCaptureFile);
        		}
        	} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
        }
        else {
            try {
                myCaptureFile = new File(updateFileFolder, fileName + ".jpg");
                if (myCaptureFile.exists()) {
                    return myCaptureFile.getPath();
                }
                else {
                    myCaptureFile.createNewFile();
                    FileOutputStream bos = new FileOutputStream(myCaptureFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                        bos.flush();
                    }
                    finally {
                        bos.close();
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return myCaptureFile.getPath();

    }
	/**
	 * 以时间戳作为文件名保存图片; testGif为true且不是GIF时直接返回原路径
	 * 
	 * @param bitmap
	 *            要存储的位图,按JPEG格式存储,
	 * @param fileUrl
	 */
    public static String saveBitmapForUrlOptional(Bitmap bitmap, String directory, String fileUrl, boolean testGif) {
		// Follows the same flow as saveBitmapForUrl, but file names come from buildImageFileName,
		// a timestamp with one-second resolution. Two saves of the same kind within the same
		// second get the same name, and the second one returns the first file's path without
		// writing.
		String targetFilePath = null;
		if (TextUtils.isEmpty(fileUrl)) {
			return targetFilePath;
		}
        File updateFileFolder = new File(directory);
        if (!updateFileFolder.exists()) {
            updateFileFolder.mkdirs();
        }

        File myCaptureFile = null;
        // 判断图片是否为GIF格式
        if (!TextUtils.isEmpty(fileUrl) && isGifFileName(fileUrl)) {
        	try {
        		myCaptureFile = new File(updateFileFolder, buildImageFileName(".gif"));
        		if (myCaptureFile.exists()) {
        			return myCaptureFile.getPath();
        		} else {
					File file = new File(fileUrl);
        			LogUploader.copyFile(file, myCaptureFile);
        		}
        	} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
        }
        else {
            // When testGif is set, a non-GIF input is not saved at all and fileUrl itself is
            // returned, so only GIF sources are copied into the directory.
            if (testGif) {
                return fileUrl;
            }
            try {
                myCaptureFile = new File(updateFileFolder, buildImageFileName(".jpg"));
                if (myCaptureFile.exists()) {
                    return myCaptureFile.getPath();
                }
                else {
                    myCaptureFile.createNewFile();
                    FileOutputStream bos = new FileOutputStream(myCaptureFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                        bos.flush();
                    }
                    finally {
                        bos.close();
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
				return null;
            }
        }
        return myCaptureFile.getPath();
		
	}

    /**
     * 异步将图片按PNG格式保存到指定目录, 并通知媒体库扫描
     */
    public static void saveImageToSdCardAsync(final Context context, final String saveDirectory, final String inputFileUrl) {
        long startTime = new Date().getTime();
        // All work happens inside the Runnable given to TaskExecutor; the method has no result or
        // callback, and an empty inputFileUrl makes the task do nothing.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(inputFileUrl)) {
                    Uri imageUri;
                    // Strings starting with "content:" or "file:" are parsed as Uris. Anything
                    // else is treated as a plain file path and wrapped with Uri.fromFile before
                    // getPathFromUri resolves the real path.
                    if (inputFileUrl.startsWith("content:") || inputFileUrl.startsWith("file:")) {
                        imageUri = Uri.parse(inputFileUrl);
                    }
                    else {
                        imageUri = Uri.fromFile(new File(inputFileUrl));
                    }

                    String imagePath = BitmapUtil.getPathFromUri(context, imageUri);

                    File updateFileFolder = new File(saveDirectory);
                    if (!updateFileFolder.exists()) {
                        updateFileFolder.mkdirs();
                    }

                    // The image is decoded through getSampledOptions with 2048 as the longest-side
                    // limit and written as lossless PNG under a timestamp name; PNG ignores the
                    // quality argument 0. If decoding fails, nothing is saved and nothing is
                    // reported.
                    Bitmap bitmap = decodeBitmapFromSdCard(imagePath, 2048);
                    if (bitmap != null) {
                        try {
                            File myCaptureFile = new File(updateFileFolder, buildImageFileName(".png"));
                            myCaptureFile.createNewFile();
                            FileOutputStream bos = new FileOutputStream(myCaptureFile);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                bos.flush();
                            }
                            finally {
                                bos.close();
                            }
                            Uri tempUri = Uri.fromFile(myCaptureFile);
                            // Asks the media scanner to index the new file so that it shows up in
                            // MediaStore queries.
                            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tempUri);
                            context.sendBroadcast(i);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        long endTime = new Date().getTime();
        Log.d(TAG, "saveBitmapToSDCard " + (endTime - startTime) + "ms");
    }

    /**
     * Writes a base64 avatar as PNG into StoragePaths.avatarsDir under the hex SHA-1 of the
     * decoded bytes, so identical images map to one file name and writing again replaces that
     * file. Returns false when the hash cannot be computed, the image does not decode, or writing
     * fails. The decoded bitmap is recycled before returning.
     */
    public static boolean saveBase64ImageToCache(String avatarBase64String) {
        boolean isOk = false;
        File updateFileFolder = new File(StoragePaths.avatarsDir);
        if (!updateFileFolder.exists()) {
            updateFileFolder.mkdirs();
        }
        String avatarUrl = sha1OfBase64(avatarBase64String);
        if (avatarUrl == null) {
            return isOk;
        }
        File myCaptureFile = new File(updateFileFolder, avatarUrl);

        Bitmap bitmap = decodeBase64Bitmap(avatarBase64String);
        if (bitmap != null) {
            try {
                myCaptureFile.createNewFile();
                FileOutputStream bos = new FileOutputStream(myCaptureFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    bos.flush();
                }
                finally {
                    bos.close();
                }
                isOk = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            BitmapUtil.recycleBitmap(bitmap);
        }
        return isOk;
    }

    /**
     * @param thumbnailName
     *            缩略图文件名
     * @return 位图
     */
    public static Bitmap getThumbnail(Context context, String thumbUrl, String thumbnailName, int thumbnailSize) {
        // BitmapCache is checked first under the thumbnail file's absolute path. On a miss where
        // the thumbnail file already exists, thumbUrl is decoded through decodeThumbnail and the
        // result is cached.
        Bitmap result = null;
        File updateFileFolder = new File(StoragePaths.thumbnailDir);
        File myCaptureFile = new File(updateFileFolder, thumbnailName);
        result = BitmapCache.getBitmap(myCaptureFile.getAbsolutePath());
        if (!updateFileFolder.exists()) {
            updateFileFolder.mkdirs();
        }
        if(null == result) {
            if (myCaptureFile.exists()) {
                result = decodeThumbnail(context, thumbUrl, thumbnailSize, thumbnailSize);
                BitmapCache.putBitmap(myCaptureFile.getAbsolutePath(),result);
                return result;
            }
            else {
                // Otherwise the source must exist. It is decoded, with GIF names going through
                // decodeSampledBitmap at a 200-pixel limit, then written as JPEG quality 50 into
                // thumbnailDir and cached. The cache also receives null when decoding fails.
                File file = new File(thumbUrl);
                if (!file.exists()) {
                    JeLog.d(TAG, "get Thumbnail is not exists1 " + thumbUrl);
                    return null;
                }
                if (!isGifFileName(thumbUrl)) {
                    result = decodeThumbnail(context, thumbUrl, thumbnailSize, thumbnailSize);
                }
                else {
                    result = decodeSampledBitmap(thumbUrl, 200, 200);
                }
                if (result != null) {
                    OutputStream bos = null;
                    try {
                        myCaptureFile.createNewFile();
                        bos = new FileOutputStream(myCaptureFile);
                        result.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                BitmapCache.putBitmap(myCaptureFile.getAbsolutePath(),result);
            }
        }
        return result;
    }

    /**
     * 获取对应的截图
     *
     * @param imagePath
     * @param thumbnailName
     * @param masker
     * @return
     */
    public static Bitmap getMaskedThumbnail(Context context, String imagePath, String thumbnailName, Bitmap masker) {
        // Uses the same cache-then-disk lookup as getThumbnail, keyed by the absolute path in
        // photoSendTmpDir. When there is no saved file, imagePath is only checked for existence;
        // the pixels come from overlayAmeliorate applied to masker, and the blend is saved as JPEG
        // quality 60 and cached.
        Bitmap result = null;
        File updateFileFolder = new File(StoragePaths.photoSendTmpDir);
        File myCaptureFile = new File(updateFileFolder, thumbnailName);
        result = BitmapCache.getBitmap(myCaptureFile.getAbsolutePath());
        if (!updateFileFolder.exists()) {
            updateFileFolder.mkdirs();
        }
        if (null == result) {
            if (myCaptureFile.exists()) {
                result = BitmapFactory.decodeFile(myCaptureFile.getAbsolutePath());
                BitmapCache.putBitmap(myCaptureFile.getAbsolutePath(),result);
            } else {
                File file = new File(imagePath);
                if (!file.exists()) {
                    JeLog.d(TAG, "get Thumbnail is not exists2 " + imagePath);
                    return null;
                }
                result = BitmapUtil.overlayAmeliorate(context, masker);
                if (result != null) {
                    OutputStream bos = null;
                    try {
                        myCaptureFile.createNewFile();
                        bos = new FileOutputStream(myCaptureFile);
                        result.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                BitmapCache.putBitmap(myCaptureFile.getAbsolutePath(),result);
            }
        }
        return result;
    }

    /**
     * 二次取样的算法设置
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        // Each ratio is the floor of the source side divided by the requested side, and the larger
        // ratio wins. For example, 4000x3000 with 200x150 requested gives 20 and 20, so 20;
        // 100x3000 gives a height ratio of 20 and a width ratio of 0, so 20. If neither side
        // exceeds its request, the result is 1.
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = (height > reqHeight && reqHeight != 0) ? (int) Math.floor((double) height / (double) reqHeight)
                    : 1;
            final int widthRatio = (width > reqWidth && reqWidth != 0) ? (int) Math.floor((double) width / (double) reqWidth) : 0;
            // 选择宽和高中较大的比率作为inSampleSize的值
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * 生成的图片高和宽当中较大的值不能超过maxSize
     *
     * @return 位图
     */
    private static Bitmap decodeSampledBitmap(String imagePath, int maxSize, int minSize) {
        // The first pass, with inJustDecodeBounds, reads only the size; the second decodes pixels
        // with inSampleSize taken from the longer side. For a 3000-pixel longer side and maxSize
        // 200, inSampleSize is 3000/200+1 = 16. Images no longer than maxSize decode at full size,
        // and an OutOfMemoryError yields null.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int inSampleSizeDividor;
            if (options.outWidth > options.outHeight) {
                inSampleSizeDividor = options.outWidth;
            }
            else {
                inSampleSizeDividor = options.outHeight;
            }

            if (inSampleSizeDividor > maxSize) {
                options.inSampleSize = inSampleSizeDividor / maxSize + 1;
            }
            else {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath, options);
            if (tempBitmap != null) {
                bitmap = tempBitmap;
            }
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads only the header, so no pixels are allocated; the returned options carry outWidth,
     * outHeight and outMimeType. When the file cannot be decoded, BitmapFactory sets outWidth to
     * -1, and exceptions are logged rather than thrown.
     */
    public static BitmapFactory.Options getImageDimension(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只解析图片边界, 不加载像素
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            LogWrapper.logIfLoggable(TAG, Strings.format("BitmapUtil#getImageDimension(String) Exception: {filePath}").with("filePath", filePath).build(), e, Log.ERROR);
        }
        return options;
    }

    /**
     * Reads only the bounds of a drawable resource; exceptions are not caught here.
     */
    public static BitmapFactory.Options getResourceDimension(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return options;
    }

    /**
     * The File variant resolves the canonical path first. A failure to resolve it is logged, and
     * the options come back with their fields at default values.
     */
    public static BitmapFactory.Options getImageDimension3(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(file.getCanonicalPath(), options);
        } catch (IOException e) {
            LogWrapper.logIfLoggable(TAG, Strings.format("BitmapUtil#getImageDimension(File) IOException: {filePath}").with("filePath", file).build(), e, Log.ERROR);
        } catch (Exception e) {
            LogWrapper.logIfLoggable(TAG, Strings.format("BitmapUtil#getImageDimension(File) Exception: {filePath}").with("filePath", file).build(), e, Log.ERROR);
        }
        return options;
    }

    /**
     * Returns BitmapFactory's outMimeType, such as "image/png" for a PNG. It is null when the type
     * is unknown or the file does not decode.
     */
    public static String getImageMimeType(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, options);
            return options.outMimeType;
        } catch (Exception e) {
            LogWrapper.logIfLoggable(TAG, Strings.format("BitmapUtil#isImage(String) Exception: {filePath}").with("filePath", filePath).build(), e, Log.ERROR);
            return null;
        }
    }

    public static String getImageMimeType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(file.getCanonicalPath(), options);
            return options.outMimeType;
        } catch (IOException e) {
            LogWrapper.logIfLoggable(TAG, Strings.format("BitmapUtil#isImage(String) IOException: {filePath}").with("filePath", file).build(), e, Log.ERROR);
            return null;
        } catch (Exception e) {
            LogWrapper.logIfLoggable(TAG, Strings.format("BitmapUtil#isImage(String) Exception: {filePath}").with("filePath", file).build(), e, Log.ERROR);
            return null;
        }
    }

    /**
     * Matches when the detected MIME type starts with any entry, compared case-insensitively. A
     * null or empty types array, or a type that cannot be detected, gives false. The type comes
     * from the file's bytes, so a renamed file is judged by its content, not its extension.
     */
    public static boolean isImageOfType(String filePath, String[] types) {
        if (types == null || types.length <= 0) {
            return false;
        }

        String mimeType = getImageMimeType(filePath);
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        for (String type : types) {
            if (mimeType.toLowerCase().startsWith(type.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the same check through the File overload of getImageMimeType.
     */
    public static boolean isImageOfType(File file, String[] types) {
        if (types == null || types.length <= 0) {
            return false;
        }

        String mimeType = getImageMimeType(file);
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        for (String type : types) {
            if (mimeType.toLowerCase().startsWith(type.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isGifFile(String filePath) {
        return isImageOfType(filePath, new String[]{"image/gif"});
    }

    public static boolean isGifFile(File file) {
        return isImageOfType(file, new String[]{"image/gif"});
    }

    /**
     * "image/jpg" is listed alongside "image/jpeg", so either reported type counts as JPEG.
     */
    public static boolean isJpegFile(String filePath) {
        return isImageOfType(filePath, new String[]{"image/jpeg", "image/jpg"});
    }

    public static boolean isJpegFile(File file) {
        return isImageOfType(file, new String[]{"image/jpeg", "image/jpg"});
    }
    
    public static boolean isPngFile(String filePath) {
        return isImageOfType(filePath, new String[]{"image/png"});
    }

    public static boolean isPngFile(File file) {
        return isImageOfType(file, new String[]{"image/png"});
    }

    /**
     * Checks only the end of the name, ignoring case in the English locale: "A.GIF" matches, but a
     * GIF saved as ".jpg" does not. isGifFile reads the content instead.
     */
    public static boolean isGifFileName(String filePath) {
    	return !TextUtils.isEmpty(filePath) && filePath.toLowerCase(Locale.ENGLISH).endsWith(".gif");
    }


    /**
     * 生成头像缩略图并保存到缩略图目录
     *
     * @return 位图
     */
    public static Bitmap getAvatarThumbnail(Context Context, String imagePath, String thumbnailName) {
        // Passes a fixed 1024 as maxSize to saveThumbnailAvatar.
        return saveThumbnailAvatar(Context, imagePath, thumbnailName, 1024);
    }

    /**
     * Produces "IMAGE_" followed by date and time digits down to the second, then the suffix. The
     * English locale keeps the digits ASCII whatever the device locale is.
     */
    public static String buildImageFileName(String suffix) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat timestampFormat = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss", Locale.ENGLISH);
        return timestampFormat.format(date) + suffix;
    }

    /**
     * Uses the same timestamp pattern with a "PHOTO_" prefix and a fixed ".jpg" extension.
     */
    public static String generatePhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat timestampFormat = new SimpleDateFormat("'PHOTO'_yyyyMMdd_HHmmss", Locale.US);
        return timestampFormat.format(date) + ".jpg";
    }

    /**
     * Hashes the decoded bytes, not the base64 text, and returns hex through
     * StringUtils.encodeHex. Returns null when decodeBase64 gives null or SHA-1 is unavailable.
     */
    public static String sha1OfBase64(String base64) {
        String sha1Code = null;
        byte[] sourceBytes = StringUtils.decodeBase64(base64);
        if (sourceBytes != null) {
            MessageDigest sha1Digest = null;
            try {
                sha1Digest = MessageDigest.getInstance("SHA-1");
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return sha1Code;
            }
            sha1Digest.update(sourceBytes);
            sha1Code = StringUtils.encodeHex(sha1Digest.digest());
        }
        return sha1Code;
    }

    /**
     * BitmapFactory returns null for bytes that are not an image, and an OutOfMemoryError also
     * yields null.
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {
        Bitmap bitmap = null;
        byte[] bitmapBytes = StringUtils.decodeBase64(base64String);
        try {
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Adds 0.5 with the sign of dp before truncating toward zero, which rounds halves away from
     * zero: 3dp at density 1.5 is 4.5+0.5 = 5px, and -3dp gives -5px.
     */
    public static int dipToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f * (dp >= 0 ? 1 : -1));
    }

    /**
     * The Uri is opened twice because the bounds pass consumes the first stream. Sampling depends
     * on the size of filePathStr on disk, not on the Uri. Files under 200KB, including a missing
     * file, which counts as 0 bytes, decode at full size. Above that, a longer side of 3000 with
     * maxSize 1024 gives 3000/1024+1 = 3. When the longer side is within maxSize, inSampleSize
     * stays at its default, which the decoder treats as 1.
     */
    public static Bitmap decodeBitmapFromUri(Context Context, Uri filePath, String filePathStr, int maxSize) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ContentResolver contentResolver = Context.getContentResolver();
        InputStream boundsStream = null;
        try {
            boundsStream = contentResolver.openInputStream(filePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
        }
        catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
        finally {
            closeQuietly(boundsStream);
        }
        if (new File(filePathStr).length() < 200 * 1024) { // 200KB
            options.inSampleSize = 1;
        }
        else {
            int inSampleSizeDividor = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
            // 存储图片的质量待做优化
            if (inSampleSizeDividor > maxSize) {
                options.inSampleSize = inSampleSizeDividor / maxSize + 1;
            }
        }
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream pixelStream = null;
        try {
            pixelStream = contentResolver.openInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(pixelStream);
        }
        return bitmap;
    }

    /**
     * 从SD卡解析Bitmap
     *
     * @param filePath
     *            文件路径
     * @param maxSize
     *            图片最长边
     * @return 位图
     */
    public static Bitmap decodeBitmapFromSdCard(String filePath, int maxSize) {
        // Options come from getSampledOptions. If decoding runs out of memory, it retries once at
        // inSampleSize 4, which is a quarter of each side and a sixteenth of the pixels, and
        // returns null if that also fails.
        Bitmap bitmap = null;
        // 取得图片的宽高
        BitmapFactory.Options options = getSampledOptions(filePath, maxSize);
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            JeLog.d(TAG, "decodeBitmapFromSD OutOfMemoryError1");
            try {
                options.inSampleSize = 4; // 设置为1/4
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
            catch (OutOfMemoryError x) {
                e.printStackTrace();
                JeLog.d(TAG, "decodeBitmapFromSD OutOfMemoryError2");
            }
        }
        return bitmap;
    }

    /**
     * 从SD卡上缓存Bitmap
     *
     * @param filePath
     *            文件路径
     * @param maxSize
     *            图片最长边
     * @return 位图
     */
    public static Bitmap getCachedBitmap(String filePath, int maxSize) {
        // BitmapCache is keyed by the exact filePath string, so a different spelling of the same
        // path misses it. Only an existing file is decoded, and the result, possibly null, is
        // stored under the same key.
        File updateFileFolder = new File(filePath);
        Bitmap bitmap = null;
        bitmap = BitmapCache.getBitmap(filePath);
        if (bitmap == null) {
            if (updateFileFolder.exists()) {
                bitmap = decodeBitmapFromSdCard(filePath, maxSize);
                BitmapCache.putBitmap(filePath, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 得到用户拍照旋转角度
     *
     * @param filePath
     *            保存拍照文件路径
     * @return
     */
    public static int getPhotoOrientationRotate(String filePath) {
        // Maps the EXIF orientation to 0, 90, 180 or 270 degrees. Mirrored orientations, a missing
        // tag, an unreadable file and an empty path all give 0.
        int result = 0;
        if (TextUtils.isEmpty(filePath)) {
            JeLog.d(TAG, "getPhotoOrientationRotate, but file path is null");
            return result;
        }

        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = 270;
                break;
            default:
                break;
            }
            return result;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按照指定角度旋转原图片后重新输出到一个位图文件中并返回文件路径
     *
     * @param filePath
     *            原图片路径
     * @param savedFileName
     *            保存后的文件路径
     * @param rotateDegree
     *            旋转的角度
     * @return 旋转后的文件路径
     */
    public static String rotateAndSaveImage(String filePath, String savedFileName, int rotateDegree) {
        // Decodes with getSampledOptions at 1024, rotates with a Matrix, and writes the result as
        // JPEG quality 100 to photoSendDir under savedFileName.
        String retFilePath = filePath;
        Bitmap bitmap = null;
        Matrix matrix = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, getSampledOptions(filePath, 1024));
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null) {
            return retFilePath;
        }
        matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        matrix.setRotate(rotateDegree);
        try { // 旋转图片 动作
            Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // createBitmap can return the source itself, for instance when rotateDegree is 0, so
            // the old bitmap is recycled only when a new one was made.
            if (bitmapNew != bitmap) {
                recycleBitmap(bitmap);
                bitmap = bitmapNew;
            }
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return retFilePath;
        }
        OutputStream bos = null;
        File updateFileFolder = new File(StoragePaths.photoSendDir);
        if (bitmap != null) {
            if (!updateFileFolder.exists()) {
                updateFileFolder.mkdirs();
            }
            File myCaptureFile = new File(updateFileFolder, savedFileName);
            try {
                myCaptureFile.createNewFile();
                bos = new FileOutputStream(myCaptureFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                }
                finally {
                    bos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // The saved path is returned even if writing failed. Null comes back only when the
            // first decode runs out of memory; the original path comes back when it does not
            // decode or the rotation fails.
            retFilePath = myCaptureFile.getPath();
        }
        return retFilePath;
    }

    /**
     * 回收位图资源
     *
     * @param bitmap
     *            bitmap资源
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are ignored, so calling this twice on the same bitmap
        // is harmless.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 添加照片叠加效果
     */
    public static Bitmap overlayAmeliorate(Context context, Bitmap originalBitmap) {
        // The mask_bg drawable is scaled to the source's width and height, and each pixel is then
        // averaged 50/50, channel by channel, with the mask pixel at the same index. The source
        // bitmap itself is not changed; its copied pixel array serves as the output buffer. A null
        // input or an OutOfMemoryError gives null.
        Bitmap resultBitmap = null;
        if (originalBitmap == null) {
            return resultBitmap;
        }
        try {
            long start = System.currentTimeMillis();
            int originalBitmapWidth = originalBitmap.getWidth();
            int originalBitmapHeight = originalBitmap.getHeight();

            // RGB_565 stores no alpha, so the blended alpha computed below is lost when setPixels
            // writes the result.
            resultBitmap = Bitmap.createBitmap(originalBitmapWidth, originalBitmapHeight, Bitmap.Config.RGB_565);

            Bitmap maskerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_bg);
            int originalMaskerBitmapWidth = maskerBitmap.getWidth();
            int originalMaskerBitmapHeight = maskerBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(originalBitmapWidth * 1.0f / originalMaskerBitmapWidth, originalBitmapHeight * 1.0f / originalMaskerBitmapHeight);
            Bitmap newMaskerBitmap = Bitmap.createBitmap(maskerBitmap, 0, 0, originalMaskerBitmapWidth, originalMaskerBitmapHeight, matrix, true);
            // The unscaled mask is recycled once a separate scaled copy exists; at a 1:1 scale
            // createBitmap may return the same object, which must stay alive.
            if (newMaskerBitmap != maskerBitmap) {
                recycleBitmap(maskerBitmap);
                maskerBitmap = newMaskerBitmap;
            }

            // Each array holds width*height ints, about 48 MB for a 4000x3000 source, so large
            // sources can hit the OutOfMemoryError caught below.
            int[] originalBitmapPixelArray = new int[originalBitmapWidth * originalBitmapHeight];
            int[] maskerBitmapPixelArray = new int[originalBitmapWidth * originalBitmapHeight];
            originalBitmap.getPixels(originalBitmapPixelArray, 0, originalBitmapWidth, 0, 0, originalBitmapWidth, originalBitmapHeight);
            // Reading the mask with the source's width and height relies on the scaled mask having
            // exactly those dimensions.
            maskerBitmap.getPixels(maskerBitmapPixelArray, 0, originalBitmapWidth, 0, 0, originalBitmapWidth, originalBitmapHeight);
            for (int y = 0; y < originalBitmapHeight; y++) {
                for (int x = 0; x < originalBitmapWidth; x++) {
                    int index = y * originalBitmapWidth + x;
                    int originalBitmapArgbColor = originalBitmapPixelArray[index];
                    int maskerBitmapArgbColor = maskerBitmapPixelArray[index];

                    int originalBitmapRedColor = Color.red(originalBitmapArgbColor);
                    int originalBitmapGreenColor = Color.green(originalBitmapArgbColor);
                    int originalBitmapBlueColor = Color.blue(originalBitmapArgbColor);
                    int originalBitmapAlphaColor = Color.alpha(originalBitmapArgbColor);

                    int maskerBitmapRedColor = Color.red(maskerBitmapArgbColor);
                    int maskerBitmapGreenColor = Color.green(maskerBitmapArgbColor);
                    int maskerBitmapBlueColor = Color.blue(maskerBitmapArgbColor);
                    int maskerBitmapAlphaColor = Color.alpha(maskerBitmapArgbColor);

                    float alpha = 0.5f;
                    // Example: an original red of 200 and a mask red of 100 give 150, while 255
                    // and 254 give 254.5, truncated to 254. An average of two values in 0..255
                    // stays in range, so the clamps leave it as it is.
                    int resultRGBRedValue = Math.min(255, Math.max(0, (int) (originalBitmapRedColor * alpha + maskerBitmapRedColor * (1 - alpha))));
                    int resultRGBGreenValue = Math.min(255, Math.max(0, (int) (originalBitmapGreenColor * alpha + maskerBitmapGreenColor * (1 - alpha))));
                    int resultRGBBlueValue = Math.min(255, Math.max(0, (int) (originalBitmapBlueColor * alpha + maskerBitmapBlueColor * (1 - alpha))));
                    int resultRGBAlphaValue = Math.min(255, Math.max(0, (int) (originalBitmapAlphaColor * alpha + maskerBitmapAlphaColor * (1 - alpha))));
                    int resultARGBColor = Color.argb(resultRGBAlphaValue, resultRGBRedValue, resultRGBGreenValue, resultRGBBlueValue);

                    originalBitmapPixelArray[index] = resultARGBColor;
                }
            }
            resultBitmap.setPixels(originalBitmapPixelArray, 0, originalBitmapWidth, 0, 0, originalBitmapWidth, originalBitmapHeight);
            long end = System.currentTimeMillis();
            Log.d(TAG, "overlayAmeliorate used time=" + (end - start));
        }
        catch (OutOfMemoryError e) {
            resultBitmap = null;
        }
        return resultBitmap;
    }

    /**
     * 获取最新拍摄的图片本地存储地址, 跳过拍摄时间在未来的图片
     *
     * @param context
     * @return
     */
    public static String getLatestPhotoPath(Context context) {
        // Walks images newest first by DATE_TAKEN and returns the DATA path of the first one taken
        // strictly before now; a row stamped now or later is logged and skipped. Null is returned
        // when the cursor is null or empty or every row is skipped.
        String latestPhotoPath = null;
        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.MIME_TYPE };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (null != cursor && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long currentTokenDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                Date currentDate = new Date();
                Date dataTokenDate = new Date(currentTokenDate);
                if (!currentDate.after(dataTokenDate)) {
                    String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    LogWrapper.error(TAG,
                            Strings.format("Skip the image file that DATE_TAKEN is in future!\n"
                                            + "file_path = {filePath}\n"
                                            + "data_token = {dataToken}\n"
                                            + "data_token_in_milliseconds = {dataTokenMilliseconds}")
                                    .with("filePath", file_path).with("dataToken", dataTokenDate).with("dataTokenMilliseconds", Long.valueOf(currentTokenDate)).build());
                    // moveToNext before continue is what advances the loop; without it, the same
                    // future-dated row would be read forever.
                    cursor.moveToNext();
                    continue;
                }
                latestPhotoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                break;
            }
            try {
                cursor.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return latestPhotoPath;
    }

    public static Bitmap decodeThumbnail(Context context, String imagePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // The reqWidth and reqHeight arguments are replaced by the thumbnail_width and
        // thumbnail_height dimension resources, so the caller's sizes have no effect on sampling.
        reqWidth = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        reqHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);

        try {
            if (new File(imagePath).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);

                // A non-positive dimension leaves inSampleSize at its default, and the image
                // decodes at full size. A missing file or an OutOfMemoryError returns null.
                if (reqWidth > 0 && reqHeight > 0) {
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                }

                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;

                bitmap = BitmapFactory.decodeFile(imagePath, options);
            }
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * With an EXIF angle of 0, the same bitmap object is returned. A rotated result is a new
     * bitmap and the input is not recycled, so the caller still owns both.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String imagePath) {
        int angle = getExifRotation(imagePath);
        if (angle != 0) {
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            matrix.setRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        return bitmap;
    }

    /**
     * Uses the same mapping as getPhotoOrientationRotate, except that a missing tag defaults to
     * ORIENTATION_NORMAL, which also leads to 0.
     */
    public static int getExifRotation(String imagePath) {
        int angle = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            default:
                break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * Decodes with getSampledOptions at 1024, crops a centered square through
     * ThumbnailUtils.extractThumbnail, and writes it as PNG to thumbnailDir. The temporary decode
     * is recycled when it is a different object from the result. An IOException still returns the
     * bitmap, while an OutOfMemoryError returns null.
     */
    public static Bitmap saveThumbnailAvatar(Context context, String imagePath, String savedFileName, int maxSize) {
        File updateFileFolder = new File(StoragePaths.thumbnailDir);
        File myCaptureFile = new File(updateFileFolder, savedFileName);
        if (!updateFileFolder.exists()) {
            updateFileFolder.mkdirs();
        }
        Bitmap bitmap = null;
        // At density 2.0, the side is 76*2+0.5 = 152.5, truncated to 152 pixels.
        int width = dipToPx(context, 76);

        OutputStream bos = null;
        try {
            BitmapFactory.Options options = getSampledOptions(imagePath, 1024);
            Bitmap bitmapTemp = BitmapFactory.decodeFile(imagePath, options);
            bitmap = ThumbnailUtils.extractThumbnail(bitmapTemp, width, width, options.inSampleSize);
            if (bitmap != bitmapTemp) {
                recycleBitmap(bitmapTemp);
            }
            if (bitmap != null) {
                myCaptureFile.createNewFile();
                bos = new FileOutputStream(myCaptureFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            JeLog.d(TAG, "saveThumbnailAvatarToSD OutOfMemoryError");
            return null;
        }
        finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns options ready for a pixel decode. Files under 150KB, including missing ones whose
     * length is 0, use inSampleSize 1. Larger files divide the longer side by maxSize without
     * adding one: 4000 with 1024 gives 3, and because the decoder rounds other values down to a
     * power of two, the decoded image is 2000 pixels long. A longer side within maxSize keeps 1.
     */
    public static BitmapFactory.Options getSampledOptions(String filePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        if (new File(filePath).length() < 150 * 1024) { // 150KB
            options.inSampleSize = 1;
        }
        else {
            int inSampleSizeDividor = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
            // 存储图片的质量待做优化
            if (inSampleSizeDividor > maxSize) {
                options.inSampleSize = 0 + inSampleSizeDividor / maxSize;
            }
        }
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Draws an anti-aliased filled circle in backgroundColor on a transparent square with side
     * 2*radius, then the letter in letterColor at a third of the diameter. The baseline sits at
     * half of the diameter plus the text height, which centers the text vertically: radius 48
     * gives a 96-pixel square and 32-pixel text, and bounds 23 high put the baseline at (96+23)/2
     * = 59.
     */
    public static Bitmap createLetterAvatar(String letter, int letterColor, int backgroundColor, int radius) {
        Bitmap resultBitmap;
        int diameter = 2 * radius;

        resultBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(letterColor);
        int letterLength = letter.length();
        int textSize = diameter / 3;
        Rect bounds = new Rect();
        paint.setTextSize(textSize);
        paint.getTextBounds(letter, 0, letterLength, bounds);
        // Center alignment makes x = radius the horizontal middle of the text; it is set after
        // measuring, and only the height is taken from the measured bounds.
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(letter, radius, (diameter + bounds.height()) / 2, paint);

        return resultBitmap;
    }
}
