/*
 * Holds one contact row's name, number, add button and registered icon so ContactListAdapter can
 * reuse inflated views; owner is only stored.
 */
package com.renlelia.qixin.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {
    final ContactListAdapter owner;
    
    public ContactViewHolder(ContactListAdapter owner){
        this.owner = owner;
    }
    public TextView nameView;
    public TextView numberView;
    public Button addButton;
    public ImageView registeredIcon;
}
