// Stand-in for ShareSDK's OnekeyShare (a social-share SDK): hands the share to Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String platform;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    /**
     * The bitmap is ignored in this stub, unlike ShareSDK's OnekeyShare, which attaches the image
     * to the share.
     */
    public void setImageData(Bitmap bitmap) {
    }

    /**
     * Starts a chooser over ACTION_SEND text/plain: EXTRA_SUBJECT = title, EXTRA_TEXT = text + " " +
     * url; the chooser's title is the platform name.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (url != null) {
            if (body.length() > 0) {
                body.append(' ');
            }
            body.append(url);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The platform only titles Android's chooser here, whereas ShareSDK shares straight to the
        // set platform.
        Intent chooser = Intent.createChooser(send, platform);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
