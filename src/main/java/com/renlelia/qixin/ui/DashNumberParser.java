/*
 * Splits a dash-formatted number for the in-call screen into a prefix joined from the earlier
 * parts and the text after the last dash, setting rawNumber and hasSeparator.
 */
package com.renlelia.qixin.ui;

class DashNumberParser {
    public String rawNumber;
    public String prefix;
    public String suffix;
    public boolean hasSeparator;
    final InCallActivity activity;

    DashNumberParser(InCallActivity activity) {
        this.activity = activity;
        prefix = "";
        suffix = "";
    }

    public boolean parse(String number) {
        boolean tag;

        // the last dash-separated part is the suffix, the non-empty parts before it are appended to the prefix
        if (number.contains("-")) {
            tag = true;
            rawNumber = number;
            // For "010-8888-1234" the parts are "010", "8888" and "1234", giving suffix "1234" and
            // prefix "0108888"; an empty part from a leading dash is skipped.
            String[] part = number.split("-");
            suffix = part[part.length - 1];
            for (int i = 0; i < part.length - 1; i++) {
                if (part[i] != null && !part[i].equals("")) {
                    prefix = prefix + part[i];
                }
            }
            hasSeparator = true;
        } else {
            // Without a dash, rawNumber, prefix and suffix keep whatever values they had before.
            tag = false;
            hasSeparator = false;
        }
        return tag;
    }
}
