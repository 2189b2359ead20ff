// Part of the backend stand-in (see BackendServer): the booking requests (matches) that
// MatchesRepository reads and writes: the user's requests (as the driver who asked, or as the owner
// of the car asked for) as GenericResponse rows, one request as the driver sees it (show_driver) or
// as the owner sees it (show_owner), a message posted to a request's conversation, the driver's
// refusal (POST refuse) and the owner's answer pages under the web base URL (accept, and the
// refusal confirmation), which know the owner by the web pages' auth_token cookie or the one-time
// token (tott) the page was opened with. The seed requests are data.json's "matches": a driver, a
// car and times relative to the server's start; each one's "state" (pending, accepted, refused)
// changes with the answers. A request the driver sends (OrderEndpoints' summary) joins them with its
// own times; an accepted one is paid under matches/{id} (PaymentEndpoints), then booked. Its
// messages are the "messages" of messageable type "matches" (the messenger's type).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendState.str;

/**
 * Serves the request endpoints by looking each request up by its path id (404 if absent), then
 * checking the caller's side: the driver by driver_id, the owner through the car's owner_id. Both
 * detail views build on common, which adds the dates in the state's zone, the car and the
 * conversation. That conversation holds the messages whose messageable type starts with "match",
 * sorted by sent_at with unreadable times first, and it is read-only unless the state is pending
 * or accepted. Seed times are stamped once at registration from the server's start, cut to the
 * whole hour, so later reads reuse them.
 */
final class MatchEndpoints {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH);
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private MatchEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        OffsetDateTime start = OffsetDateTime.now(ZoneOffset.UTC);
        // The seed requests' times, placed once (the payment of an accepted one reads them).
        for (JsonObject match : state.all("matches")) {
            if (match.has("starts_at")) continue;
            match.addProperty("starts_at", startsAt(start, match).toString());
            match.addProperty("ends_at", endsAt(start, match).toString());
        }

        server.api("GET", "dashboard/matches", request -> {
            JsonObject user = request.requireUser();
            JsonArray rows = new JsonArray();
            for (JsonObject match : state.all("matches")) {
                boolean asOwner = isOwner(state, user, match);
                if (!asOwner && !isDriver(user, match)) continue;
                rows.add(row(state, request, start, match, asOwner));
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("total_count", rows.size());
            pagination.addProperty("current_page", 1);
            JsonObject response = new JsonObject();
            response.add("pagination", pagination);
            response.add("rows", rows);
            return response;
        });

        server.api("GET", "dashboard/matches/{id}/show_driver", request -> {
            JsonObject user = request.requireUser();
            JsonObject match = match(state, request);
            if (!isDriver(user, match)) throw BackendServer.Reply.error(403, "forbidden", "This request is not yours.");
            JsonObject response = common(state, request, start, match, false);
            JsonObject ownerSection = new JsonObject();
            ownerSection.add("user", matchUser(state, state.find("users", car(state, match).get("owner_id").getAsLong())));
            response.add("owner_section", ownerSection);
            if ("accepted".equals(str(match, "state"))) {
                JsonObject confirmation = new JsonObject();
                confirmation.addProperty("order_id", match.get("id").getAsLong());
                confirmation.addProperty("confirm_url", request.baseUrl() + "/matches/" + match.get("id").getAsLong()
                        + PaymentEndpoints.firstStep(request, car(state, match)));
                response.add("confirmation_section", confirmation);
            }
            return response;
        });

        server.api("GET", "dashboard/matches/{id}/show_owner", request -> {
            JsonObject user = request.requireUser();
            JsonObject match = match(state, request);
            if (!isOwner(state, user, match)) throw BackendServer.Reply.error(403, "forbidden", "This request is not for your car.");
            long id = match.get("id").getAsLong();
            JsonObject response = common(state, request, start, match, true);
            JsonObject driverSection = new JsonObject();
            driverSection.add("user", matchUser(state, state.find("users", match.get("driver_id").getAsLong())));
            response.add("driver_section", driverSection);
            String matchState = str(match, "state");
            if ("pending".equals(matchState)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("title", "New booking request");
                answer.addProperty("description", "Answer within 24 hours so the driver can plan the trip.");
                answer.addProperty("accept_url", request.baseUrl() + "/dashboard/matches/" + id + "/accept");
                response.add("answer_section", answer);
            } else {
                JsonObject stateSection = new JsonObject();
                boolean accepted = "accepted".equals(matchState);
                stateSection.addProperty("title", accepted ? "Request accepted" : "Request declined");
                stateSection.addProperty("description", accepted
                        ? "The driver is now confirming the booking."
                        : "The driver has been told.");
                if (accepted) {
                    stateSection.addProperty("retract_url", request.baseUrl() + "/dashboard/matches/" + id + "/confirm_owner_refusal");
                }
                response.add("state_section", stateSection);
            }
            return response;
        });

        // A message to the request's conversation (form field "message"), read back by the
        // messenger (messages/matches/{id}).
        server.api("POST", "dashboard/matches/{id}/messages", request -> {
            JsonObject user = request.requireUser();
            JsonObject match = match(state, request);
            if (!isOwner(state, user, match) && !isDriver(user, match)) {
                throw BackendServer.Reply.error(403, "forbidden", "This request is not yours.");
            }
            String text = request.form("message");
            if (text == null || text.isBlank()) {
                return BackendServer.Reply.error(422, "blank", "Message can't be blank.", "message");
            }
            JsonObject message = new JsonObject();
            message.addProperty("messageable_type", "matches");
            message.addProperty("messageable_id", match.get("id").getAsLong());
            message.add("sender_id", user.get("id"));
            message.addProperty("sender_name", str(user, "first_name"));
            message.addProperty("text", text);
            message.addProperty("sent_at", OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            state.insert("messages", message);
            return null;
        });

        // The driver drops a request the owner declined (MatchRefuseFragment).
        server.api("POST", "dashboard/matches/{id}/refuse", request -> {
            JsonObject user = request.requireUser();
            JsonObject match = match(state, request);
            if (!isDriver(user, match)) throw BackendServer.Reply.error(403, "forbidden", "This request is not yours.");
            match.addProperty("state", "canceled");
            return null;
        });

        // The owner's answers, as web pages the app opens; the page knows the owner by the auth_token cookie or tott.
        server.route("GET", "/dashboard/matches/{id}/accept", request -> {
            JsonObject match = ownersMatch(state, request);
            match.addProperty("state", "accepted");
            return BackendServer.Reply.html(page("Request accepted", "The driver can now confirm the booking."));
        });
        server.route("GET", "/dashboard/matches/{id}/confirm_owner_refusal", request -> {
            JsonObject match = ownersMatch(state, request);
            match.addProperty("state", "refused");
            return BackendServer.Reply.html(page("Request declined", "The driver has been told."));
        });
    }

    private static JsonObject match(BackendState state, Request request) {
        JsonObject match = state.find("matches", request.longParam("id"));
        if (match == null) throw BackendServer.Reply.error(404, "not_found", "No such request.");
        return match;
    }

    /** The request of an owner's answer page, whose user (Request.webUser) must own its car: else 403. */
    private static JsonObject ownersMatch(BackendState state, Request request) {
        JsonObject match = match(state, request);
        JsonObject user = request.webUser();
        if (user == null || !isOwner(state, user, match)) {
            throw new BackendServer.Reply(403, "text/html; charset=utf-8", page("Request not found",
                    "Log in as the car's owner to answer this request.").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return match;
    }

    private static JsonObject car(BackendState state, JsonObject match) {
        return state.find("cars", match.get("car_id").getAsLong());
    }

    private static boolean isDriver(JsonObject user, JsonObject match) {
        return match.get("driver_id").getAsLong() == user.get("id").getAsLong();
    }

    private static boolean isOwner(BackendState state, JsonObject user, JsonObject match) {
        JsonObject car = car(state, match);
        return car != null && car.get("owner_id").getAsLong() == user.get("id").getAsLong();
    }

    private static OffsetDateTime startsAt(OffsetDateTime start, JsonObject match) {
        if (match.has("starts_at")) return BackendState.time(match, "starts_at");
        return start.plusHours(match.get("starts_in_hours").getAsLong()).withMinute(0).withSecond(0).withNano(0);
    }

    private static OffsetDateTime endsAt(OffsetDateTime start, JsonObject match) {
        if (match.has("ends_at")) return BackendState.time(match, "ends_at");
        return startsAt(start, match).plusHours(match.get("duration_hours").getAsLong());
    }

    /** A request's row, as the requests tab and the driver's rentals tab list it (its times placed, start may be null). */
    static JsonObject row(BackendState state, Request request, OffsetDateTime start, JsonObject match, boolean asOwner) {
        long id = match.get("id").getAsLong();
        JsonObject car = car(state, match);
        JsonObject other = state.find("users", asOwner ? match.get("driver_id").getAsLong() : car.get("owner_id").getAsLong());
        ZonedDateTime from = startsAt(start, match).atZoneSameInstant(state.zone());
        ZonedDateTime to = endsAt(start, match).atZoneSameInstant(state.zone());
        JsonObject row = new JsonObject();
        row.addProperty("type", "match");
        row.addProperty("identifier", "match_" + id);
        row.addProperty("url", request.baseUrl() + "/dashboard/matches/" + id + (asOwner ? "/show_owner" : "/show_driver"));
        row.add("title", text(str(car, "title")));
        row.add("subtitle", text(DAY.format(from) + " " + HOUR.format(from) + " → " + DAY.format(to) + " " + HOUR.format(to)));
        row.add("text", text((asOwner ? "Driver: " : "Owner: ") + fullName(other)));
        row.add("top_right_detail", text(label(str(match, "state"))));
        JsonObject image = new JsonObject();
        image.addProperty("type", "car");
        image.addProperty("url", Images.carPhotoUrl(request, car.get("id").getAsLong()));
        row.add("image", image);
        return row;
    }

    /** What both sides see: the dates, price and distance, the car and the latest messages. */
    private static JsonObject common(BackendState state, Request request, OffsetDateTime start, JsonObject match, boolean asOwner) {
        JsonObject car = car(state, match);
        ZonedDateTime from = startsAt(start, match).atZoneSameInstant(state.zone());
        ZonedDateTime to = endsAt(start, match).atZoneSameInstant(state.zone());

        JsonObject parameters = new JsonObject();
        parameters.addProperty("display_start_date", DAY.format(from));
        parameters.addProperty("display_start_time", HOUR.format(from));
        parameters.addProperty("display_end_date", DAY.format(to));
        parameters.addProperty("display_end_time", HOUR.format(to));
        parameters.addProperty("display_distance", str(match, "display_distance"));
        parameters.addProperty("display_price", str(match, "display_price"));
        if (asOwner) parameters.addProperty("display_owner_cut", str(match, "display_owner_cut"));

        JsonObject matchCar = new JsonObject();
        matchCar.add("id", car.get("id"));
        matchCar.add("title", car.get("title"));
        matchCar.add("display_specs", car.get("display_specs"));
        matchCar.add("is_open", car.get("is_open"));
        matchCar.add("stats", car.get("stats"));
        JsonArray photos = new JsonArray();
        JsonObject photo = new JsonObject();
        String photoUrl = Images.carPhotoUrl(request, car.get("id").getAsLong());
        photo.addProperty("thumb_url", photoUrl);
        photo.addProperty("url", photoUrl);
        photos.add(photo);
        matchCar.add("photos", photos);

        JsonObject details = new JsonObject();
        details.add("rental_parameters", parameters);
        details.add("car", matchCar);

        JsonArray latest = new JsonArray();
        for (JsonObject message : messages(state, match.get("id").getAsLong())) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "message");
            item.add("title", text(str(message, "sender_name")));
            item.add("text", text(str(message, "text")));
            latest.add(item);
        }
        JsonObject messagesSection = new JsonObject();
        messagesSection.addProperty("is_read_only", !"pending".equals(str(match, "state")) && !"accepted".equals(str(match, "state")));
        messagesSection.add("latest_messages", latest);

        JsonObject response = new JsonObject();
        response.add("details_section", details);
        response.add("messages_section", messagesSection);
        return response;
    }

    private static List<JsonObject> messages(BackendState state, long matchId) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : state.all("messages")) {
            String type = str(message, "messageable_type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("match")
                    && message.get("messageable_id").getAsLong() == matchId) {
                messages.add(message);
            }
        }
        messages.sort((a, b) -> sentAt(a).compareTo(sentAt(b)));
        return messages;
    }

    private static OffsetDateTime sentAt(JsonObject message) {
        try {
            return OffsetDateTime.parse(str(message, "sent_at"));
        } catch (DateTimeParseException | NullPointerException e) {
            return OffsetDateTime.MIN;
        }
    }

    /** The user's ratings: those the reviews of their cars gave (none for a driver without cars). */
    private static JsonObject userStats(BackendState state, JsonObject user) {
        int count = 0;
        double sum = 0;
        for (JsonObject review : state.all("reviews")) {
            if (!review.has("car_id") || !review.has("rating")) continue;
            JsonObject car = state.find("cars", review.get("car_id").getAsLong());
            if (car != null && car.get("owner_id").getAsLong() == user.get("id").getAsLong()) {
                count++;
                sum += review.get("rating").getAsDouble();
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("ratings_count", count);
        stats.addProperty("ratings_average", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
        return stats;
    }

    private static JsonObject matchUser(BackendState state, JsonObject user) {
        JsonObject json = new JsonObject();
        json.add("id", user.get("id"));
        json.addProperty("full_name", fullName(user));
        json.add("about_me", user.get("about_me"));
        json.addProperty("display_created_at", "Member since " + str(user, "created_at").substring(0, 4));
        json.add("user_stats", userStats(state, user));
        return json;
    }

    private static String fullName(JsonObject user) {
        return user == null ? "" : (str(user, "first_name") + " " + str(user, "last_name")).trim();
    }

    private static String label(String state) {
        switch (state == null ? "" : state) {
            case "accepted":
                return "Accepted";
            case "refused":
                return "Declined";
            case "canceled":
                return "Canceled";
            case "booked":
                return "Booked";
            default:
                return "Pending";
        }
    }

    private static JsonObject text(String value) {
        JsonObject text = new JsonObject();
        text.addProperty("text", value);
        return text;
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n<p>" + text + "</p></body></html>\n";
    }
}
