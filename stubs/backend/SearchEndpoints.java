// Part of the backend stand-in (see BackendServer): the search tab's car search,
// OrderRepository.getPicks (GET order/picks), shaped like the app's OrderPicksResponse / OrderCar /
// OrderFilter / OrderMeta / GenericPagination models, and the address search of
// AutoCompleteRepository (autocomplete/address, autocomplete/cities) over the data file's places. The cars come from the data file; the request
// picks them: where (position, viewport or address), when (dates: cars with an unavailability or a
// rental then are left out), filters (a filter's identifier is a car field), picked cars and page;
// a search near a place not served yet (one with an "alert") answers that alert.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static backend.BackendState.bool;
import static backend.BackendState.num;
import static backend.BackendState.str;

final class SearchEndpoints {

    /** Car fields the picks list carries, as OrderCar names them. */
    private static final String[] ORDER_CAR_FIELDS = {
            "id", "title", "is_newbie", "instant_bookable", "is_open", "display_localization", "display_specs",
            "display_badge", "latitude", "longitude", "stats", "proba_warning", "proba_level"};

    private SearchEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.api("GET", "order/picks", request -> picks(state, request));
        server.api("GET", "autocomplete/address", request -> autocomplete(state, request.query("input"), false));
        server.api("GET", "autocomplete/cities", request -> autocomplete(state, request.query("input"), true));
    }

    /**
     * Places whose name or address contains the input, as AutoCompleteResult names its fields (id,
     * name, source_type, latitude, longitude, selectable); its results carry coordinates, so the app
     * needs no place-details lookup.
     */
    private static JsonObject autocomplete(BackendState state, String input, boolean citiesOnly) {
        String wanted = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonObject place : state.all("places")) {
            String name = str(place, "name");
            String address = str(place, "address") == null ? name : str(place, "address");
            if (citiesOnly && place.has("type") && !"city".equals(str(place, "type"))) continue;
            if (wanted.isEmpty() || !(name.toLowerCase(Locale.ROOT).contains(wanted)
                    || address.toLowerCase(Locale.ROOT).contains(wanted))) continue;
            JsonObject result = new JsonObject();
            result.addProperty("id", "place-" + name.toLowerCase(Locale.ROOT).replace(' ', '-'));
            result.addProperty("name", address);
            result.addProperty("source_type", "syvafen");
            result.add("latitude", place.get("latitude"));
            result.add("longitude", place.get("longitude"));
            result.addProperty("selectable", true);
            results.add(result);
        }
        JsonObject response = new JsonObject();
        response.add("results", results);
        return response;
    }

    private static JsonObject picks(BackendState state, Request request) {
        List<JsonObject> cars = state.all("cars");
        String address = request.query("address");
        Double latitude = doubleQuery(request, "latitude");
        Double longitude = doubleQuery(request, "longitude");
        String placeName = null;
        if ((latitude == null || longitude == null) && address != null) {
            JsonObject place = place(state, address);
            if (place != null) {
                latitude = num(place, "latitude");
                longitude = num(place, "longitude");
                placeName = str(place, "name");
            }
        }

        // Where.
        Double swLat = doubleQuery(request, "requested_viewport[sw_lat]");
        Double swLng = doubleQuery(request, "requested_viewport[sw_lng]");
        Double neLat = doubleQuery(request, "requested_viewport[ne_lat]");
        Double neLng = doubleQuery(request, "requested_viewport[ne_lng]");
        List<JsonObject> found = new ArrayList<>();
        double radius = state.setting("search_radius_km") == null ? 30 : Double.parseDouble(state.setting("search_radius_km"));
        // A place of the data with an alert is not served yet: a search there answers 422 with that alert.
        for (JsonObject place : state.all("places")) {
            if (place.has("alert") && latitude != null && longitude != null
                    && distanceKm(latitude, longitude, num(place, "latitude"), num(place, "longitude")) <= radius) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "area_not_served");
                error.addProperty("localized_description", str(place.getAsJsonObject("alert"), "message"));
                error.add("alert", place.get("alert"));
                JsonArray errors = new JsonArray();
                errors.add(error);
                JsonObject body = new JsonObject();
                body.add("errors", errors);
                throw BackendServer.Reply.json(422, body);
            }
        }
        for (JsonObject car : cars) {
            double lat = num(car, "latitude");
            double lng = num(car, "longitude");
            if (swLat != null && swLng != null && neLat != null && neLng != null) {
                if (lat < swLat || lat > neLat || lng < swLng || lng > neLng) continue;
            } else if (latitude != null && longitude != null) {
                if (distanceKm(latitude, longitude, lat, lng) > radius) continue;
            } else if (address != null) {
                String city = str(car, "city");
                if (city == null || !address.toLowerCase(Locale.ROOT).contains(city.toLowerCase(Locale.ROOT))) continue;
            }
            found.add(car);
        }

        // When.
        OffsetDateTime startsAt = state.dateTime(request.query("start_date"), request.query("start_time"), LocalTime.MIN);
        OffsetDateTime endsAt = state.dateTime(request.query("end_date"), request.query("end_time"), LocalTime.of(23, 59));
        if (startsAt != null && endsAt != null) {
            found.removeIf(car -> busy(state, car.get("id").getAsLong(), startsAt, endsAt));
        }

        // Filters: a filter is on when the request names its identifier with true (or 1).
        JsonArray filters = new JsonArray();
        JsonArray knownFilters = state.data().getAsJsonArray("search_filters");
        if (knownFilters != null) {
            for (JsonElement element : knownFilters) {
                JsonObject filter = element.getAsJsonObject().deepCopy();
                String identifier = str(filter, "identifier");
                String value = request.query(identifier);
                boolean on = "true".equals(value) || "1".equals(value);
                filter.addProperty("value", on ? "true" : "false");
                if (on) found.removeIf(car -> !bool(car, identifier));
                filters.add(filter);
            }
        }

        // Order: nearest first when the search has a position.
        if (latitude != null && longitude != null) {
            double lat0 = latitude;
            double lng0 = longitude;
            found.sort(Comparator.comparingDouble(car -> distanceKm(lat0, lng0, num(car, "latitude"), num(car, "longitude"))));
        }

        Set<Long> picked = new HashSet<>();
        for (String id : request.queries("picked_car_ids[]")) picked.add(Long.parseLong(id));

        int pageSize = state.setting("picks_page_size") == null ? 10 : Integer.parseInt(state.setting("picks_page_size"));
        int page = request.query("page") == null ? 1 : Math.max(1, Integer.parseInt(request.query("page")));
        int from = Math.min(found.size(), (page - 1) * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        long days = startsAt != null && endsAt != null ? BackendState.days(startsAt, endsAt) : 0;

        JsonArray pageCars = new JsonArray();
        for (JsonObject car : found.subList(from, to)) {
            pageCars.add(orderCar(state, request, car, days, picked.contains(car.get("id").getAsLong())));
        }

        String where = placeName != null ? placeName : address;
        String header = found.size() + (found.size() == 1 ? " car" : " cars") + (where == null ? "" : " near " + where);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("display_header", header);
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("current_page", page);
        if (to < found.size()) pagination.addProperty("next_page", page + 1);

        JsonObject meta = new JsonObject();
        // A search with dates is the user's order in the making (OrderEndpoints).
        Long orderId = startsAt != null && endsAt != null
                ? OrderEndpoints.recordSearch(state, request, startsAt, endsAt, latitude, longitude, address) : null;
        if (orderId != null) meta.addProperty("order_id", orderId);
        meta.addProperty("order_country", state.setting("country"));
        meta.addProperty("is_order_valid", startsAt != null && endsAt != null && !found.isEmpty());
        meta.addProperty("unavailable_picks_count", 0);
        meta.add("bad_proba_levels", new JsonArray());

        JsonObject response = new JsonObject();
        response.add("cars", pageCars);
        response.add("filters", filters);
        response.add("meta", meta);
        response.add("pagination", pagination);
        response.addProperty("localized_header", header);
        response.addProperty("cars_count_to_initialize_map_zoom", Math.min(found.size(), 5));
        String selected = request.query("selected_car_id");
        if (selected != null) {
            for (JsonObject car : found) {
                if (car.get("id").getAsString().equals(selected)) response.addProperty("selected_car_id", Long.parseLong(selected));
            }
        }
        return response;
    }

    /** A car as the picks list and the order's picks show it (OrderCar), priced for the days asked. */
    static JsonObject orderCar(BackendState state, Request request, JsonObject car, long days, boolean picked) {
        JsonObject orderCar = new JsonObject();
        for (String field : ORDER_CAR_FIELDS) {
            if (car.has(field)) orderCar.add(field, car.get(field));
        }
        long id = car.get("id").getAsLong();
        orderCar.addProperty("is_picked", picked);
        orderCar.add("photos", Images.carPhotos(request, id));
        String symbol = state.setting("currency_symbol") == null ? "" : state.setting("currency_symbol");
        long perDay = Math.round(num(car, "price_per_day"));
        if (days > 0) {
            orderCar.addProperty("display_price", symbol + (perDay * days));
            orderCar.addProperty("display_price_details", days == 1 ? "for 1 day" : "for " + days + " days");
        } else {
            orderCar.addProperty("display_price", symbol + perDay);
            orderCar.addProperty("display_price_details", "per day");
        }
        return orderCar;
    }

    /** The place of the data file that an address names (by name or address text), or null. */
    static JsonObject place(BackendState state, String address) {
        String wanted = address.toLowerCase(Locale.ROOT);
        for (JsonObject place : state.all("places")) {
            String name = str(place, "name").toLowerCase(Locale.ROOT);
            String full = str(place, "address") == null ? name : str(place, "address").toLowerCase(Locale.ROOT);
            if (wanted.equals(full) || wanted.equals(name) || wanted.startsWith(name + ",") || wanted.contains(full)) {
                return place;
            }
        }
        return null;
    }

    /** Whether the car has an unavailability, or a rental not canceled, overlapping the period. */
    static boolean busy(BackendState state, long carId, OffsetDateTime startsAt, OffsetDateTime endsAt) {
        for (String collection : new String[]{"unavailabilities", "rentals"}) {
            for (JsonObject event : state.all(collection)) {
                if (!event.has("car_id") || event.get("car_id").getAsLong() != carId) continue;
                if ("canceled".equals(str(event, "state"))) continue;
                OffsetDateTime from = BackendState.time(event, "starts_at");
                OffsetDateTime to = BackendState.time(event, "ends_at");
                if (from != null && to != null && from.isBefore(endsAt) && to.isAfter(startsAt)) return true;
            }
        }
        return false;
    }

    private static Double doubleQuery(Request request, String name) {
        String value = request.query(name);
        return value == null || value.isEmpty() ? null : Double.valueOf(value);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
