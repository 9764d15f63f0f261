// Stand-in for RippleView's listener com.andexert.library.a (from the fork with
// setRippleAnimationListener): told when a ripple animation has finished.
package com.andexert.library;

public interface a {

    void a();
}
