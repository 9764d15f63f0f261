/*
 * Stand-in server (not part of the app): the web pages the app opens in its browser, under
 * /pages/: help, about, new features, the service agreement, a public account's news page
 * (cms.html?publicAccountId=...), the promotion pages, the change- and reset-password pages
 * (modifyPwd.html, resetPwd.html: a form sent back with the account, the old password when changing
 * and the new one sets the stored password) and the work app page (webapp.html), whose
 * script calls the app's JavaScript bridge (WebViewJavascriptBridge.callHandler: webLog,
 * setWebTitle, apiList) and shows what it answers. Each GET is counted, so a test can see which pages were fetched.
 */
package standin.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class WebPages {

    static final String PATH = "/pages/";
    private static final Map<StandInServer, WebPages> PARTS = new ConcurrentHashMap<StandInServer, WebPages>();

    final StandInServer server;
    /** GETs per page name */
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

    WebPages(StandInServer server) {
        this.server = server;
        PARTS.put(server, this);
    }

    /** The part running in that server. */
    public static WebPages of(StandInServer server) {
        return PARTS.get(server);
    }

    void register() {
        // the addresses of the pages, handed out as server properties (${base} is this server)
        putIfAbsent("client.aboutUs.url", "${base}" + PATH + "about.html");
        putIfAbsent("web.serviceLicense.url", "${base}" + PATH + "agreement.html");
        putIfAbsent("client.share.qrCode.url", "${base}" + PATH + "shareQrCode.png");
        server.web.page(PATH, new WebServer.Page() {
            public byte[] get(String path, String query) {
                String name = path.substring(PATH.length());
                byte[] body;
                if (name.equals("shareQrCode.png")) {
                    body = qrPng(server.baseUrl() + VersionPart.APK_PATH);
                } else {
                    String html = page(name, query == null ? "" : query);
                    body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
                }
                if (body == null) {
                    return null;
                }
                AtomicInteger n = hits.get(name);
                if (n == null) {
                    hits.put(name, n = new AtomicInteger());
                }
                n.incrementAndGet();
                return body;
            }
        });
    }

    void putIfAbsent(String key, String value) {
        if (!server.store.properties.containsKey(key)) {
            server.store.properties.put(key, value);
        }
    }

    String page(String name, String query) {
        if (name.equals("help.html")) {
            return html("使用帮助", "<p>登录、聊天、通讯录和应用的使用说明。</p>");
        } else if (name.equals("about.html")) {
            return html("关于我们", "<p>" + Xml.escape(server.store.seed.getJSONObject("corp").getString("corpName")) + "</p>");
        } else if (name.equals("newFeatures.html")) {
            return html("新功能", "<ul><li>公众号</li><li>工作应用</li></ul>");
        } else if (name.equals("agreement.html")) {
            return html("服务协议", "<p>服务条款。</p>");
        } else if (name.equals("cms.html")) {
            return html("公众号新闻", "<p>" + Xml.escape(query) + "</p>");
        } else if (name.equals("promotion.html")) {
            return html("合作推广", "<p>" + Xml.escape(query) + "</p>");
        } else if (name.equals("resetPwd.html") || name.equals("modifyPwd.html")) {
            // the form sends itself back (GET): account, the old password (change only) and the new one
            boolean reset = name.equals("resetPwd.html");
            Store.User u = server.store.user(CorpLookup.param(query, "account"));
            String pwd = CorpLookup.param(query, "password");
            if (u != null && pwd != null && !pwd.isEmpty() && (reset || u.password.equals(CorpLookup.param(query, "oldPassword")))) {
                u.password = pwd;
                u.raw.put("password", pwd);
                return html("密码", "<p>密码已修改</p>");
            }
            return html("密码", "<form><input name='account'/>" + (reset ? "" : "<input type='password' name='oldPassword'/>")
                    + "<input type='password' name='password'/><input type='submit'/></form>");
        } else if (name.equals("webapp.html")) {
            return html("办公审批", "<p id='out'></p><script>"
                    + "function show(t){document.getElementById('out').innerText=t;}"
                    + "function start(b){b.callHandler('webLog',{log:'webapp loaded'},show);"
                    + "b.callHandler('setWebTitle',{title:'办公审批'},show);"
                    + "b.callHandler('apiList',{},show);}"
                    + "if(window.WebViewJavascriptBridge){start(window.WebViewJavascriptBridge);}"
                    + "else{document.addEventListener('WebViewJavascriptBridgeReady',function(e){start(e.bridge);});}"
                    + "</script>");
        }
        return null;
    }

    /** A PNG of the QR code holding the text (the app's download address on the share page). */
    static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** How many times the page was fetched. */
    public int hits(String name) {
        AtomicInteger n = hits.get(name);
        return n == null ? 0 : n.get();
    }
}
