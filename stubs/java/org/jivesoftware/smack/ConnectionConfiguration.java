/*
 * Stand-in for org.jivesoftware.smack.ConnectionConfiguration of the modified Smack 3.x fork the
 * app was written against (replaces the 3.2.1 class of the same name). Adds the constructor
 * (serviceName, Context) and public getters for the login info. Host, port, user name and password
 * that are not set explicitly are read, when asked for, from the app's own settings (AppSettings):
 * the configuration is built before the server address is known.
 */
package org.jivesoftware.smack;

import android.content.Context;

import javax.net.SocketFactory;

public class ConnectionConfiguration implements Cloneable {

    /** Resource this client binds. */
    public static final String DEFAULT_RESOURCE = "qx_Android";

    public enum SecurityMode {
        required, enabled, disabled
    }

    private String serviceName;
    private String host;
    private int port = -1;
    private Context context;

    private String username;
    private String password;
    private String resource;

    private boolean compressionEnabled = false;
    private boolean saslAuthenticationEnabled = true;
    private boolean debuggerEnabled = Connection.DEBUG_ENABLED;
    private boolean reconnectionAllowed = true;
    private boolean sendPresence = true;
    private boolean rosterLoadedAtLogin = true;
    private SecurityMode securityMode = SecurityMode.enabled;
    private SocketFactory socketFactory;

    public ConnectionConfiguration(String serviceName, Context context) {
        this.serviceName = serviceName;
        this.context = context;
    }

    public ConnectionConfiguration(String serviceName) {
        this.serviceName = serviceName;
    }

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public ConnectionConfiguration(String host, int port) {
        this(host, port, host);
    }

    public Context getContext() {
        return context;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** The explicit host, else the XMPP address of the app's server settings (null if unknown). */
    public String getHost() {
        if (host != null) {
            return host;
        }
        return AppSettings.xmppHost();
    }

    public int getPort() {
        if (port > 0) {
            return port;
        }
        return AppSettings.xmppPort();
    }

    public void setHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    public boolean isSASLAuthenticationEnabled() {
        return saslAuthenticationEnabled;
    }

    public void setSASLAuthenticationEnabled(boolean saslAuthenticationEnabled) {
        this.saslAuthenticationEnabled = saslAuthenticationEnabled;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    public void setDebuggerEnabled(boolean debuggerEnabled) {
        this.debuggerEnabled = debuggerEnabled;
    }

    public void setReconnectionAllowed(boolean reconnectionAllowed) {
        this.reconnectionAllowed = reconnectionAllowed;
    }

    public boolean isReconnectionAllowed() {
        return reconnectionAllowed;
    }

    public void setSocketFactory(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public SocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    public boolean isRosterLoadedAtLogin() {
        return rosterLoadedAtLogin;
    }

    public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
        this.rosterLoadedAtLogin = rosterLoadedAtLogin;
    }

    /** The user name given at login, else the account the app stored for login. */
    public String getUsername() {
        if (username != null) {
            return username;
        }
        return AppSettings.loginAccount(context);
    }

    /** The password given at login, else the one the app stored for login. */
    public String getPassword() {
        if (password != null) {
            return password;
        }
        return AppSettings.loginPassword(context);
    }

    public String getResource() {
        return resource != null ? resource : DEFAULT_RESOURCE;
    }

    public void setLoginInfo(String username, String password, String resource) {
        this.username = username;
        this.password = password;
        this.resource = resource;
    }
}
