package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.internal.Session;

/**
 * Tergeo exposes its Oppugno value publicly. Orchideous_2 keeps its value private. The other two
 * classes carry no data.
 */
public final class SessionEvents {
    public static final class SessionAvailableEvent {
        public Session session;

        public SessionAvailableEvent(Session value) {
            this.session = value;
        }
    }

    public static final class SessionUnavailableEvent {
    }

    public static final class SdkInitializedEvent {
        private Session source;

        public SdkInitializedEvent(Session source) {
            this.source = source;
        }
    }

    public static final class SdkInitializationFailedEvent {
    }
}
