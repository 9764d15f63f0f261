package com.renlelia.qixin.ui.widget.switchbutton;

/**
 * Steps of the thumb animation of a SwitchButton. The animation moves the thumb by a fixed
 * offset per frame while isThumbInside() holds.
 */
interface SwitchButtonAnimListener {
    void onAnimationStart();

    boolean isThumbInside();

    void onAnimationUpdate(int thumbOffset);

    void onAnimationEnd();
}
