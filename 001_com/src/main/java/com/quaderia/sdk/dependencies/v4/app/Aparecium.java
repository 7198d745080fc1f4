package com.quaderia.sdk.dependencies.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Notification building over the platform's Notification.Builder. Callers fill a builder's
 * public fields, then turn it into a Notification with Lordeza().Lordeza(builder).
 */
public final class Aparecium {

    private static final Incarcerous IMPL = new Incarcerous();

    private Aparecium() {
    }

    public static Incarcerous Lordeza() {
        return IMPL;
    }

    /**
     * Builds the platform notification from the builder's fields.
     */
    public static final class Incarcerous {

        Incarcerous() {
        }

        /**
         * Icon, ticker, defaults, time and flags come from the builder's template notification;
         * the flags are added to those the platform builder sets.
         */
        public Notification Lordeza(Flipendo builder) {
            Notification template = builder.Aparecium;
            Notification.Builder platform = new Notification.Builder(builder.context)
                    .setWhen(template.when)
                    .setSmallIcon(template.icon)
                    .setTicker(template.tickerText)
                    .setDefaults(template.defaults)
                    .setContentTitle(builder.Orchideous)
                    .setContentText(builder.Tergeo)
                    .setNumber(builder.Incendio)
                    .setLargeIcon(builder.Ennervate)
                    .setContentIntent(builder.Flipendo);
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
    public static final class Flipendo {
        final Context context;
        Prior_Incantato style;

        /**
         * Template carrying icon, ticker text, defaults and flags; its time is the builder's
         * creation time.
         */
        public Notification Aparecium = new Notification();
        /** Title. */
        public CharSequence Orchideous;
        /** Text. */
        public CharSequence Tergeo;
        /** Number shown with the notification. */
        public int Incendio;
        /** Large icon. */
        public Bitmap Ennervate;
        /** Sent when the notification is tapped. */
        public PendingIntent Flipendo;

        public Flipendo(Context context) {
            this.context = context;
        }

        /**
         * Sets the expanded style.
         */
        public Flipendo Lordeza(Prior_Incantato style) {
            this.style = style;
            return this;
        }
    }

    /**
     * Expanded layout of a notification.
     */
    public abstract static class Prior_Incantato {

        Prior_Incantato() {
        }

        abstract void applyTo(Notification.Builder builder);
    }

    /**
     * Expanded layout with a large picture.
     */
    public static final class Orchideous extends Prior_Incantato {
        /** The picture. */
        public Bitmap Lordeza;
        private CharSequence summaryText;

        public Orchideous() {
        }

        /**
         * Sets the line shown under the picture.
         */
        public Orchideous Lordeza(CharSequence summaryText) {
            this.summaryText = summaryText;
            return this;
        }

        @Override
        void applyTo(Notification.Builder builder) {
            new Notification.BigPictureStyle(builder)
                    .bigPicture(Lordeza)
                    .setSummaryText(summaryText);
        }
    }

    /**
     * Expanded layout with a long text. Creating it sets it as the builder's style.
     */
    public static final class Tergeo extends Prior_Incantato {
        /** The long text. */
        public CharSequence Lordeza;
        /** Title shown in place of the builder's title when expanded. */
        public CharSequence Levicorpus;

        public Tergeo(Flipendo builder) {
            builder.Lordeza(this);
        }

        @Override
        void applyTo(Notification.Builder builder) {
            new Notification.BigTextStyle(builder)
                    .bigText(Lordeza)
                    .setBigContentTitle(Levicorpus);
        }
    }
}
