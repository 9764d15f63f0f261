// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): the share session passed to listeners (descriptor and share count).
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;
    private int shareCount;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void incrementShareCount() {
        shareCount++;
    }
}
