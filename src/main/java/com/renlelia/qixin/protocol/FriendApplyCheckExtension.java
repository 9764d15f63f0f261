/*
 * Collects friend applications and serializes them as a checkFriendApply element inside a jeEvent
 * in the je:eim:friend namespace. Each collected item becomes one friendApply entry with from and
 * to attributes.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.FriendApply;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class FriendApplyCheckExtension implements PacketExtension{

    /**
     * Stays null until the first add creates it.
     */
    private List<FriendApply> friendApplies;
    
    /**
     * Appends every element of the given list in order. A null argument throws from addAll.
     */
    public void addFriendApplies(List<FriendApply> friendApplies){
        if(this.friendApplies == null){
            this.friendApplies = new ArrayList<FriendApply>();
        }
        this.friendApplies.addAll(friendApplies);
    }
    
    public void addFriendApply(FriendApply friendApply){
        if(this.friendApplies == null){
            this.friendApplies = new ArrayList<FriendApply>();
        }
        this.friendApplies.add(friendApply);
    }
    
    @Override
    public String toXML() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<jeEvent xmlns=\"je:eim:friend\">");
        
        buffer.append("<checkFriendApply>");
        // With nothing added, the loop runs over an empty list and gives an empty checkFriendApply
        // element. The from and to values are inserted unescaped.
        for(FriendApply friendApply : friendApplies == null ? new ArrayList<FriendApply>() : friendApplies){
            buffer.append("<friendApply from=\"" + friendApply.getFrom() + "\" "
                                         + " to=\"" + friendApply.getTo() + "\" />");            
        }
        buffer.append("</checkFriendApply>");        
        buffer.append("</jeEvent>");
        return buffer.toString();
    }

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "je:eim:friend";
    }
    
    
    

}
