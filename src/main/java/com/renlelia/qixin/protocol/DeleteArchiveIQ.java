/*
 * Builds a request that deletes archived conversations, writing one archive element per queued
 * ArchiveMessage in the order they were added. Callers queue entries through addArchiveMessage or
 * addArchiveMessages before serialization, and a result-type IQ serializes with an empty child
 * payload.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ArchiveMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * <jeExtension xmlns="http://ejiahe.com/eim/jemessage">
 *     <delArchive>
 *          <archive id="ARCHIVE_ID" type="topChat" with="user@host.example" />
 *          <archive id="ARCHIVE_ID" type="topChat" delLocalFile="true" with="user@host.example" />
 *     </delArchive>
 * </jeExtension>
 */
public class DeleteArchiveIQ extends IQ {
    /**
     * Created eagerly, so serializing with nothing added still writes an empty delArchive element.
     */
    private List<ArchiveMessage> archiveMessages = new ArrayList<>();

    public void addArchiveMessage(ArchiveMessage archiveMessage) {
        if(archiveMessages == null) {
            archiveMessages = new ArrayList<>();
        }
        archiveMessages.add(archiveMessage);
    }

    public void addArchiveMessages(List<ArchiveMessage> archiveMessages) {
        if(this.archiveMessages == null) {
            this.archiveMessages = new ArrayList<>();
        }
        // Appends the given entries in their own order after any already queued.
        this.archiveMessages.addAll(archiveMessages);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder builder = new StringBuilder();
        // A result-type IQ carries no payload, so the empty string is returned before any element
        // is opened.
        if(getType().equals(Type.RESULT)) {
            return builder.toString();
        }
        builder.append("<jeExtension xmlns=\"http://ejiahe.com/eim/jemessage\">");
        builder.append("<delArchive>");

        // <archive id="ARCHIVE_ID" type="topChat" with="user@host.example" />
        for(ArchiveMessage message : archiveMessages) {
            // Type message writes no delLocalFile attribute; every other type, such as topChat in
            // the header example, adds it from isDelLocalFile. For example id a1, type topChat and
            // a true flag give <archive id="a1" type="topChat" delLocalFile="true" with="..." />.
            if(message.getType().equals("message")) {
                builder.append("<archive id=\"" + message.getId()
                        + "\" type=\"" + message.getType()
                        + "\" with=\"" + message.getWith() + "\" />");
            } else {
                // <archive id="ARCHIVE_ID" type="topChat" delLocalFile="true" with="user@host.example" />
                builder.append("<archive id=\"" + message.getId()
                        + "\" type=\"" + message.getType()
                        + "\" delLocalFile=\"" + message.isDelLocalFile()
                        + "\" with=\"" + message.getWith() + "\" />");
            }
        }
        // Closes the two elements opened before the loop.
        builder.append("</delArchive></jeExtension>");
        return builder.toString();
    }
}
