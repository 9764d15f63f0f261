package com.github.orangegangsters.lollipin.lib.b;

import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * Callback with two overloads: one takes a KeyboardButtonEnum, one takes nothing.
 */
public interface a {

    void a(KeyboardButtonEnum buttonEnum);

    void a();
}
