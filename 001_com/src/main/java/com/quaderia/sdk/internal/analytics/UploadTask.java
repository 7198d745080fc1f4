package com.quaderia.sdk.internal.analytics;

import com.quaderia.sdk.internal.analytics.events.Orchideous;
import com.quaderia.sdk.internal.analytics.events.Tergeo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Drains the permanent queue, groups the drained events into sessions, and adds them as one batch
 * to batchQueue.
 */
public final class UploadTask implements com.quaderia.sdk.internal.analytics.events.Flipendo.Lordeza_2, Runnable {

    private com.quaderia.sdk.internal.analytics.events.Levicorpus queue;
    private com.quaderia.sdk.internal.analytics.batch.Tergeo batchQueue;
    private ArrayList sentEvents = new ArrayList();
    private String apiKey;
    private String platform;
    private String version;
    private String secret;


	public UploadTask(com.quaderia.sdk.internal.analytics.events.Levicorpus permanentQueue, com.quaderia.sdk.internal.analytics.batch.Tergeo batchQueue, String apiKey, String secret, String version, String platform) {
		this.queue = permanentQueue;
		this.batchQueue = batchQueue;
		this.apiKey = apiKey;
		this.secret = secret;
		this.version = version;
		this.platform = platform;
	}

	@Override
	public final void run() {
        com.quaderia.sdk.internal.log.Logger.debug("Analytics service started");
		boolean repeat = true;
		// The loop ends only when the head is null, so each handled event must leave the queue
		// through Lordeza(Orchideous).
		while (repeat) {
			try {
				com.quaderia.sdk.internal.analytics.events.Flipendo event = queue.queue == null ? null
						: (com.quaderia.sdk.internal.analytics.events.Flipendo) queue.queue.Flipendo();
				if (event != null) {
                    com.quaderia.sdk.internal.log.Logger.debug("Found task, executing...");
					Lordeza(event.Lordeza);
				} else {
					repeat = false;
				}
			} catch (Exception e) {
                // On any failure every remaining entry is removed and the loop ends. Events
                // gathered so far are still batched below.
                com.quaderia.sdk.internal.log.Logger.debug("Corrupted queue file, deleting it...", e);
				if (queue.queue != null) {
					// Counted, not peeked: peeking reads the unreadable entry again.
					while (queue.queue.Lordeza() > 0) {
						queue.queue.Tergeo();
					}
				}
				repeat = false;
			}
		}
        com.quaderia.sdk.internal.log.Logger.debug(sentEvents.size() + " events to send.");
		List sessions = createSessions(sentEvents);
        com.quaderia.sdk.internal.log.Logger.debug("Ready to upload " + sessions.size() + " sessions.");
		if (sessions.size() > 0) {
            com.quaderia.sdk.internal.analytics.batch.Lordeza_2 message = new com.quaderia.sdk.internal.analytics.batch.Lordeza_2();
            message.Lordeza_5 = apiKey;
            message.Orchideous = secret;
            message.Flipendo = platform;
            message.Tergeo = version;
            message.Levicorpus = sessions;
            com.quaderia.sdk.internal.log.Logger.debug(message.Lordeza().toString());
            com.quaderia.sdk.internal.analytics.batch.Orchideous batch = new com.quaderia.sdk.internal.analytics.batch.Orchideous(message);
			if (batchQueue.queue != null) {
                com.quaderia.sdk.internal.log.Logger.debug("Added batch of events.");
				batchQueue.queue.Lordeza(batch);
			}
		}
		// Runs even when no sessions were built.
		batchQueue.Lordeza();

	}

		@Override
		public final void Lordeza(Orchideous obj) {
        // A null event is not recorded, but the queue head is still removed so the loop advances.
        if (obj != null) {
            sentEvents.add(obj);
            com.quaderia.sdk.internal.log.Logger.debug("Execute of event[" + obj.Tergeo + "] successful, adding to queue...");
        }
        if (queue.queue != null) {
            queue.queue.Tergeo();
        }
    }

    /**
     * Starts a new session whenever the key differs, ignoring case, from the previous event's key.
     * For example, keys A, a, B give two sessions. A null key never splits and resets the
     * comparison, so A, null, B give one session. Empty input gives an empty list.
     */
    private static List createSessions(List obj) {
        com.quaderia.sdk.internal.log.Logger.debug("Create sessions...");

        List eventBatch = new ArrayList<Orchideous>();
        List sessions = new ArrayList<Tergeo>();
        String apiKey = null;


        Iterator eventIt = obj.iterator();
        Orchideous event;

        while (eventIt.hasNext()) {
            event = (Orchideous) eventIt.next();


            String eventApiKey = event.Lordeza_5;


            // A change of session key closes the current session.
            if (apiKey != null && eventApiKey != null && !eventApiKey.equalsIgnoreCase(apiKey)) {

                // createSessionEvent clears eventBatch, so the next session starts empty.
                Tergeo session = createSessionEvent(eventBatch);

                sessions.add(session);
            }
            apiKey = eventApiKey;

            eventBatch.add(event);

        }

        if (eventBatch.size() > 0) {
            sessions.add(createSessionEvent(eventBatch));
        }

        return sessions;
    }

    /**
     * obj must be non-empty because of get(0), and every event name must be non-null. The list is
     * cleared before returning.
     */
    private static Tergeo createSessionEvent(List obj) {

        com.quaderia.sdk.internal.log.Logger.debug("Create session event...");
        boolean sessionHasStart = false;
        Orchideous sessionEnd = null;
        Tergeo sessionEvent = new Tergeo();
        List eventBatch = new ArrayList<Orchideous>();
        Iterator eventIt = obj.iterator();

        sessionEvent.Lordeza_5 = ((Orchideous) obj.get(0)).Lordeza_5;

        // Each session is framed by exactly one start and one end event.
        while (eventIt.hasNext()) {
            Orchideous event = (Orchideous) eventIt.next();

            // Only the first start is kept and later starts are dropped. For ends, the last one
            // wins and it is moved to the end of the batch.
            if (event.Tergeo.equalsIgnoreCase("__/session/start") && !sessionHasStart) {
                sessionEvent.Orchideous = event.Orchideous;
                eventBatch.add(event);
                sessionHasStart = true;
            } else if (event.Tergeo.equalsIgnoreCase("__/session/end")) {
                sessionEnd = event;
            } else if(!event.Tergeo.equalsIgnoreCase("__/session/start") && !event.Tergeo.equalsIgnoreCase("__/session/end")){
                eventBatch.add(event);
            }
        }

        // A made-up start takes the first event's Orchideous value, has empty args, and goes at
        // index 0. A real start stays where it was found.
        if (!sessionHasStart) {
            Orchideous firstEvent = (Orchideous) obj.get(0);
            Orchideous sessionStart = new Orchideous(firstEvent.Orchideous, "__/session/start", new HashMap());
            eventBatch.add(0, sessionStart);
        }

        if (sessionEnd != null) {
            // sessionEvent.Tergeo and sessionEvent.Orchideous are set only from real end and start
            // events, never from made-up ones.
            sessionEvent.Tergeo = sessionEnd.Orchideous;
            eventBatch.add(sessionEnd);
        } else {
            Orchideous lastEvent = (Orchideous) obj.get(obj.size() - 1);
            Orchideous sessionEnd2 = new Orchideous(lastEvent.Orchideous, "__/session/end", new HashMap());
            eventBatch.add(sessionEnd2);
        }

        sessionEvent.Flipendo = eventBatch;
        obj.clear();
        return sessionEvent;
    }


}
