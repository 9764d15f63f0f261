package com.github.prisaria.lollipin.lib.b;

import com.github.prisaria.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * Callback with two overloads: one takes a KeyboardButtonEnum, one takes nothing.
 */
public interface a {

    void a(KeyboardButtonEnum buttonEnum);

    void a();
}
