/*
 * Callbacks through which a contact-picking list reports checks, select-all and data changes, and
 * asks whether a position can be selected.
 */
package com.renlelia.qixin.ui.pickmember;

public interface PickSelectionListener {

    void onContactChecked(String userId, boolean isEdited);

    void onAllChecked(boolean isChecked);
    
    boolean isSelectable(int position);

    void refreshSelection();

    void onListUpdated(); 

    void onDataLoaded(); 
}
