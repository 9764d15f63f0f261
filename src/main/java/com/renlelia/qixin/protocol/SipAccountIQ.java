package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * @ClassName: SipAccountIQ
 * @Description: 查询sip账号信息
 */
public class SipAccountIQ extends IQ {
    

    private String username;

    private String password;
    
    private String server;
    
    private String port;
    
    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param server the server to set
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     * @param port the port to set
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Sends an empty querysipaccount request; the username, password, server and port fields are
     * never written into it.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<querysipaccount xmlns=\"").append("http://ejiahe.com/eim/groupanduser").append("\" />");
        return buf.toString();
    }



    /**
     * 该方法不执行任何操作
     * @param type  Type
     */
    public void setType(String type) {
    }

}
