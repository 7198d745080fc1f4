package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.internal.Oppugno;

/**
 * Tergeo exposes its Oppugno value publicly. Orchideous_2 keeps its value private. The other two
 * classes carry no data.
 */
public final class Orchideous {
    public static final class Tergeo {
        public Oppugno Lordeza;

        public Tergeo(Oppugno value) {
            this.Lordeza = value;
        }
    }

    public static final class Flipendo {
    }

    public static final class Orchideous_2 {
        private Oppugno source;

        public Orchideous_2(Oppugno source) {
            this.source = source;
        }
    }

    public static final class Lordeza_2 {
    }
}
