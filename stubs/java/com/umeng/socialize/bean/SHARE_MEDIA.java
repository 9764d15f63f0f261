// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
