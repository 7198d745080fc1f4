package com.quaderia.sdk.dependencies.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Notification building over the platform's Notification.Builder. Callers fill a builder's
 * public fields, then turn it into a Notification with getImpl().build(builder).
 */
public final class NotificationCompat {

    private static final NotificationCompatImpl IMPL = new NotificationCompatImpl();

    private NotificationCompat() {
    }

    public static NotificationCompatImpl getImpl() {
        return IMPL;
    }

    /**
     * Builds the platform notification from the builder's fields.
     */
    public static final class NotificationCompatImpl {

        NotificationCompatImpl() {
        }

        /**
         * Icon, ticker, defaults, time and flags come from the builder's template notification;
         * the flags are added to those the platform builder sets.
         */
        public Notification build(Builder builder) {
            Notification template = builder.notification;
            Notification.Builder platform = new Notification.Builder(builder.context)
                    .setWhen(template.when)
                    .setSmallIcon(template.icon)
                    .setTicker(template.tickerText)
                    .setDefaults(template.defaults)
                    .setContentTitle(builder.contentTitle)
                    .setContentText(builder.contentText)
                    .setNumber(builder.number)
                    .setLargeIcon(builder.largeIcon)
                    .setContentIntent(builder.contentIntent);
            if (builder.style != null) {
                builder.style.applyTo(platform);
            }
            Notification notification = platform.build();
            notification.flags |= template.flags;
            return notification;
        }
    }

    /**
     * The fields of a notification to be built.
     */
    public static final class Builder {
        final Context context;
        Style style;

        /**
         * Template carrying icon, ticker text, defaults and flags; its time is the builder's
         * creation time.
         */
        public Notification notification = new Notification();
        /** Title. */
        public CharSequence contentTitle;
        /** Text. */
        public CharSequence contentText;
        /** Number shown with the notification. */
        public int number;
        /** Large icon. */
        public Bitmap largeIcon;
        /** Sent when the notification is tapped. */
        public PendingIntent contentIntent;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the expanded style.
         */
        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }
    }

    /**
     * Expanded layout of a notification.
     */
    public abstract static class Style {

        Style() {
        }

        abstract void applyTo(Notification.Builder builder);
    }

    /**
     * Expanded layout with a large picture.
     */
    public static final class BigPictureStyle extends Style {
        /** The picture. */
        public Bitmap bigPicture;
        private CharSequence summaryText;

        public BigPictureStyle() {
        }

        /**
         * Sets the line shown under the picture.
         */
        public BigPictureStyle setSummaryText(CharSequence summaryText) {
            this.summaryText = summaryText;
            return this;
        }

        @Override
        void applyTo(Notification.Builder builder) {
            new Notification.BigPictureStyle(builder)
                    .bigPicture(bigPicture)
                    .setSummaryText(summaryText);
        }
    }

    /**
     * Expanded layout with a long text. Creating it sets it as the builder's style.
     */
    public static final class BigTextStyle extends Style {
        /** The long text. */
        public CharSequence bigText;
        /** Title shown in place of the builder's title when expanded. */
        public CharSequence bigContentTitle;

        public BigTextStyle(Builder builder) {
            builder.setStyle(this);
        }

        @Override
        void applyTo(Notification.Builder builder) {
            new Notification.BigTextStyle(builder)
                    .bigText(bigText)
                    .setBigContentTitle(bigContentTitle);
        }
    }
}
