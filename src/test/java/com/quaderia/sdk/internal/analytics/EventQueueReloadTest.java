package com.quaderia.sdk.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.analytics.events.Ennervate;
import com.quaderia.sdk.internal.analytics.events.Flipendo;
import com.quaderia.sdk.internal.analytics.events.Levicorpus;
import com.quaderia.sdk.internal.analytics.events.Lordeza_2;
import com.quaderia.sdk.internal.analytics.events.Orchideous;

import com.squareup.tape.FileObjectQueue;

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
    private Levicorpus openEventQueue(File dir) {
        Levicorpus events = new Levicorpus(dir, new com.quaderia.sdk.dependencies.squareup.tape.SerializedConverter());
        EventBus.getInstance().register(events);
        new Ennervate(events.file, events.format).run();
        EventBus.getInstance().unregister(events);
        return events;
    }

    @Test
    public void storedEventsSurviveANewQueueAndLeaveItOnceDrained() throws Exception {
        File dir = folder.getRoot();
        Map params = new HashMap();
        params.put("level", "3");

        Levicorpus first = openEventQueue(dir);
        new Lordeza_2(first.queue, new Orchideous(1000L, "__/custom/levelUp", params)).run();
        new Lordeza_2(first.queue, new Orchideous(2000L, "__/session/end", null)).run();

        Levicorpus second = openEventQueue(dir);
        assertEquals(2, second.queue.Lordeza());
        Orchideous head = ((Flipendo) second.queue.Flipendo()).Lordeza;
        assertEquals("__/custom/levelUp", head.Tergeo);
        assertEquals(1000L, head.Orchideous);
        assertEquals("{\"level\":\"3\"}", head.Lordeza().getJSONObject("parameters").toString());

        // A batch queue that is not open yet: the upload task drains the events but keeps no batch.
        com.quaderia.sdk.internal.analytics.batch.Tergeo batches = new com.quaderia.sdk.internal.analytics.batch.Tergeo(
                folder.newFolder("batches"), new com.quaderia.sdk.dependencies.squareup.tape.SerializedConverter());
        new UploadTask(second, batches, "idid", "handle", "2612", "android").run();

        Levicorpus third = openEventQueue(dir);
        assertEquals(0, third.queue.Lordeza());
        assertNull(third.queue.Flipendo());

        // An upload reported before the batch queue is open has nothing to go on with.
        batches.onBatchUploaded(new com.quaderia.sdk.internal.events.AnalyticsEvents.BatchUploadedEvent(null));
    }

    @Test
    public void eventsBeforeAnUnreadableEntryAreStillBatched() throws Exception {
        File dir = folder.getRoot();
        Levicorpus first = openEventQueue(dir);
        new Lordeza_2(first.queue, new Orchideous(1000L, "__/session/start", null)).run();
        new Lordeza_2(first.queue, new Orchideous(2000L, "__/custom/levelUp", null)).run();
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

        Levicorpus second = openEventQueue(dir);
        assertEquals(3, second.queue.Lordeza());
        com.quaderia.sdk.internal.analytics.batch.Tergeo batches = new com.quaderia.sdk.internal.analytics.batch.Tergeo(
                folder.newFolder("batches"), new com.quaderia.sdk.dependencies.squareup.tape.SerializedConverter());
        final List<Object> batched = new ArrayList<Object>();
        batches.queue = new Tergeo(new com.quaderia.sdk.dependencies.squareup.tape.InMemoryObjectQueue()) {
            @Override
            public synchronized void Lordeza(Object batch) {
                batched.add(batch);
            }
        };
        new UploadTask(second, batches, "idid", "handle", "2612", "android").run();

        assertEquals(0, second.queue.Lordeza());
        assertEquals(1, batched.size());
        JSONObject batch = ((com.quaderia.sdk.internal.analytics.batch.Orchideous) batched.get(0)).Lordeza.Lordeza();
        JSONArray events = batch.getJSONArray("sessions").getJSONObject(0).getJSONArray("events");
        // The session closes with an end made up from its last event.
        assertEquals(3, events.length());
        assertEquals("__/custom/levelUp", events.getJSONObject(1).getString("name"));
    }
}
