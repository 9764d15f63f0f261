/*
 * Holds a version-update event: version, download URL, update type, update target and a list of
 * item strings, under jeEvent in the version namespace. toXML returns null, so it writes nothing
 * into a stanza. toString lists every field.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Version更新信息传输扩展信息类
 */

public class VersionUpdateExtension implements PacketExtension
{
    private String version;
    private String downloadUrl;
    private String updateType;
    private String updateObject;
    /**
     * Starts as an empty list rather than null. addUpdateItem appends in call order, and
     * getUpdateItems returns the list itself.
     */
    private ArrayList<String> updateItems = new ArrayList<String> ( );

    public VersionUpdateExtension() {}

    public String getElementName()
    {
        return "jeEvent";
    }

    public String getNamespace()
    {
        return "http://ejiahe.com/eim/version";
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadurl)
    {
        this.downloadUrl = downloadurl;
    }

    public String getUpdateType()
    {
        return updateType;
    }

    public void setUpdateType(String updateType)
    {
        this.updateType = updateType;
    }

    public String getUpdateObject()
    {
        return updateObject;
    }

    public void setUpdateObject(String updateObject)
    {
        this.updateObject = updateObject;
    }

    public ArrayList<String> getUpdateItems()
    {
        return updateItems;
    }

    public void addUpdateItem(String item)
    {
        updateItems.add (item);
    }

    public String toXML()
    {
        return null;
    }

    public String toString()
    {
        // Example: version 3 with items a and b prints VersionUpdate{version='3', downloadUrl='…',
        // updateType='…', updateObject='…', updateItems=[a, b]}.
        return "VersionUpdate{" +
                "version='" + version + "'" +
                ", downloadUrl='" + downloadUrl + "'" +
                ", updateType='" + updateType + "'" +
                ", updateObject='" + updateObject + "'" +
                ", updateItems=" + updateItems +
                "}";
    }
}
