// Stand-in for RippleView's listener com.andexert.library.RippleAnimationListener (from the fork
// with setRippleAnimationListener): told when a ripple animation has finished.
package com.andexert.library;

public interface RippleAnimationListener {

    void onRippleAnimationEnd();
}
