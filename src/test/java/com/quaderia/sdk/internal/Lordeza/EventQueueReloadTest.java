package com.quaderia.sdk.internal.Lordeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaderia.sdk.internal.Incendio;
import com.quaderia.sdk.internal.Lordeza.Orchideous.Ennervate;
import com.quaderia.sdk.internal.Lordeza.Orchideous.Flipendo;
import com.quaderia.sdk.internal.Lordeza.Orchideous.Levicorpus;
import com.quaderia.sdk.internal.Lordeza.Orchideous.Lordeza_2;
import com.quaderia.sdk.internal.Lordeza.Orchideous.Orchideous;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events written to the "event_queue" file are still there for a queue opened later on the same
 * directory, as after a restart of the app, and leave the file once the upload task drains them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueReloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the event queue the way the analytics manager does: its opener posts it on the bus. */
    private Levicorpus openEventQueue(File dir) {
        Levicorpus events = new Levicorpus(dir, new com.quaderia.sdk.dependencies.Tergeo.Orchideous.Ennervate());
        Incendio.Lordeza().Lordeza(events);
        new Ennervate(events.file, events.format).run();
        Incendio.Lordeza().Orchideous(events);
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
        com.quaderia.sdk.internal.Lordeza.Lordeza.Tergeo batches = new com.quaderia.sdk.internal.Lordeza.Lordeza.Tergeo(
                folder.newFolder("batches"), new com.quaderia.sdk.dependencies.Tergeo.Orchideous.Ennervate());
        new UploadTask(second, batches, "idid", "handle", "2612", "android").run();

        Levicorpus third = openEventQueue(dir);
        assertEquals(0, third.queue.Lordeza());
        assertNull(third.queue.Flipendo());
    }
}
