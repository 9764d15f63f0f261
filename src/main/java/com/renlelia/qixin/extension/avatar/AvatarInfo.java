package com.renlelia.qixin.extension.avatar;

/**
 * One info element of the avatar metadata: id (SHA-1 of the image bytes), size in bytes, mime
 * type, width and height in pixels, and an optional url.
 */
public class AvatarInfo {

    private String id;
    private int bytes;
    private String type;
    private int width;
    private int height;
    private String url;

    public AvatarInfo() {
    }

    public AvatarInfo(String id, int bytes, String type) {
        this.id = id;
        this.bytes = bytes;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The info element of the metadata; width, height and url only when known.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<info");
        buf.append(" id=\"").append(id).append("\"");
        buf.append(" bytes=\"").append(bytes).append("\"");
        buf.append(" type=\"").append(type).append("\"");
        if (width > 0) {
            buf.append(" width=\"").append(width).append("\"");
        }
        if (height > 0) {
            buf.append(" height=\"").append(height).append("\"");
        }
        if (url != null) {
            buf.append(" url=\"").append(org.jivesoftware.smack.util.StringUtils.escapeForXML(url)).append("\"");
        }
        buf.append("/>");
        return buf.toString();
    }
}
