package com.melvoto.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** What a screen shows: a text in its visible views, waited for while the main looper and its clock run. */
public final class ScreenText {
    private ScreenText() {
    }

    public static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        if (view != null) {
            view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /** Waits (up to 30 s, the clock running on: lists load after pauses) until the view shows the text. */
    public static boolean awaitShown(Supplier<View> view, String text) throws InterruptedException {
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shows(view.get(), text);
        }, 30000);
        return shows(view.get(), text);
    }

    /** The text that each row of the list shows in its view of the given id. */
    public static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
