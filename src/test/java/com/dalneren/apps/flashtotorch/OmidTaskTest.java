/*
 * A single Robolectric test: it builds two a_2 objects from the strings in and out and adds both
 * to c.c().b(). It then runs e_2 with a recording callback, a set holding only in, a JSON state
 * and 42L. It expects the in object's publisher to hold that state's JSON text, the out object's
 * publisher to hold none, and the callback to run once.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;

import com.iab.omid.library.applovin.adsession.a_2;
import com.iab.omid.library.applovin.internal.c;
import com.iab.omid.library.applovin.walking.async.b_2;
import com.iab.omid.library.applovin.walking.async.e_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OmidTaskTest {
    @Test
    public void theStateReachesOnlyTheSessionsInItsSet() throws Exception {
        newProcess();
        a_2 inSet = new a_2("in");
        a_2 outside = new a_2("out");
        c.c().b().add(inSet);
        c.c().b().add(outside);
        // Collects each task passed to the callback, so its size counts completions.
        final List<Object> done = new ArrayList<>();
        JSONObject state = new JSONObject("{\"visible\":true}");

        new e_2(new b_2.b_3() {
            @Override
            public void a(com.iab.omid.library.applovin.walking.async.a_2 task) {
                done.add(task);
            }
        }, new HashSet<>(Collections.singleton("in")), state, 42L).execute();
        // Drains the main looper before the assertions read the publishers and the list.
        idle();

        // Compared as JSON text, so the same keys and values in the same order are needed.
        assertEquals(state.toString(), inSet.getAdSessionStatePublisher().getLastState());
        assertNull(outside.getAdSessionStatePublisher().getLastState());
        assertEquals(1, done.size());
    }
}
