package com.renlelia.qixin;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Host duty (not app code): the device would trust the company server's certificate; here the
 * host makes the JVM's default TLS trust the stand-in server's self-signed one (made by the
 * server on its first start in target/standin), since the app's RPC client uses the default.
 */
public final class HostTrust {

    private static boolean done;

    private HostTrust() {
    }

    public static synchronized void trustStandIn() throws Exception {
        if (done) {
            return;
        }
        KeyStore server = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File("target/standin/standin-server.p12"));
        try {
            server.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        Certificate cert = server.getCertificate("standin");
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        done = true;
    }
}
