/*
 * Forwards thumb animation callbacks to the switch button it wraps: start and end set and clear
 * its animating flag, and each update moves the thumb and requests a redraw.
 */
package com.renlelia.qixin.ui.widget.switchbutton;

class SwitchButtonAnimHandler implements SwitchButtonAnimListener {

    final SwitchButton switchButton;

    SwitchButtonAnimHandler(SwitchButton switchButton) {
        this.switchButton = switchButton;
    }

    @Override
    public void onAnimationStart() {
        this.switchButton.animating = true;
    }

    @Override
    public boolean isThumbInside() {
        return this.switchButton.thumbRect.right < this.switchButton.boundsRect.right && this.switchButton.thumbRect.left > this.switchButton.boundsRect.left;
    }

    @Override
    public void onAnimationUpdate(int thumbOffset) {
        this.switchButton.moveThumb(thumbOffset);
        this.switchButton.postInvalidate();
    }

    @Override
    public void onAnimationEnd() {
        // The checked state is taken from where the thumb ended up, and only then is animating
        // cleared.
        this.switchButton.setCheckedInClass(this.switchButton.getStatusBasedOnPos());
        this.switchButton.animating = false;
    }
}
