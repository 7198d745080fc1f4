package com.quaderia.sdk.internal.analytics;

import com.quaderia.sdk.internal.analytics.batch.BatchEntry;
import com.quaderia.sdk.internal.analytics.batch.BatchQueue;
import com.quaderia.sdk.internal.analytics.batch.EventBatch;
import com.quaderia.sdk.internal.analytics.events.Event;
import com.quaderia.sdk.internal.analytics.events.EventEntry;
import com.quaderia.sdk.internal.analytics.events.EventQueue;
import com.quaderia.sdk.internal.analytics.events.Session;
import com.quaderia.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Drains the permanent queue, groups the drained events into sessions, and adds them as one batch
 * to batchQueue.
 */
public final class UploadTask implements EventEntry.Callback, Runnable {

    private EventQueue queue;
    private BatchQueue batchQueue;
    private ArrayList sentEvents = new ArrayList();
    private String idid;
    private String platform;
    private String version;
    private String appHandle;


	public UploadTask(EventQueue eventQueue, BatchQueue batchQueue, String idid, String appHandle, String version, String platform) {
		this.queue = eventQueue;
		this.batchQueue = batchQueue;
		this.idid = idid;
		this.appHandle = appHandle;
		this.version = version;
		this.platform = platform;
	}

	@Override
	public final void run() {
        Logger.debug("Analytics service started");
		boolean repeat = true;
		// The loop ends only when the head is null, so each handled event must leave the queue
		// through onEvent(Event).
		while (repeat) {
			try {
				EventEntry entry = queue.queue == null ? null
						: (EventEntry) queue.queue.peek();
				if (entry != null) {
                    Logger.debug("Found task, executing...");
					onEvent(entry.event);
				} else {
					repeat = false;
				}
			} catch (Exception e) {
                // On any failure every remaining entry is removed and the loop ends. Events
                // gathered so far are still batched below.
                Logger.debug("Corrupted queue file, deleting it...", e);
				if (queue.queue != null) {
					// Counted, not peeked: peeking reads the unreadable entry again.
					while (queue.queue.size() > 0) {
						queue.queue.remove();
					}
				}
				repeat = false;
			}
		}
        Logger.debug(sentEvents.size() + " events to send.");
		List sessions = createSessions(sentEvents);
        Logger.debug("Ready to upload " + sessions.size() + " sessions.");
		if (sessions.size() > 0) {
            EventBatch message = new EventBatch();
            message.idid = idid;
            message.appHandle = appHandle;
            message.platform = platform;
            message.buildNumber = version;
            message.sessions = sessions;
            Logger.debug(message.toJson().toString());
            BatchEntry batch = new BatchEntry(message);
			if (batchQueue.queue != null) {
                Logger.debug("Added batch of events.");
				batchQueue.queue.add(batch);
			}
		}
		// Runs even when no sessions were built.
		batchQueue.uploadNext();

	}

		@Override
		public final void onEvent(Event event) {
        // A null event is not recorded, but the queue head is still removed so the loop advances.
        if (event != null) {
            sentEvents.add(event);
            Logger.debug("Execute of event[" + event.name + "] successful, adding to queue...");
        }
        if (queue.queue != null) {
            queue.queue.remove();
        }
    }

    /**
     * Starts a new session whenever the key differs, ignoring case, from the previous event's key.
     * For example, keys A, a, B give two sessions. A null key never splits and resets the
     * comparison, so A, null, B give one session. Empty input gives an empty list.
     */
    private static List createSessions(List events) {
        Logger.debug("Create sessions...");

        List eventBatch = new ArrayList<Event>();
        List sessions = new ArrayList<Session>();
        String sessionId = null;


        Iterator eventIt = events.iterator();
        Event event;

        while (eventIt.hasNext()) {
            event = (Event) eventIt.next();


            String eventSessionId = event.sessionId;


            // A change of session key closes the current session.
            if (sessionId != null && eventSessionId != null && !eventSessionId.equalsIgnoreCase(sessionId)) {

                // createSession clears eventBatch, so the next session starts empty.
                Session session = createSession(eventBatch);

                sessions.add(session);
            }
            sessionId = eventSessionId;

            eventBatch.add(event);

        }

        if (eventBatch.size() > 0) {
            sessions.add(createSession(eventBatch));
        }

        return sessions;
    }

    /**
     * events must be non-empty because of get(0), and every event name must be non-null. The list is
     * cleared before returning.
     */
    private static Session createSession(List events) {

        Logger.debug("Create session event...");
        boolean sessionHasStart = false;
        Event sessionEnd = null;
        Session session = new Session();
        List eventBatch = new ArrayList<Event>();
        Iterator eventIt = events.iterator();

        session.sessionId = ((Event) events.get(0)).sessionId;

        // Each session is framed by exactly one start and one end event.
        while (eventIt.hasNext()) {
            Event event = (Event) eventIt.next();

            // Only the first start is kept and later starts are dropped. For ends, the last one
            // wins and it is moved to the end of the batch.
            if (event.name.equalsIgnoreCase("__/session/start") && !sessionHasStart) {
                session.start = event.time;
                eventBatch.add(event);
                sessionHasStart = true;
            } else if (event.name.equalsIgnoreCase("__/session/end")) {
                sessionEnd = event;
            } else if(!event.name.equalsIgnoreCase("__/session/start") && !event.name.equalsIgnoreCase("__/session/end")){
                eventBatch.add(event);
            }
        }

        // A made-up start takes the first event's time value, has empty args, and goes at
        // index 0. A real start stays where it was found.
        if (!sessionHasStart) {
            Event firstEvent = (Event) events.get(0);
            Event sessionStart = new Event(firstEvent.time, "__/session/start", new HashMap());
            eventBatch.add(0, sessionStart);
        }

        if (sessionEnd != null) {
            // session.end and session.start are set only from real end and start
            // events, never from made-up ones.
            session.end = sessionEnd.time;
            eventBatch.add(sessionEnd);
        } else {
            Event lastEvent = (Event) events.get(events.size() - 1);
            Event madeUpEnd = new Event(lastEvent.time, "__/session/end", new HashMap());
            eventBatch.add(madeUpEnd);
        }

        session.events = eventBatch;
        events.clear();
        return session;
    }


}
