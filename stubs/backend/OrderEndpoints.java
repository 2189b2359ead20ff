// Part of the backend stand-in (see BackendServer): booking a car. A search with dates is the
// user's order in the making (its id is OrderMeta.order_id); OrderRepository create (POST order/picks),
// details (the message) and summary (the confirmation) turn its picked cars into booking requests to their owners (the
// message their conversation's first, from the driver), and
// CarRepository.instantBook (POST cars/{carId}/instant_booking) books one instant-bookable car, whose
// payment page is /picks/{id}/booking/new (first its distance plan, /picks/{id}/booking/options/distance_plan,
// where the app supports that step and the car offers plans). Answers are OrderResponse: {order, meta, redirect_to}.
// The order follows the app's Order model: picks (OrderCar objects), display_start_date/_time,
// display_end_date/_time, description_message (a GenericItem row).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendState.bool;
import static backend.BackendState.str;

final class OrderEndpoints {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH);
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
    /** The owner's share of a request's price: what they earn of it. */
    private static final double OWNER_SHARE = 0.7;

    private OrderEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        // Picked cars become the order's picks; dates come from the search.
        server.api("POST", "order/picks", request -> {
            JsonObject user = request.requireUser();
            JsonObject order = draft(state, request, user);
            List<Long> carIds = new ArrayList<>();
            for (String id : request.forms("picked_car_ids[]")) carIds.add(Long.parseLong(id));
            setPicks(state, order, carIds, "true".equals(request.form("bypass_unavailable_picked_cars_check")));
            return orderResponse(state, request, order, null);
        });

        // The picks in the user's order of preference.
        server.api("PATCH", "order/summary", request -> {
            JsonObject order = draft(state, request, request.requireUser());
            JsonObject body = request.json().getAsJsonObject("order");
            List<Long> carIds = new ArrayList<>();
            if (body != null && body.has("picked_car_ids")) {
                for (JsonElement id : body.getAsJsonArray("picked_car_ids")) carIds.add(id.getAsLong());
            }
            setPicks(state, order, carIds, true);
            // Confirmed: the requests go to the cars' owners.
            if (order.getAsJsonArray("picked_car_ids").isEmpty()) {
                return BackendServer.Reply.error(422, "no_picked_cars", "Pick at least one car.");
            }
            order.addProperty("state", "requested");
            for (JsonElement carId : order.getAsJsonArray("picked_car_ids")) {
                // Each one a request (match) that its owner answers, for the order's times and price, and the owner's cut of it.
                JsonObject match = pick(order, carId.getAsLong(), "pending");
                match.add("driver_id", match.remove("user_id"));
                double price = PaymentEndpoints.total(state, match, null);
                match.addProperty("display_price", PaymentEndpoints.money(state, price));
                match.addProperty("display_owner_cut", "You earn " + PaymentEndpoints.money(state, Math.round(price * OWNER_SHARE * 100) / 100.0));
                match.addProperty("display_distance", PaymentEndpoints.includedDistance(state, match) + " km included");
                state.insert("matches", match);
                // The driver's message with the request is the first message of its conversation.
                CommunicationEndpoints.post(state, state.find("users", match.get("driver_id").getAsLong()), "matches",
                        match.get("id").getAsLong(), str(match, "description"));
            }
            return orderResponse(state, request, order, null);
        });

        // The message to the owners, unless the profile must be completed first; the summary sends the requests.
        server.api("PATCH", "order/details", request -> {
            JsonObject user = request.requireUser();
            JsonObject order = draft(state, request, user);
            JsonObject body = request.json().getAsJsonObject("order");
            if (body != null) {
                order.add("description", body.get("description"));
                order.add("meeting_details", body.get("meeting_details"));
            }
            if (!profileComplete(user, request)) {
                return orderResponse(state, request, order, request.baseUrl() + "/users/profile_wizard");
            }
            if (order.getAsJsonArray("picked_car_ids").isEmpty()) {
                return BackendServer.Reply.error(422, "no_picked_cars", "Pick at least one car.");
            }
            return orderResponse(state, request, order, null);
        });

        // Instant booking: one car, no owner's answer; next comes the payment of its pick (after its distance plan, see firstStep).
        server.api("POST", "cars/{carId}/instant_booking", request -> {
            JsonObject user = request.requireUser();
            JsonObject car = state.get("cars", request.longParam("carId"));
            JsonObject order;
            if (request.query("start_date") != null) {
                order = newOrder(state, request, user,
                        state.dateTime(request.query("start_date"), request.query("start_time"), LocalTime.MIN),
                        state.dateTime(request.query("end_date"), request.query("end_time"), LocalTime.of(23, 59)));
            } else {
                order = draft(state, request, user);
            }
            if (!bool(car, "instant_bookable")) {
                return BackendServer.Reply.error(422, "not_instant_bookable", "This car can't be booked instantly.");
            }
            if (!profileComplete(user, request)) {
                return orderResponse(state, request, order, request.baseUrl() + "/users/profile_wizard");
            }
            List<Long> carIds = new ArrayList<>();
            carIds.add(car.get("id").getAsLong());
            setPicks(state, order, carIds, false);
            order.addProperty("state", "instant_booking");
            JsonObject pick = state.insert("picks", pick(order, car.get("id").getAsLong(), "pending_payment"));
            return orderResponse(state, request, order,
                    request.baseUrl() + "/picks/" + pick.get("id").getAsLong() + PaymentEndpoints.firstStep(request, car));
        });
    }

    /** Keeps the searched place and dates in the searcher's order in the making; returns its id. */
    static Long recordSearch(BackendState state, Request request, OffsetDateTime startsAt, OffsetDateTime endsAt,
                             Double latitude, Double longitude, String address) {
        JsonObject user = request.user();
        String anonymousId = request.header("Syvafen-Anonymous-Id");
        if (user == null && anonymousId == null) return null;
        JsonObject order = findDraft(state, user, anonymousId);
        if (order == null) order = newOrder(state, request, user, startsAt, endsAt);
        order.addProperty("starts_at", startsAt.toString());
        order.addProperty("ends_at", endsAt.toString());
        order.addProperty("address", address);
        order.addProperty("latitude", latitude);
        order.addProperty("longitude", longitude);
        return order.get("id").getAsLong();
    }

    private static JsonObject newOrder(BackendState state, Request request, JsonObject user,
                                       OffsetDateTime startsAt, OffsetDateTime endsAt) {
        JsonObject order = new JsonObject();
        if (user != null) order.add("user_id", user.get("id"));
        order.addProperty("anonymous_id", request.header("Syvafen-Anonymous-Id"));
        order.addProperty("state", "draft");
        order.addProperty("starts_at", startsAt == null ? null : startsAt.toString());
        order.addProperty("ends_at", endsAt == null ? null : endsAt.toString());
        order.add("picked_car_ids", new JsonArray());
        return state.insert("orders", order);
    }

    private static JsonObject findDraft(BackendState state, JsonObject user, String anonymousId) {
        JsonObject found = null;
        for (JsonObject order : state.all("orders")) {
            if (!"draft".equals(str(order, "state"))) continue;
            boolean mine = user != null && order.has("user_id") && order.get("user_id").equals(user.get("id"));
            boolean anonymous = !order.has("user_id") && anonymousId != null && anonymousId.equals(str(order, "anonymous_id"));
            if (mine || anonymous) found = order;
        }
        return found;
    }

    /** The logged-in user's order in the making (taken over from their logged-out search); 422 without dates. */
    private static JsonObject draft(BackendState state, Request request, JsonObject user) {
        JsonObject order = findDraft(state, user, request.header("Syvafen-Anonymous-Id"));
        if (order == null || BackendState.time(order, "starts_at") == null || BackendState.time(order, "ends_at") == null) {
            throw BackendServer.Reply.error(422, "missing_dates", "Choose your dates first.");
        }
        order.add("user_id", user.get("id"));
        return order;
    }

    /** Sets the order's picks; cars busy then are refused (422) unless the check is bypassed (then left out). */
    private static void setPicks(BackendState state, JsonObject order, List<Long> carIds, boolean bypassUnavailable) {
        OffsetDateTime startsAt = BackendState.time(order, "starts_at");
        OffsetDateTime endsAt = BackendState.time(order, "ends_at");
        long userId = order.get("user_id").getAsLong();
        for (JsonObject rental : state.all("rentals")) {
            if (rental.has("driver_id") && rental.get("driver_id").getAsLong() == userId
                    && !"canceled".equals(str(rental, "state"))
                    && BackendState.time(rental, "starts_at").isBefore(endsAt)
                    && BackendState.time(rental, "ends_at").isAfter(startsAt)) {
                throw BackendServer.Reply.error(422, "order_has_overlap", "You already have a rental at these dates.");
            }
        }
        JsonArray kept = new JsonArray();
        for (long carId : carIds) {
            state.get("cars", carId);
            if (SearchEndpoints.busy(state, carId, startsAt, endsAt)) {
                if (!bypassUnavailable) {
                    throw BackendServer.Reply.error(422, "unavailable_picked_cars", "Some cars are no longer available at these dates.");
                }
                continue;
            }
            kept.add(carId);
        }
        order.add("picked_car_ids", kept);
    }

    private static JsonObject pick(JsonObject order, long carId, String pickState) {
        JsonObject pick = new JsonObject();
        pick.add("order_id", order.get("id"));
        pick.add("user_id", order.get("user_id"));
        pick.addProperty("car_id", carId);
        pick.add("starts_at", order.get("starts_at"));
        pick.add("ends_at", order.get("ends_at"));
        pick.add("description", order.get("description"));
        pick.addProperty("state", pickState);
        return pick;
    }

    /** Whether the driver's profile allows booking: complete in the data, or the app says the wizard was just done. */
    private static boolean profileComplete(JsonObject user, Request request) {
        return !user.has("profile_complete") || bool(user, "profile_complete")
                || "true".equals(request.query("profile_wizard_completed"));
    }

    private static JsonObject orderResponse(BackendState state, Request request, JsonObject order, String redirectTo) {
        OffsetDateTime startsAt = BackendState.time(order, "starts_at");
        OffsetDateTime endsAt = BackendState.time(order, "ends_at");
        long days = startsAt != null && endsAt != null ? BackendState.days(startsAt, endsAt) : 0;
        JsonArray picks = new JsonArray();
        for (JsonElement carId : order.getAsJsonArray("picked_car_ids")) {
            picks.add(SearchEndpoints.orderCar(state, request, state.get("cars", carId.getAsLong()), days, true));
        }
        JsonObject out = new JsonObject();
        out.add("id", order.get("id"));
        out.add("picks", picks);
        // Order's display_* dates and times, as the request's steps show them.
        if (startsAt != null) {
            ZonedDateTime local = startsAt.atZoneSameInstant(state.zone());
            out.addProperty("display_start_date", DAY.format(local));
            out.addProperty("display_start_time", HOUR.format(local));
        }
        if (endsAt != null) {
            ZonedDateTime local = endsAt.atZoneSameInstant(state.zone());
            out.addProperty("display_end_date", DAY.format(local));
            out.addProperty("display_end_time", HOUR.format(local));
        }
        // The note under the summary's picks (a GenericItem row; the driver's own message stays in the order).
        JsonObject note = new JsonObject();
        note.addProperty("type", "message");
        JsonObject noteText = new JsonObject();
        noteText.addProperty("text", "Insurance and roadside assistance are included in every rental.");
        note.add("text", noteText);
        out.add("description_message", note);

        JsonObject meta = new JsonObject();
        meta.add("order_id", order.get("id"));
        meta.addProperty("order_country", state.setting("country"));
        meta.addProperty("is_order_valid", picks.size() > 0);
        meta.addProperty("unavailable_picks_count", 0);
        meta.add("bad_proba_levels", new JsonArray());

        JsonObject response = new JsonObject();
        response.add("order", out);
        response.add("meta", meta);
        if (redirectTo != null) response.addProperty("redirect_to", redirectTo);
        return response;
    }
}
