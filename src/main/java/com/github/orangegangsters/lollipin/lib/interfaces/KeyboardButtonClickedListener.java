package com.github.orangegangsters.lollipin.lib.interfaces;

import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * Callback with two methods: onKeyboardClick takes a KeyboardButtonEnum, onRippleAnimationEnd takes nothing.
 */
public interface KeyboardButtonClickedListener {

    void onKeyboardClick(KeyboardButtonEnum buttonEnum);

    void onRippleAnimationEnd();
}
