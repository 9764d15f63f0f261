// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): the share service. postShare
// hands the stored text (and target link) to the platform's share sheet (ACTION_SEND chooser)
// instead of the Umeng servers; listeners get onStart, then onComplete with 200 when the sheet
// opened or 40000 when nothing can share.
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    public static final int SUCCESS = 200;
    public static final int ERROR = 40000;

    private final SocializeEntity entity;
    private String shareContent;
    private UMediaObject shareMedia;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        // Holds a single content object, so a later call replaces an earlier one whatever platform
        // it was built for. The Umeng service keeps the WeChat, moments, QQ and QZone contents
        // side by side and picks one by the share target.
        shareMedia = media;
    }

    /**
     * Here platform is only passed back to onComplete, and the same chooser opens for every
     * target. The share image is never read. The Umeng service posts to the named platform, with
     * the image.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        String text = shareContent;
        String title = null;
        if (shareMedia instanceof BaseShareContent) {
            BaseShareContent c = (BaseShareContent) shareMedia;
            if (!TextUtils.isEmpty(c.getShareContent())) {
                text = c.getShareContent();
            }
            if (!TextUtils.isEmpty(c.getTargetUrl())) {
                text = (text == null ? "" : text + " ") + c.getTargetUrl();
            }
            title = c.getTitle();
        }
        int code = ERROR;
        if (context != null && !TextUtils.isEmpty(text)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            if (title != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            Intent chooser = Intent.createChooser(send, title);
            if (!(context instanceof android.app.Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(chooser);
                entity.incrementShareCount();
                code = SUCCESS;
            } catch (ActivityNotFoundException e) {
                code = ERROR;
            }
        }
        if (listener != null) {
            listener.onComplete(platform, code, entity);
        }
    }
}
