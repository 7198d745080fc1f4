package com.quaderia.sdk.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.analytics.batch.BatchEntry;
import com.quaderia.sdk.internal.analytics.batch.BatchQueue;
import com.quaderia.sdk.internal.analytics.events.EnqueueEventTask;
import com.quaderia.sdk.internal.analytics.events.Event;
import com.quaderia.sdk.internal.analytics.events.EventEntry;
import com.quaderia.sdk.internal.analytics.events.EventQueue;
import com.quaderia.sdk.internal.analytics.events.OpenEventQueueTask;
import com.quaderia.sdk.internal.events.AnalyticsEvents;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.SerializedConverter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events written to the "event_queue" file are still there for a queue opened later on the same
 * directory, as after a restart of the app, and leave the file once the upload task drains them;
 * an entry that can't be read is dropped without the events before it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueReloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the event queue the way the analytics manager does: its opener posts it on the bus. */
    private EventQueue openEventQueue(File dir) {
        EventQueue events = new EventQueue(dir, new SerializedConverter());
        EventBus.getInstance().register(events);
        new OpenEventQueueTask(events.file, events.format).run();
        EventBus.getInstance().unregister(events);
        return events;
    }

    @Test
    public void storedEventsSurviveANewQueueAndLeaveItOnceDrained() throws Exception {
        File dir = folder.getRoot();
        Map params = new HashMap();
        params.put("level", "3");

        EventQueue first = openEventQueue(dir);
        new EnqueueEventTask(first.queue, new Event(1000L, "__/custom/levelUp", params)).run();
        new EnqueueEventTask(first.queue, new Event(2000L, "__/session/end", null)).run();

        EventQueue second = openEventQueue(dir);
        assertEquals(2, second.queue.size());
        Event head = ((EventEntry) second.queue.peek()).event;
        assertEquals("__/custom/levelUp", head.name);
        assertEquals(1000L, head.time);
        assertEquals("{\"level\":\"3\"}", head.toJson().getJSONObject("parameters").toString());

        // A batch queue that is not open yet: the upload task drains the events but keeps no batch.
        BatchQueue batches = new BatchQueue(
                folder.newFolder("batches"), new SerializedConverter());
        new UploadTask(second, batches, "idid", "handle", "2612", "android").run();

        EventQueue third = openEventQueue(dir);
        assertEquals(0, third.queue.size());
        assertNull(third.queue.peek());

        // An upload reported before the batch queue is open has nothing to go on with.
        batches.onBatchUploaded(new AnalyticsEvents.BatchUploadedEvent(null));
    }

    @Test
    public void eventsBeforeAnUnreadableEntryAreStillBatched() throws Exception {
        File dir = folder.getRoot();
        EventQueue first = openEventQueue(dir);
        new EnqueueEventTask(first.queue, new Event(1000L, "__/session/start", null)).run();
        new EnqueueEventTask(first.queue, new Event(2000L, "__/custom/levelUp", null)).run();
        // A third entry whose bytes are no serialized event.
        FileObjectQueue<String> raw = new FileObjectQueue<String>(first.file.toPath().resolve("event_queue").toFile(),
                new FileObjectQueue.Converter<String>() {
                    public String from(byte[] bytes) {
                        return null;
                    }

                    public void toStream(String value, OutputStream bytes) throws IOException {
                        bytes.write(value.getBytes("UTF-8"));
                    }
                });
        raw.add("not an event");
        raw.close();

        EventQueue second = openEventQueue(dir);
        assertEquals(3, second.queue.size());
        BatchQueue batches = new BatchQueue(
                folder.newFolder("batches"), new SerializedConverter());
        final List<Object> batched = new ArrayList<Object>();
        batches.queue = new TaskQueue(new InMemoryObjectQueue()) {
            @Override
            public synchronized void add(Object batch) {
                batched.add(batch);
            }
        };
        new UploadTask(second, batches, "idid", "handle", "2612", "android").run();

        assertEquals(0, second.queue.size());
        assertEquals(1, batched.size());
        JSONObject batch = ((BatchEntry) batched.get(0)).batch.toJson();
        JSONArray events = batch.getJSONArray("sessions").getJSONObject(0).getJSONArray("events");
        // The session closes with an end made up from its last event.
        assertEquals(3, events.length());
        assertEquals("__/custom/levelUp", events.getJSONObject(1).getString("name"));
    }
}
