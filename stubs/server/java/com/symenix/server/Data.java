// Stand-in for the app's own backend: reads the JSON content files of the stand-in server's data folder.
package com.symenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content of the data folder. Each file is a JSON object; its "_comment" member says what it is and is
 * dropped. On reading, every string has "{base}" replaced by the server's base URL, and a whole string of the
 * form "@today[+-Nd|h|m...][THH:MM]" or "@now[+-Nd|h|m...]" becomes that instant (UTC, from the server's
 * start), so dates in the data stay past, current or future whenever the server runs. Feeds are the files of
 * feeds/, named after the file; their items are also reachable by id.
 */
final class Data {
    private static final Pattern RELATIVE = Pattern.compile("@(now|today)((?:[+-]\\d+[dhm])*)(?:T(\\d{1,2}):(\\d{2}))?");
    private static final Pattern STEP = Pattern.compile("([+-]\\d+)([dhm])");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final File mDir;
    private final String mBase;
    private final Instant mStart = Instant.now().truncatedTo(ChronoUnit.MINUTES);
    private final Map<String, JsonObject> mFiles = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> mFeeds = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mItems = new LinkedHashMap<>();

    Data(File dir, String base) throws IOException {
        mDir = dir;
        mBase = base;
        File[] feeds = new File(dir, "feeds").listFiles((d, n) -> n.endsWith(".json"));
        if (feeds == null) throw new IOException("No feeds in " + dir.getAbsolutePath());
        for (File f : feeds) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : file("feeds/" + f.getName()).getAsJsonArray("items")) {
                items.add(e.getAsJsonObject());
                mItems.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
            items.sort(ORDER);
            mFeeds.put(f.getName().replaceFirst("\\.json$", "").toLowerCase(Locale.US), items);
        }
    }

    /** Events by start time; other items newest first; then by id. */
    private static final Comparator<JsonObject> ORDER = (a, b) -> {
        Instant ea = parseTime(BackendServer.str(a, "eventStartTime")), eb = parseTime(BackendServer.str(b, "eventStartTime"));
        int c = 0;
        if (ea != null && eb != null) c = ea.compareTo(eb);
        else {
            Instant sa = stamp(a), sb = stamp(b);
            if (sa != null && sb != null) c = sb.compareTo(sa);
        }
        return c != 0 ? c : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
    };

    private static Instant stamp(JsonObject o) {
        Instant t = parseTime(BackendServer.str(o, "startDate"));
        return t != null ? t : parseTime(BackendServer.str(o, "modifiedDate"));
    }

    /** The named data file, read once. */
    JsonObject file(String rel) {
        JsonObject o = fileOrNull(rel);
        if (o == null) throw new IllegalStateException("Missing data file " + rel);
        return o;
    }

    JsonObject fileOrNull(String rel) {
        return mFiles.computeIfAbsent(rel, r -> {
            File f = new File(mDir, r);
            if (!f.isFile()) return null;
            try {
                JsonObject o = resolve(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))).getAsJsonObject();
                o.remove("_comment");
                return o;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    boolean hasFeed(String name) {
        return mFeeds.containsKey(name.toLowerCase(Locale.US));
    }

    /**
     * The feed's items for the targets: "all" (or no ids) gives every item; otherwise the items with no
     * targets or with one of the comma-separated target ids.
     */
    List<JsonObject> feed(String name, String targets) {
        Set<Integer> ids = new HashSet<>();
        if (targets != null) {
            for (String t : targets.split(",")) {
                int id = BackendServer.toInt(t, Integer.MIN_VALUE);
                if (id != Integer.MIN_VALUE) ids.add(id);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : mFeeds.get(name.toLowerCase(Locale.US))) {
            JsonArray own = item.getAsJsonArray("targetIDs");
            boolean match = ids.isEmpty() || own == null || own.size() == 0;
            for (int i = 0; !match && i < own.size(); i++) match = ids.contains(own.get(i).getAsInt());
            if (match) out.add(item);
        }
        return out;
    }

    JsonObject item(int id) {
        return mItems.get(id);
    }

    List<JsonObject> allItems() {
        return new ArrayList<>(mItems.values());
    }

    // ----- helpers

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), resolve(m.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = RELATIVE.matcher(s);
            if (m.matches()) return new JsonPrimitive(iso(relative(m)));
            return new JsonPrimitive(s.replace("{base}", mBase));
        }
        return e;
    }

    private Instant relative(Matcher m) {
        Instant t = m.group(1).equals("now") ? mStart : mStart.truncatedTo(ChronoUnit.DAYS);
        Matcher step = STEP.matcher(m.group(2));
        while (step.find()) {
            long n = Long.parseLong(step.group(1));
            t = t.plus(n, step.group(2).equals("d") ? ChronoUnit.DAYS : step.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES);
        }
        if (m.group(3) != null) {
            t = t.truncatedTo(ChronoUnit.DAYS).plus(Integer.parseInt(m.group(3)), ChronoUnit.HOURS).plus(Integer.parseInt(m.group(4)), ChronoUnit.MINUTES);
        }
        return t;
    }

    static String iso(Instant t) {
        return ISO.format(t);
    }

    /** An ISO instant, as the data and the app's change-count calls carry it; null when empty or unreadable. */
    static Instant parseTime(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Instant.parse(s.trim());
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /** "-500" (hours times 100 plus minutes, as the app sends offsets) in minutes; def when absent or bad. */
    static int hhmmToMinutes(String s, int def) {
        int v = BackendServer.toInt(s, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) return def;
        int sign = v < 0 ? -1 : 1;
        v = Math.abs(v);
        return sign * (v / 100 * 60 + v % 100);
    }

    /**
     * The item's local start day: its eventStartTime (or startDate) moved by the offset in minutes, or by
     * its own eventTimeDifference when no offset is given.
     */
    static LocalDate localDate(JsonObject item, int offsetMinutes) {
        Instant start = parseTime(BackendServer.str(item, "eventStartTime"));
        if (start == null) start = parseTime(BackendServer.str(item, "startDate"));
        if (start == null) return null;
        int off = offsetMinutes != Integer.MIN_VALUE ? offsetMinutes : hhmmToMinutes(BackendServer.str(item, "eventTimeDifference"), 0);
        return start.plus(off, ChronoUnit.MINUTES).atOffset(ZoneOffset.UTC).toLocalDate();
    }

    /** Case-insensitive substring match over the item's texts. */
    static boolean matchesText(JsonObject item, String text) {
        String q = text.trim().toLowerCase(Locale.US);
        if (q.isEmpty()) return true;
        for (String key : new String[]{"title", "subtitle", "description", "location", "category", "personalities", "cuisine"}) {
            if (BackendServer.str(item, key).toLowerCase(Locale.US).contains(q)) return true;
        }
        return false;
    }
}
