package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.internal.Session;

/**
 * SessionAvailableEvent exposes its Session value publicly. SdkInitializedEvent keeps its value private. The other two
 * classes carry no data.
 */
public final class SessionEvents {
    public static final class SessionAvailableEvent {
        public Session session;

        public SessionAvailableEvent(Session session) {
            this.session = session;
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
