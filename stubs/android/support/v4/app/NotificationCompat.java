// Stand-in for the Android support library's NotificationCompat, which the registries here do not
// serve: a thin builder that hands every call on to the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat
{
    public static class Builder
    {
        private final Notification.Builder b;

        public Builder(Context context) { b = new Notification.Builder(context); }

        /**
         * Passes channelId straight to the framework constructor, which exists only from API 26.
         * The support library's Builder accepts a channel id on any API level.
         */
        public Builder(Context context, String channelId) { b = new Notification.Builder(context, channelId); }

        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        public Builder setSound(Uri sound) { b.setSound(sound); return this; }
        public Builder setContentInfo(CharSequence info) { b.setContentInfo(info); return this; }
        public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
        public Builder setColor(int argb) { b.setColor(argb); return this; }
        public Builder setLights(int argb, int onMs, int offMs) { b.setLights(argb, onMs, offMs); return this; }
        public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
        public Builder setStyle(BigPictureStyle style) { b.setStyle(style.style); return this; }

        public Notification build() { return b.build(); }
    }

    // Wraps the framework's big-picture style.
    public static class BigPictureStyle
    {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle() { }

        public BigPictureStyle bigPicture(Bitmap picture) { style.bigPicture(picture); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { style.setSummaryText(text); return this; }
    }
}
