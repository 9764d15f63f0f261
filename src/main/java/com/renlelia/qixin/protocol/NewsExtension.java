/*
 * Holds the articles of a news-type rich message and writes them as one item of type news inside
 * the je:x:richMsg x element. RichMessageProvider.parseNewsItem adds each parsed article through
 * addArticle, and toXML walks the list in insertion order.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class NewsExtension implements PacketExtension {

    private String name;

    /**
     * Package-visible; getArticles and addArticle both tolerate this field being null.
     */
    List<Article> articles = new ArrayList<Article>();

    public NewsExtension() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Article> getArticles() {
        // Returns the field's own list, so changes a caller makes to it change what toXML writes;
        // an empty immutable list stands in when the field is null.
        return articles == null ? Collections.<Article>emptyList() : articles;
    }

    public void addArticle(Article article) {
        // Recreates the list on demand so adding works even after the field was set to null.
        if (articles == null) {
            articles = new ArrayList<Article>();
        }
        articles.add(article);
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "je:x:richMsg";
    }

    @Override
    public String toXML() {

        String articleXml = "";

        // With no articles the result is the empty string rather than an empty x element.
        if (articles != null && !articles.isEmpty()) {

            StringBuilder buf = new StringBuilder();
            buf.append("<x xmlns=\"").append(getNamespace()).append("\">");
            buf.append("<item type=\"news\">");
            buf.append("<articles>");

            // Each article becomes an article element with four escaped text children; the
            // articleId the parser assigns is not written.
            for (Article article : articles) {
                buf.append("<article>");
                buf.append("<title>").append(StringUtils.escapeForXML(article.getTitle())).append("</title>");
                buf.append("<desc>").append(StringUtils.escapeForXML(article.getDesc())).append("</desc>");
                buf.append("<url>").append(StringUtils.escapeForXML(article.getUrl())).append("</url>");
                buf.append("<picUrl>").append(StringUtils.escapeForXML(article.getPicUrl())).append("</picUrl>");
                buf.append("</article>");
            }

            buf.append("</articles>");
            buf.append("</item>");
            buf.append("</x>");

            articleXml = buf.toString();
        }

        return articleXml;
    }
}
