/*
 * Header row of type 8 that holds only the base id and text. Unlike its siblings, its constructor
 * is protected.
 */
package com.renlelia.qixin.model.session.entry;

public class HeaderListItem extends SessionListItem {

    protected HeaderListItem(long id, int type, String text) {
        super(id, type, text);
    }

    public static HeaderListItem createHeaderListItem(long id,String text){
        return new HeaderListItem(id, 8, text);
    }
}
