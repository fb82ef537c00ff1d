package com.symenix.android.base.util;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class IntentUriTest {

    @Test
    public void segmentsAndParameters() {
        IntentUri uri = new IntentUri(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://sports/MBB/News?category_id=4&webdata=x")));
        assertTrue(uri.launchedByUri());
        assertEquals("sports", uri.getHost());
        assertEquals(Arrays.asList("MBB", "News"), uri.getSegments());
        assertEquals("News", uri.getLastSegment());
        assertTrue(uri.containsSegment("SPORTS"));
        assertTrue(uri.containsSegment("news"));
        assertFalse(uri.containsSegment("myrewards"));
        assertEquals("4", uri.getParameter("category_id"));
        assertNull(uri.getParameter("missing"));

        uri.setUri(Uri.parse("ticketpop://myplanner"));
        assertEquals("myplanner", uri.getLastSegment());
        assertTrue(uri.getSegments().isEmpty());
    }

    @Test
    public void intentWithoutUri() {
        IntentUri uri = new IntentUri(new Intent());
        assertFalse(uri.launchedByUri());
        assertNull(uri.toString());
        assertNull(uri.getSegments());
        assertFalse(uri.containsSegment("home"));
        assertNull(uri.getParameter("category_id"));
    }
}
