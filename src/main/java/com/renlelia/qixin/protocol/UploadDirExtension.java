/*
 * Holds an upload directory string for a jeEvent extension in the utils namespace.
 * UploadDirExtensionProvider fills it.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class UploadDirExtension implements PacketExtension
{
  private String uploadDir;

  public String toXML()
  {
    return "";
  }

  public void setUploadDir(String uploadDir)
  {
    this.uploadDir = uploadDir;
  }

  public String getUploadDir()
  {
    return this.uploadDir;
  }

  public String getElementName()
  {
    return "jeEvent";
  }

  public String getNamespace()
  {
    return "http://ejiahe.com/eim/utils";
  }
}
