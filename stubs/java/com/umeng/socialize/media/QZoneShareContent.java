// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): share content for QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
