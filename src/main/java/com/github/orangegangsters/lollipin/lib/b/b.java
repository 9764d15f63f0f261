package com.github.orangegangsters.lollipin.lib.b;

import android.app.Activity;

/**
 * Three callbacks, each receiving the Activity it applies to.
 */
public interface b {
    void a(Activity activity);
    void b(Activity activity);
    void c(Activity activity);
}
