/*
 * Checks whether a server accepts TCP connections and reports the outcome as one line of text. The
 * caller passes one String array holding server, port and label. doInBackground resolves the host
 * and connects off the UI thread. onPostExecute then appends the line to the activity's
 * resultView, so repeated runs build up a log.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 用于测试是否和服务器连接的异步任务
 *
 */
class ConnectionTestTask extends AsyncTask<String[], Void, String> {

    final DiagnosticsActivity activity;

    ConnectionTestTask(DiagnosticsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[]... params) {
        return testConnection(params);

    }

    @Override
    protected void onPostExecute(String result) {
        appendResult(result);
    }


    protected String testConnection(String[]... params) {
        String result;
        // params[0] must hold at least three entries: a host name or address, a decimal port, and
        // a label that prefixes every result line.
        String server = params[0][0];
        // Parsing happens outside the try, so a non-numeric port throws instead of producing a
        // failure line.
        int port = Integer.parseInt(params[0][1]);
        String outputText = params[0][2];

        // A null or empty host skips the network entirely and yields the label followed by "ip is
        // null".
        if (server == null || (server != null && server.equals(""))) {
            result = (outputText + " ip is null \n");
        } else {
            try {
                InetAddress serverAddr = InetAddress.getByName(server);
                SocketAddress socketAddr = new InetSocketAddress(serverAddr, port);
                Socket testSock = new Socket();

                long b = System.currentTimeMillis();
                // Waits at most 10000 ms. Only the connect call is timed, so a connect that starts
                // at 1000 and ends at 1042 reports "Success Time:42ms".
                testSock.connect(socketAddr, 10000);
                long e = System.currentTimeMillis();

                testSock.close();

                result = (outputText + "connect:" + serverAddr.getHostAddress() + "  Success Time:" + String.valueOf(e - b) + "ms\n");
            } catch (Exception e) {
                // Any failure, such as an unresolvable host or the timeout, becomes a single line
                // that names the 10000 ms limit and the exception message.
                result = (outputText + "fail, timeout: " + String.valueOf(10000) + "ms reason:" + e.getMessage() + "\n");
            }
        }
        return result;
    }

    protected void appendResult(String result) {
        super.onPostExecute(result);
        // Appends to the existing text instead of replacing it, so earlier results stay visible.
        String results = activity.resultView.getText().toString();
        results += result;
        activity.resultView.setText(results);
    }
}
