/*
 * Maps file names to the actions and icons of a file browser. Extensions come from
 * getFileExtension and are lowercased, then looked up either in the fixed extension tables to pick
 * an icon or in the platform MIME map to build a view intent. addItem is the entry point used when
 * listing a directory: it combines the hidden-name rule, formatFileSize and getFileIconRes into
 * one FileItem per file. The size, delete and copy helpers walk directory trees recursively, and
 * the name helpers split and rebuild names around the last dot. All members are static and share
 * no mutable state.
 */
package com.renlelia.qixin.filemanage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.renlelia.xyjt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：按扩展名打开文件、选图标，文件大小、文件名的拆分和去重，复制和删除。
 */
public class FileOpener {
    /**
     * Lookup tables for getFileIconRes. Entries are lowercase, so names must be lowercased before
     * contains compares them.
     */
    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] AUDIO_EXTS = {"mp3", "amr", "wav", "aac", "m4a", "ogg", "wma", "flac", "mid"};
    private static final String[] VIDEO_EXTS = {"mp4", "3gp", "avi", "mkv", "mov", "rmvb", "rm", "flv", "wmv", "mpg", "mpeg"};
    private static final String[] DOC_EXTS = {"doc", "docx", "wps", "rtf"};
    private static final String[] XLS_EXTS = {"xls", "xlsx", "et", "csv"};
    private static final String[] PPT_EXTS = {"ppt", "pptx", "dps"};
    private static final String[] TXT_EXTS = {"txt", "log", "xml", "htm", "html", "json"};
    private static final String[] ZIP_EXTS = {"zip", "rar", "7z", "tar", "gz"};

    /**
     * 用系统中能处理该类型的应用打开文件，没有可用应用时提示。
     */
    public static void openFile(Context context, File file) {
        // Lowercasing lets "PHOTO.JPG" resolve like "jpg". A name with no dot gives "", which the
        // MIME map does not know, so it falls through to the wildcard type.
        String ext = getFileExtension(file.getName()).toLowerCase(Locale.ENGLISH);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when the context is not an activity, because starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.file_not_exists_or_open, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // file:// 地址在新系统上会被拒绝（FileUriExposedException）
            Toast.makeText(context, R.string.file_not_exists_or_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按文件名的扩展名选文件图标。
     */
    public static int getFileIconRes(Context context, String fileName) {
        String ext = getFileExtension(fileName).toLowerCase(Locale.ENGLISH);
        // The first matching table wins. pdf and apk are single extensions, so they are compared
        // directly. Anything unmatched, including a name with no extension, gets the generic icon.
        if (contains(IMAGE_EXTS, ext)) {
            return R.drawable.image;
        } else if (contains(AUDIO_EXTS, ext)) {
            return R.drawable.file_icon_audio;
        } else if (contains(VIDEO_EXTS, ext)) {
            return R.drawable.file_icon_video;
        } else if (contains(DOC_EXTS, ext)) {
            return R.drawable.file_icon_doc;
        } else if (contains(XLS_EXTS, ext)) {
            return R.drawable.file_icon_xls;
        } else if (contains(PPT_EXTS, ext)) {
            return R.drawable.file_icon_ppt;
        } else if ("pdf".equals(ext)) {
            return R.drawable.file_icon_pdf;
        } else if (contains(TXT_EXTS, ext)) {
            return R.drawable.file_icon_txt;
        } else if (contains(ZIP_EXTS, ext)) {
            return R.drawable.file_icon_zip;
        } else if ("apk".equals(ext)) {
            return R.drawable.file_icon_apk;
        }
        return R.drawable.file_icon_other;
    }

    /**
     * Exact, case-sensitive match with a linear scan over these short tables.
     */
    private static boolean contains(String[] exts, String ext) {
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把一个文件加入文件列表：隐藏文件（以 . 开头）不列出；目录不显示大小；
     * apk 文件显示其应用图标。
     */
    public static void addItem(FileManageActivity activity, File file, List<FileItem> items) {
        String name = file.getName();
        // Names starting with a dot, such as ".nomedia", are skipped entirely rather than listed.
        if (name.startsWith(".")) {
            return;
        }
        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            // Folders get an empty size string and no drawable, only the folder icon resource.
            items.add(new FileItem(name, "", path, null, R.drawable.file_icon_folder));
            return;
        }
        String size = formatFileSize(file.length());
        Drawable icon = null;
        // The extension test ignores case here, so "App.APK" also gets its embedded icon. When
        // that icon cannot be loaded it is null, and the resource from getFileIconRes is still
        // passed.
        if ("apk".equalsIgnoreCase(getFileExtension(name))) {
            icon = getApkIcon(activity, path);
        }
        items.add(new FileItem(name, size, path, icon, getFileIconRes(activity, name)));
    }

    private static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // The archive is not installed, so its ApplicationInfo has no source paths. Pointing both
        // at the file lets loadIcon read the icon from the apk's own resources.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        try {
            return appInfo.loadIcon(pm);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 字节数转成可读的大小，如 512B、1.50KB、2.00MB。
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024. For example, 1536 bytes is below 1048576, so it prints
        // 1536/1024.0 = 1.5 as "1.50KB". 1023 stays "1023B" with no decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** 同 formatFileSize。 */
    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /**
     * 文件或目录（含全部子文件）的字节数，不存在时为 0；目录无法列出时抛出 IOException。
     */
    public static long getFileSize(File file) throws IOException {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        // listFiles returns null when the directory cannot be read. Throwing keeps a partial sum
        // from being reported as the full size.
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + file);
        }
        for (File child : children) {
            // Nested directories are summed by recursion, so a folder holding files of 10 and 20
            // bytes in a subfolder yields 30.
            total += getFileSize(child);
        }
        return total;
    }

    /**
     * 删除文件；目录连同其内容一并删除。
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children go first because a directory can only be removed once it is empty. An
            // unreadable directory still gets one delete attempt, which succeeds only if it is
            // empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** 按路径删除，路径为空时不做事。 */
    public static void deleteFile(String path) {
        if (path != null && path.length() > 0) {
            deleteFile(new File(path));
        }
    }

    /**
     * 把 srcPath 目录下的全部内容复制到 destPath 目录（按需建目录），已有的同名文件不覆盖。
     */
    public static void copyFiles(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (src.isDirectory()) {
            // Missing destination directories are created level by level as the recursion
            // descends, mirroring the source tree.
            if (!dest.exists()) {
                dest.mkdirs();
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyFiles(child.getPath(), new File(dest, child.getName()).getPath());
                }
            }
        } else if (src.isFile() && !dest.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The output is closed before the delete so the partial file is released. It is
                // set to null so finally does not close it a second time; the input stream is
                // still closed in finally.
                closeQuietly(out);
                out = null;
                dest.delete();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 扩展名，不带点，如 "a.b.jpg" 得 "jpg"；没有扩展名时为 ""。
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v2/readme" has no extension.
        // A trailing dot, as in "a.", gives "".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * 带点的扩展名，如 ".jpg"；没有扩展名时为 ""。
     */
    public static String getFileSuffix(String fileName) {
        String ext = getFileExtension(fileName);
        return ext.length() == 0 ? "" : "." + ext;
    }

    /**
     * 去掉扩展名的文件名，如 "a.b.jpg" 得 "a.b"。
     */
    public static String getFileBaseName(String fileName) {
        if (fileName == null) {
            return "";
        }
        String ext = getFileExtension(fileName);
        if (ext.length() == 0) {
            return fileName;
        }
        // Strips the extension plus its dot. "a.b.jpg" has length 7 and extension length 3, so
        // substring(0, 3) is "a.b".
        return fileName.substring(0, fileName.length() - ext.length() - 1);
    }

    /**
     * 在 dir 目录中不重名的文件名：baseName.extension 已存在时依次试 baseName(1).extension、
     * baseName(2).extension ……
     */
    public static String buildUniqueFileName(String dir, String baseName, String extension) {
        // A null or empty extension means no dot is appended, so names without extensions stay
        // bare.
        String suffix = (extension == null || extension.length() == 0) ? "" : "." + extension;
        String name = baseName + suffix;
        int n = 1;
        // The counter starts at 1 and rises until a free name is found. With "a.txt" and
        // "a(1).txt" present, the result is "a(2).txt". The name is only known to be free at the
        // moment of the check.
        while (new File(dir, name).exists()) {
            name = baseName + "(" + n + ")" + suffix;
            n++;
        }
        return name;
    }
}
