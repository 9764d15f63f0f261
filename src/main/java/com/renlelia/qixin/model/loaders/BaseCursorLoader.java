/*
 * Loads a result off the main thread by querying the ContentResolver with the stored projection,
 * selection, arguments and sort order, then passes the cursor to the subclass's readCursor to
 * build the result. Only the first URI is queried, while the parent loader's observer watches
 * every URI for changes. The cursor is closed after reading unless readCursor returns that same
 * cursor as the result, in which case it stays open and the parent's releaseResult must free it
 * later.
 */
package com.renlelia.qixin.model.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * 直接读取Uri中数据的通用异步加载器
 *
 * @param <RESULT> 返回结果类型
 */
public abstract class BaseCursorLoader<RESULT> extends BaseRawLoader<RESULT> {
    private String[]    projection;
    private String      selection;
    private String[]    selectionArgs;
    private String      sortOrder;

    public BaseCursorLoader(@NonNull Context context, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Wraps the single URI in a one-element array so both constructors share one path and
        // getUris()[0] is that URI.
        this(context, new Uri[] { uri }, projection, selection, selectionArgs, sortOrder);
    }

    public BaseCursorLoader(@NonNull Context context, @NonNull Uri[] uris, String[] projection,
                            String selection, String[] selectionArgs, String sortOrder) {
        super(context, uris);

        this.projection     = projection;
        this.selection      = selection;
        this.selectionArgs  = selectionArgs;
        this.sortOrder      = sortOrder;
    }

    @Override
    public RESULT loadInBackground() {
        RESULT                  result;
        Cursor                  cursor;
        ContentResolver         contentResolver;

        result          = null;
        contentResolver = getContext().getContentResolver();

        // Only the first URI is used, so the uris array must hold at least one element. A null
        // cursor skips reading, and the method returns null.
        cursor = contentResolver.query(getUris()[0], projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // 触发查询执行，填充游标
            cursor.getCount();

            try {
                // Any exception from readCursor is printed and swallowed, so a failed read yields
                // null instead of failing the load.
                result = readCursor(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 结果本身就是该游标时不关闭
                if (!cursor.isClosed() && (result == null || !result.equals(cursor))) {
                    cursor.close();
                }
            }
        }

        return  result;
    }

    /**
     * Called on the worker thread after getCount has run, with a non-null cursor whose ownership
     * stays with loadInBackground unless it is returned as the result.
     */
    @WorkerThread
    protected abstract RESULT readCursor(@NonNull Cursor cursor);


    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mProjection=");
        writer.println(Arrays.toString(projection));
        writer.print(prefix);
        writer.print("mSelection=");
        writer.println(selection);
        writer.print(prefix);
        writer.print("mSelectionArgs=");
        writer.println(Arrays.toString(selectionArgs));
        writer.print(prefix);
        writer.print("mSortOrder=");
        writer.println(sortOrder);
    }
}
