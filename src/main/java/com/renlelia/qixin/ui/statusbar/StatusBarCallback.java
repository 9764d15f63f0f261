package com.renlelia.qixin.ui.statusbar;

import android.support.annotation.NonNull;

/**
 * Use this callback if you using {@link StatusBarHelper}.<br/>
 * When status bar config ready, {@link #onConfigReady(SystemBarConfig)} will call.<br/>
 * 使用{@link StatusBarHelper}时, 通过此回调接口访问status bar config对象<br/>
 * 当status bar配置就绪时, {@link #onConfigReady(SystemBarConfig)}将被调动<br/>
 *
 */
public interface StatusBarCallback {

    /**
     * Called when status bar config ready.<br/>
     * 当status bar配置就绪时执行.<br/>
     */
    void onConfigReady(@NonNull SystemBarConfig config);

}
