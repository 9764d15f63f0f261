package com.renlelia.qixin.ui.widget.toolbar;

/**
 * Title placement read from the GzbExtToolBar styleable. The ints must match the attribute values.
 */
public enum GzbExtToolBar$TitleAlign {
    
    LEFT(0, "left"),
    CENTER(1, "center");
    
    private int value;
    
    @SuppressWarnings("unused")
    private String label;
    
    private GzbExtToolBar$TitleAlign(int value, String label) {
        this.value = value;
        this.label = label;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Linear scan over the constants. Any unmatched value, e.g. 5, yields LEFT rather than
     * failing.
     */
    public static GzbExtToolBar$TitleAlign fromValue(int value) {
        GzbExtToolBar$TitleAlign[] values = GzbExtToolBar$TitleAlign.values();
        for (GzbExtToolBar$TitleAlign item : values) {
            if (value == item.getValue()) {
                return item;
            }
        }
        return GzbExtToolBar$TitleAlign.LEFT;
    }
    
}
