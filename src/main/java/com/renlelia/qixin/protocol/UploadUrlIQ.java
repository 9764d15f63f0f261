/*
 * Requests an upload URL for one file. For any type other than RESULT, the child XML is a
 * queryUploadURL element holding a file element with the escaped name and the size.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UploadUrlIQ extends IQ
{
  private String fileName;
  
  private long fileSize;
  
  private String path;

private String jid;

/**
 * 1 selects the offline type and 2 selects the temp type in the queryUploadURL tag.
 */
private int uploadType;

  public void setJid(String jid)
  {
    this.jid = jid;
  }
  
  public void setFileName(String fileName)
  {
	this.fileName = fileName;
  }
  
  public void setFileSize(long fileSize)
  {
	this.fileSize = fileSize;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getChildElementXML()
  {
    StringBuilder builder = new StringBuilder();
    if (!getType().equals(IQ.Type.RESULT))
    {
      builder.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">");
      if (this.uploadType == 1 ) {
    	  builder.append("<queryUploadURL type=\"offline\" >");
      }else if(this.uploadType == 2){
    	  builder.append("<queryUploadURL type=\"temp\">");
      }
      // The file name goes through StringUtils.escapeForXML so quotes and angle brackets cannot
      // break the attribute. The size is written as a plain decimal, for example 2048 becomes
      // "2048".
      builder.append("<file name=\"" + StringUtils.escapeForXML(this.fileName) + "\" size=\"" + String.valueOf(this.fileSize) + "\" />");
      builder.append("</queryUploadURL>");
      builder.append("</jeExtension>");
    }
    return builder.toString();
  }
}
