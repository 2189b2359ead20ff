// Part of the backend stand-in (see BackendServer): what an owner's start loads, the cars tab
// (CarDashboardRepository GET dashboard/cars, a GenericResponse whose rows are "car" GenericItems
// (title, subtitle, image) linking to /dashboard/cars/{id}, or .../pending for a car waiting for its validation; CarGroupsRepository GET dashboard/car_groups), from the logged-in
// user's cars in the data file, with the tab's status and groups filters (owner_car_filters). A car's calendar (OwnerCarsRepository): GET dashboard/cars/{id}/events
// (its unavailabilities and rentals within the asked days, in the data's time zone), POST
// .../unavailabilities, POST .../unavailabilities/{id}/replace and DELETE .../unavailabilities/remove
// (by start and end); a new or moved unavailability that overlaps rentals of the car answers 422
// "overlapping_events" with those rentals, unless ignore_overlaps=true.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendState.str;
import static backend.BackendState.time;

final class OwnerEndpoints {

    private OwnerEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        // A car's own screens (dashboard, photos, season tiers recommendation).
        OwnerCarEndpoints.register(server);
        // The new car form's wizard.
        NewCarFormEndpoints.register(server);

        server.api("GET", "dashboard/cars", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> cars = new ArrayList<>(StartEndpoints.carsOf(state, user));
            String carState = request.query("car_state");
            if (carState != null) cars.removeIf(car -> !carState.equals(str(car, "state") == null ? "active" : str(car, "state")));
            String plate = request.query("plate_number");
            if (plate != null) {
                String wanted = plate.replace("-", "").toLowerCase(Locale.ROOT);
                cars.removeIf(car -> str(car, "plate_number") == null
                        || !str(car, "plate_number").replace("-", "").toLowerCase(Locale.ROOT).contains(wanted));
            }
            List<String> groups = request.queries("car_group_ids[]");
            if (!groups.isEmpty()) {
                cars.removeIf(car -> {
                    for (JsonObject group : state.all("car_groups")) {
                        if (groups.contains(group.get("id").getAsString())
                                && group.getAsJsonArray("car_ids").contains(car.get("id"))) return false;
                    }
                    return true;
                });
            }
            int perPage = request.query("per_page") == null ? 20 : Integer.parseInt(request.query("per_page"));
            int page = request.query("page") == null ? 1 : Math.max(1, Integer.parseInt(request.query("page")));
            int from = Math.min(cars.size(), (page - 1) * perPage);
            int to = Math.min(cars.size(), from + perPage);

            JsonObject pagination = new JsonObject();
            pagination.addProperty("display_header", cars.size() + (cars.size() == 1 ? " car" : " cars"));
            pagination.addProperty("total_count", cars.size());
            pagination.addProperty("current_page", page);
            if (to < cars.size()) pagination.addProperty("next_page", page + 1);
            JsonObject response = new JsonObject();
            response.add("pagination", pagination);
            if ("true".equals(request.query("only_pagination"))) return response;

            JsonArray rows = new JsonArray();
            for (JsonObject car : cars.subList(from, to)) {
                JsonObject row = new JsonObject();
                row.addProperty("type", "car");
                row.addProperty("identifier", "car_" + car.get("id").getAsLong());
                row.add("title", text(str(car, "title")));
                row.add("subtitle", text(str(car, "plate_number") == null
                        ? str(car, "display_localization") : str(car, "plate_number") + " · " + str(car, "display_localization")));
                // a car waiting for its validation opens its pending page, the others their dashboard
                row.addProperty("url", request.baseUrl() + "/dashboard/cars/" + car.get("id").getAsLong()
                        + ("pending".equals(str(car, "state")) ? "/pending" : ""));
                JsonObject image = new JsonObject();
                image.addProperty("type", "car");
                image.addProperty("url", Images.carPhotoUrl(request, car.get("id").getAsLong()));
                row.add("image", image);
                rows.add(row);
            }
            response.add("rows", rows);
            // The tab's filters (the data's owner_car_filters): the groups' values are the user's car groups,
            // and a value is selected when the request asks for it.
            JsonArray filters = new JsonArray();
            for (JsonObject filter : state.all("owner_car_filters")) {
                JsonObject copy = filter.deepCopy();
                boolean isGroups = "car_groups".equals(str(copy, "identifier"));
                if (isGroups) {
                    JsonArray values = new JsonArray();
                    for (JsonObject group : state.where("car_groups", owned -> owned.get("owner_id").equals(user.get("id")))) {
                        JsonObject value = new JsonObject();
                        value.addProperty("label", str(group, "name"));
                        value.addProperty("value", group.get("id").getAsString());
                        value.addProperty("enabled", true);
                        values.add(value);
                    }
                    copy.add("values", values);
                }
                for (JsonElement value : copy.getAsJsonArray("values")) {
                    String wanted = str(value.getAsJsonObject(), "value");
                    value.getAsJsonObject().addProperty("selected", isGroups ? groups.contains(wanted) : wanted.equals(carState));
                }
                filters.add(copy);
            }
            response.add("filters", filters);
            return response;
        });

        server.api("GET", "dashboard/car_groups", request -> {
            long userId = request.requireUser().get("id").getAsLong();
            JsonArray groups = new JsonArray();
            for (JsonObject group : state.all("car_groups")) {
                if (group.has("owner_id") && group.get("owner_id").getAsLong() == userId) {
                    groups.add(BackendState.without(group, "owner_id"));
                }
            }
            JsonObject response = new JsonObject();
            response.add("car_groups", groups);
            return response;
        });

        server.api("GET", "dashboard/cars/{carId}/events", request -> {
            JsonObject car = ownedCar(state, request);
            long carId = car.get("id").getAsLong();
            LocalDate from = LocalDate.parse(request.query("starts_on"));
            LocalDate to = LocalDate.parse(request.query("ends_on"));
            OffsetDateTime start = from.atStartOfDay(state.zone()).toOffsetDateTime();
            OffsetDateTime end = to.plusDays(1).atStartOfDay(state.zone()).toOffsetDateTime();
            JsonArray events = new JsonArray();
            for (JsonObject event : carEvents(state, carId, null)) {
                if (time(event, "starts_at").isBefore(end) && time(event, "ends_at").isAfter(start)) events.add(event);
            }
            JsonObject response = new JsonObject();
            response.addProperty("time_zone", state.zone().getId());
            response.add("events", events);
            return response;
        });

        server.api("POST", "dashboard/cars/{carId}/unavailabilities", request -> {
            long carId = ownedCar(state, request).get("id").getAsLong();
            JsonObject unavailability = unavailabilityFrom(state, request, carId, null);
            state.insert("unavailabilities", unavailability);
            // An empty body, not a 204: the app's Retrofit (2.9) reads a suspend Unit call's 204 as a
            // null body and throws.
            return new JsonObject();
        });

        server.api("POST", "dashboard/cars/{carId}/unavailabilities/{id}/replace", request -> {
            long carId = ownedCar(state, request).get("id").getAsLong();
            JsonObject existing = state.get("unavailabilities", request.longParam("id"));
            if (existing.get("car_id").getAsLong() != carId) {
                throw BackendServer.Reply.error(404, "not_found", "No unavailability " + request.param("id"));
            }
            JsonObject replacement = unavailabilityFrom(state, request, carId, existing.get("id").getAsLong());
            for (String key : new String[]{"starts_at", "ends_at", "reason"}) existing.add(key, replacement.get(key));
            return new JsonObject();
        });

        server.api("DELETE", "dashboard/cars/{carId}/unavailabilities/remove", request -> {
            long carId = ownedCar(state, request).get("id").getAsLong();
            OffsetDateTime startsAt = dateTime(request.query("starts_at"));
            OffsetDateTime endsAt = dateTime(request.query("ends_at"));
            boolean removed = false;
            for (JsonObject unavailability : state.all("unavailabilities")) {
                if (unavailability.get("car_id").getAsLong() == carId
                        && time(unavailability, "starts_at").isEqual(startsAt)
                        && time(unavailability, "ends_at").isEqual(endsAt)) {
                    removed |= state.remove("unavailabilities", unavailability.get("id").getAsLong());
                }
            }
            if (!removed) throw BackendServer.Reply.error(404, "not_found", "No unavailability at these dates");
            return new JsonObject();
        });
    }

    /** A date-time as the app sends it (OffsetDateTime's text); a '+' of the offset may arrive as a space. */
    private static OffsetDateTime dateTime(String text) {
        if (text == null) throw BackendServer.Reply.error(422, "invalid_dates", "A date is missing.");
        return OffsetDateTime.parse(text.trim().replace(' ', '+'));
    }

    /** The car of the path's {carId}, which must be the logged-in user's. */
    private static JsonObject ownedCar(BackendState state, Request request) {
        JsonObject user = request.requireUser();
        JsonObject car = state.get("cars", request.longParam("carId"));
        if (!car.has("owner_id") || car.get("owner_id").getAsLong() != user.get("id").getAsLong()) {
            throw BackendServer.Reply.error(404, "not_found", "No car " + request.param("carId"));
        }
        return car;
    }

    /** The car's unavailabilities and rentals (not canceled) as the app's CarEvent, but the one skipped. */
    private static List<JsonObject> carEvents(BackendState state, long carId, Long skippedUnavailabilityId) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject unavailability : state.all("unavailabilities")) {
            if (unavailability.get("car_id").getAsLong() != carId) continue;
            if (skippedUnavailabilityId != null && unavailability.get("id").getAsLong() == skippedUnavailabilityId) continue;
            JsonObject event = new JsonObject();
            event.add("id", unavailability.get("id"));
            event.addProperty("event_type", "unavailability");
            event.add("starts_at", unavailability.get("starts_at"));
            event.add("ends_at", unavailability.get("ends_at"));
            event.addProperty("reason", str(unavailability, "reason") == null ? "other" : str(unavailability, "reason"));
            events.add(event);
        }
        for (JsonObject rental : state.all("rentals")) {
            if (!rental.has("car_id") || rental.get("car_id").getAsLong() != carId) continue;
            if ("canceled".equals(str(rental, "state"))) continue;
            JsonObject event = new JsonObject();
            event.add("id", rental.get("id"));
            event.addProperty("event_type", "rental");
            event.add("starts_at", rental.get("starts_at"));
            event.add("ends_at", rental.get("ends_at"));
            JsonObject driver = rental.has("driver_id") ? state.find("users", rental.get("driver_id").getAsLong()) : null;
            if (driver != null) {
                JsonObject who = new JsonObject();
                who.addProperty("name", str(driver, "first_name") + " " + str(driver, "last_name").charAt(0) + ".");
                who.add("image_url", null);
                event.add("driver", who);
            }
            events.add(event);
        }
        return events;
    }

    /**
     * An unavailability from the form fields starts_at, ends_at, reason, ignore_overlaps. Answers 422
     * when the end is not after the start, when the reason is missing, and "overlapping_events" when
     * it overlaps rentals of the car (each with its driver) and overlaps are not ignored.
     */
    private static JsonObject unavailabilityFrom(BackendState state, Request request, long carId, Long replacedId) {
        OffsetDateTime startsAt = dateTime(request.form("starts_at"));
        OffsetDateTime endsAt = dateTime(request.form("ends_at"));
        if (!endsAt.isAfter(startsAt)) {
            throw BackendServer.Reply.error(422, "invalid_dates", "The end must be after the start.", "ends_at");
        }
        String reason = request.form("reason");
        if (reason == null || reason.isEmpty()) {
            throw BackendServer.Reply.error(422, "invalid", "Choose a reason.", "reason");
        }
        reason = reason.toLowerCase(Locale.ROOT);
        if (!"true".equals(request.form("ignore_overlaps"))) {
            JsonArray overlapping = new JsonArray();
            for (JsonObject event : carEvents(state, carId, replacedId)) {
                if ("rental".equals(str(event, "event_type")) && time(event, "starts_at").isBefore(endsAt) && time(event, "ends_at").isAfter(startsAt)) overlapping.add(event);
            }
            if (overlapping.size() > 0) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "overlapping_events");
                error.addProperty("localized_description", overlapping.size() == 1
                        ? "This period overlaps another event of this car."
                        : "This period overlaps " + overlapping.size() + " other events of this car.");
                error.add("overlapping_events", overlapping);
                JsonArray errors = new JsonArray();
                errors.add(error);
                JsonObject root = new JsonObject();
                root.add("errors", errors);
                throw BackendServer.Reply.json(422, root);
            }
        }
        JsonObject unavailability = new JsonObject();
        unavailability.addProperty("car_id", carId);
        unavailability.addProperty("starts_at", startsAt.toString());
        unavailability.addProperty("ends_at", endsAt.toString());
        unavailability.addProperty("reason", reason);
        return unavailability;
    }

    /** A GenericItem's text ({"text": ...}). */
    private static JsonObject text(String value) {
        JsonObject text = new JsonObject();
        text.addProperty("text", value);
        return text;
    }
}
