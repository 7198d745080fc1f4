package com.quaderia.sdk.internal.Orchideous;

/**
 * Value holders. The empty classes carry no data, so only their type tells them apart.
 */
public final class Lordeza_2 {
    public static final class Tergeo {
        private com.quaderia.sdk.internal.Lordeza.Lordeza.Lordeza_2 source;

        public Tergeo(com.quaderia.sdk.internal.Lordeza.Lordeza.Lordeza_2 source) {
            this.source = source;
        }
    }

    /**
     * Orchideous and Flipendo hold the same field type and differ only by class.
     */
    public static final class Orchideous {
        public com.quaderia.sdk.internal.Lordeza.Tergeo Lordeza;

        public Orchideous(com.quaderia.sdk.internal.Lordeza.Tergeo value) {
            this.Lordeza = value;
        }
    }

    public static final class Lordeza_3 {
    }

    public static final class Levicorpus {
    }

    public static final class Flipendo {
        public com.quaderia.sdk.internal.Lordeza.Tergeo Lordeza;

        public Flipendo(com.quaderia.sdk.internal.Lordeza.Tergeo value) {
            this.Lordeza = value;
        }
    }
}
