package com.renlelia.qixin.model.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.renlelia.qixin.threadsupport.util.Preconditions;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * 通用异步加载器
 *
 * @param <RESULT> 返回结果类型
 */
public abstract class BaseRawLoader<RESULT> extends AsyncTaskLoader<RESULT> {
    private Uri[]           uris;
    private RESULT          result;
    private LoaderObserver  loaderObserver;
    private Handler         handler;

    public BaseRawLoader(@NonNull Context context, @NonNull Uri[] uris) {
        // new Handler() binds to the constructing thread's Looper, so construct on a Looper
        // thread. Observer callbacks then run on that thread.
        this(context, uris, new Handler());
    }

    /**
     * With a null handler, ContentObserver callbacks arrive on a binder thread instead of a
     * Looper.
     */
    public BaseRawLoader(@NonNull Context context, @NonNull Uri[] uris, @Nullable Handler handler) {
        super(context);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uris);

        this.uris       = uris;
        this.handler    = handler;
    }

    /**
     * Sends the result of the load to the registered listener.
     * Should only be called by subclasses.
     * <p>
     * Must be called from the process's main thread.
     *
     * @param data The result of the load
     */
    @Override
    public void deliverResult(RESULT data) {
        // Data arriving after reset has no receiver, so it is released at once.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (data != null) {
                releaseResult(data);
            }
            return;
        }

        RESULT oldResult;
        oldResult   = result;
        result      = data;

        // While stopped, the data is only cached and is delivered on the next onStartLoading.
        if (isStarted()) {
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with the old result
        // if needed; now that the new result is delivered we know that it is no longer in use.
        if (oldResult != null && oldResult != data) {
            // The reference check keeps a redelivered cached result from being released while
            // still in use.
            releaseResult(oldResult);
        }
    }




    /**
     * 释放不再使用资源
     */
    @MainThread
    protected abstract void releaseResult(@NonNull RESULT data);
    /**
     * Starts the loading task.
     * <i>Loader 启动了</i>
     */
    @Override
    protected void onStartLoading() {

        if (result != null) {
            deliverResult(result);
        }


        // The observer is created and registered only once per loader instance.
        if (loaderObserver == null) {
            loaderObserver = new LoaderObserver(this, this, handler);
            loaderObserver.registerObserver();
        }

        // Reload if content changed while stopped, or if nothing has been loaded yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    /**
     * Stops and <b>cancels</b> the current load task.
     * <p>
     * Must be called from the process's main thread.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(RESULT result) {
        if (result != null) {
            releaseResult(result);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (result != null) {
            releaseResult(result);
            result = null;
        }

        if(loaderObserver != null) {
            loaderObserver.unregisterObserver();
            loaderObserver = null;
        }
    }


    /**
     * 获取数据Uri
     */
    public Uri[] getUris() {
        // Returns the backing array itself, not a copy.
        return uris;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mUris=");
        writer.println(Arrays.toString(uris));
    }
}
