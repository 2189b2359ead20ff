// Part of the backend stand-in (see BackendServer): its data, read from the data file when a server is
// made and then kept in memory (one copy per server instance), so that writes show in later reads.
// Collections are JSON arrays of objects with an "id" (users, cars, rentals, ...); other top-level
// values are single objects (settings, announcement, ...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class BackendState {

    private final JsonObject data;

    BackendState(Path dataFile) {
        try {
            data = BackendServer.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in: can't read its data file " + dataFile, e);
        }
    }

    /** The whole in-memory data; tests may read or change it before the app asks. */
    public JsonObject data() {
        return data;
    }

    /** A top-level object (settings, announcement, ...), or null. */
    public JsonObject object(String name) {
        JsonElement element = data.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public String setting(String name) {
        JsonObject settings = object("settings");
        return settings == null ? null : str(settings, name);
    }

    private JsonArray collection(String name) {
        JsonElement element = data.get(name);
        if (element == null || !element.isJsonArray()) {
            JsonArray array = new JsonArray();
            data.add(name, array);
            return array;
        }
        return element.getAsJsonArray();
    }

    public List<JsonObject> all(String collection) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : collection(collection)) list.add(element.getAsJsonObject());
        return list;
    }

    public List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject object : all(collection)) if (test.test(object)) list.add(object);
        return list;
    }

    /** The object with this id, or null. */
    public JsonObject find(String collection, long id) {
        for (JsonObject object : all(collection)) {
            if (object.has("id") && !object.get("id").isJsonNull() && object.get("id").getAsLong() == id) {
                return object;
            }
        }
        return null;
    }

    /** The object with this id; answers 404 when there is none. */
    public JsonObject get(String collection, long id) {
        JsonObject object = find(collection, id);
        if (object == null) {
            throw BackendServer.Reply.error(404, "not_found", "No " + collection + " " + id);
        }
        return object;
    }

    /** Adds an object, giving it the next free id when it has none; returns it. */
    public JsonObject insert(String collection, JsonObject object) {
        if (!object.has("id")) {
            long max = 0;
            for (JsonObject other : all(collection)) {
                if (other.has("id")) max = Math.max(max, other.get("id").getAsLong());
            }
            object.addProperty("id", max + 1);
        }
        collection(collection).add(object);
        return object;
    }

    public boolean remove(String collection, long id) {
        JsonObject object = find(collection, id);
        return object != null && collection(collection).remove(object);
    }

    public JsonObject userByToken(String token) {
        if (token == null) return null;
        for (JsonObject user : all("users")) {
            if (token.equals(str(user, "api_token"))) return user;
        }
        return null;
    }

    public JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject user : all("users")) {
            if (email.equalsIgnoreCase(str(user, "email"))) return user;
        }
        return null;
    }

    static String str(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static boolean bool(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    static Long longOrNull(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsLong();
    }

    static double num(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsDouble();
    }

    /** A date-time field: ISO with an offset, or without one (then UTC); null when absent. */
    static OffsetDateTime time(JsonObject object, String name) {
        String text = str(object, name);
        if (text == null) return null;
        try {
            return OffsetDateTime.parse(text);
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(text).atOffset(ZoneOffset.UTC);
        }
    }

    /** The time zone of the data (settings.time_zone), in which the app's dates and times are read. */
    public ZoneId zone() {
        return ZoneId.of(setting("time_zone") == null ? "UTC" : setting("time_zone"));
    }

    /** A date and time as the app sends them (start_date=2026-12-20, start_time=10:00), or null. */
    OffsetDateTime dateTime(String date, String time, LocalTime missingTime) {
        if (date == null || date.isEmpty()) return null;
        LocalTime localTime = time == null || time.isEmpty() ? missingTime : LocalTime.parse(time);
        return LocalDate.parse(date).atTime(localTime).atZone(zone()).toOffsetDateTime();
    }

    /** Days charged for a period: each started day counts. */
    static long days(OffsetDateTime startsAt, OffsetDateTime endsAt) {
        return Math.max(1, (Duration.between(startsAt, endsAt).toMinutes() + 24 * 60 - 1) / (24 * 60));
    }

    /** A copy of the object without the given keys (fields the app never sees, like a password). */
    static JsonObject without(JsonObject object, String... keys) {
        JsonObject copy = object.deepCopy();
        for (String key : keys) copy.remove(key);
        return copy;
    }
}
