/*
 * Loads a result by running a raw SQL statement with optional arguments against the database
 * returned by the UserDataProvider helper, bypassing the ContentResolver. The resulting cursor
 * goes to the subclass's readCursor, and it is closed afterwards unless readCursor returns the
 * cursor itself as the result. The URIs passed in are not used for the query; the parent loader
 * only registers them with its observer so that a content change can trigger a reload.
 */
package com.renlelia.qixin.model.loaders;

import android.content.Context;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renlelia.qixin.providers.SqliteHelper;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.threadsupport.util.Preconditions;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * 直接读取数据库中数据的通用异步加载器
 *
 * @param <RESULT> 返回结果类型
 */
public abstract class BaseRawCursorLoader<RESULT> extends BaseRawLoader<RESULT> {
    private String          querySql;
    private String[]        selectionArgs;

    public BaseRawCursorLoader(@NonNull Context context, @NonNull Uri[] uris, @NonNull String querySql, @Nullable String[] selectionArgs) {
        super(context, uris);

        // querySql is checked here, at construction, so an unusable statement is reported before
        // any background load is scheduled.
        Preconditions.checkNotNull((Object) querySql);
        Preconditions.checkNotEmpty(querySql);

        this.querySql       = querySql;
        this.selectionArgs  = selectionArgs;
    }



    @Override
    public RESULT loadInBackground() {
        RESULT                  result;
        Cursor                  cursor;
        SqliteHelper            userDataProvider;
        SQLiteDatabase          db;


        userDataProvider    = UserDataProvider.getHelperInstance(getContext());
        db                  = userDataProvider.getDatabase();
        result              = null;

        // Each element of selectionArgs binds in order to a ? placeholder in querySql. Null is
        // allowed when the statement has none.
        cursor = db.rawQuery(querySql, selectionArgs);
        if (cursor != null) {
            // 触发查询执行，填充游标
            cursor.getCount();

            try {
                // Exceptions are printed and swallowed, so a failed read returns null and the
                // finally block still closes the cursor.
                result = readCursor(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 结果本身就是该游标时不关闭
                if (result == null || !result.equals(cursor)) {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }
            }
        }

        return  result;
    }

    /**
     * Called on the worker thread after getCount, with a non-null cursor that is closed afterwards
     * unless it is returned as the result.
     */
    @WorkerThread
    protected abstract RESULT readCursor(@NonNull Cursor cursor);


    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mQuerySql=");
        writer.println(querySql);
        writer.print(prefix);
        writer.print("mSelectionArgs=");
        writer.println(Arrays.toString(selectionArgs));
    }
}
