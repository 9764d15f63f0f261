package com.renlelia.qixin.threadsupport.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * @Desc A {@link Handler} subclass that maintains a weak reference to a target object to avoid
 * leaking the target.
 *
 * 通过弱引用来维护一个目标对象的 {@link Handler 子类}
 */
public abstract class TargetHandler<T> extends Handler {

    /**
     * Weak so a queued message does not keep the target alive; once it is collected, messages are
     * dropped.
     */
    private WeakReference<T> targetRef;

    /**
     * 构造器
     *
     * @param target 目标对象
     * @param looper 消息循环
     */
    public TargetHandler(T target, Looper looper) {
        // Messages are handled on the given looper's thread.
        super(looper);
        targetRef = new WeakReference<>(target);
    }

    /**
     * 拦截消息的分发
     *
     * @param message 消息
     */
    @Override
    public void handleMessage(Message message) {
        T target = targetRef.get();
        if (target != null) {
            handleTargetMessage(target, message);
        }
    }

    /**
     * Implement any message handling code that requires the target in a handler subclass.
     *
     * 实现处理消息的方法，目标对象仍存在时才会调用
     *
     * @param target target
     * @param message message
     */
    protected abstract void handleTargetMessage(T target, Message message);
}
