package com.quaderia.sdk.internal.events;

/**
 * Value holders. The empty classes carry no data, so only their type tells them apart.
 */
public final class Lordeza_2 {
    public static final class Tergeo {
        private com.quaderia.sdk.internal.analytics.batch.Lordeza_2 source;

        public Tergeo(com.quaderia.sdk.internal.analytics.batch.Lordeza_2 source) {
            this.source = source;
        }
    }

    /**
     * Orchideous and Flipendo hold the same field type and differ only by class.
     */
    public static final class Orchideous {
        public com.quaderia.sdk.internal.analytics.Tergeo Lordeza;

        public Orchideous(com.quaderia.sdk.internal.analytics.Tergeo value) {
            this.Lordeza = value;
        }
    }

    public static final class Lordeza_3 {
    }

    public static final class Levicorpus {
    }

    public static final class Flipendo {
        public com.quaderia.sdk.internal.analytics.Tergeo Lordeza;

        public Flipendo(com.quaderia.sdk.internal.analytics.Tergeo value) {
            this.Lordeza = value;
        }
    }
}
