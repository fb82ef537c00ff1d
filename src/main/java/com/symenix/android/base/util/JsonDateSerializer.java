/*
 * Converts Date values to and from JSON for Gson. serialize always writes ISO-8601 text with
 * milliseconds and an offset in the chosen zone. deserialize accepts that text or a string of
 * digits holding epoch milliseconds.
 */
package com.symenix.android.base.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson adapter for the service's dates: ISO-8601 text (e.g. 2026-03-01T18:30:00Z) or epoch
 * milliseconds. A date without a zone is read in UTC when utc is set, else in the device zone.
 */
public class JsonDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Zone used both to print dates and to read text that carries no offset of its own.
     */
    private final DateTimeZone mZone;

    public JsonDateSerializer(boolean utc) {
        mZone = utc ? DateTimeZone.UTC : DateTimeZone.getDefault();
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // With utc set, a Date at epoch 0 prints as 1970-01-01T00:00:00.000Z.
        return new JsonPrimitive(ISODateTimeFormat.dateTime().withZone(mZone).print(src.getTime()));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString();
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // Digits with an optional minus sign are read as epoch millis, so "1000" is one second
            // after 1970-01-01T00:00Z. A number too long for a long makes parseLong throw
            // NumberFormatException, which is an IllegalArgumentException and is reported below
            // like any bad date.
            if (text.matches("-?\\d+")) {
                return new Date(Long.parseLong(text));
            }
            // An offset written in the text takes precedence; mZone is used only when the text has
            // none.
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withZone(mZone);
            return parser.parseDateTime(text).toDate();
        } catch (IllegalArgumentException e) {
            // Parse failures reach Gson as its own syntax error, with the bad text in the message.
            throw new JsonSyntaxException("Invalid date: " + text, e);
        }
    }
}
