package com.github.orangegangsters.lollipin.lib.enums;

/**
 * The keys of the PIN keyboard: the ten digits and clear (remove the last digit).
 */
public enum KeyboardButtonEnum {
    BUTTON_0(0), BUTTON_1(1), BUTTON_2(2), BUTTON_3(3), BUTTON_4(4),
    BUTTON_5(5), BUTTON_6(6), BUTTON_7(7), BUTTON_8(8), BUTTON_9(9),
    BUTTON_CLEAR(-1);

    private final int buttonValue;

    KeyboardButtonEnum(int value) {
        this.buttonValue = value;
    }

    public int getButtonValue() {
        return buttonValue;
    }

    public static KeyboardButtonEnum ofDigit(int digit) {
        for (KeyboardButtonEnum e : values()) {
            if (e.buttonValue == digit) {
                return e;
            }
        }
        return BUTTON_CLEAR;
    }
}
