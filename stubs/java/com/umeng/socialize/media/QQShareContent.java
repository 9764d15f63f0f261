// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
