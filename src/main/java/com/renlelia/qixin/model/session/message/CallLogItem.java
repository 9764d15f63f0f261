package com.renlelia.qixin.model.session.message;

/**
 * Base row of the call-log and conference lists. text holds the jid (call logs) or the
 * conference id, name the display name, subtitle the time text used for sorting and display.
 */
public class CallLogItem {
    private long id;
    private String text;
    private int type;
    private String name;
    private String subtitle;

    public CallLogItem(long id, String text, int type, String name, String subtitle) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.name = name;
        this.subtitle = subtitle;
    }

    public long getId() {
        return id;
    }

    /** View type of the row: 1 single, 2 header, 4 group. */
    public int getItemType() {
        return type;
    }

    public String getJid() {
        return text;
    }

    public String getConfId() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getCallCountAndDate() {
        return subtitle;
    }

    public String getTime() {
        return subtitle;
    }

    public String getKey() {
        return subtitle;
    }
}
