// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): share content for WeChat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
