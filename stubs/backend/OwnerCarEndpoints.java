// Part of the backend stand-in (see BackendServer): one owner car's screens. GET dashboard/cars/{id}
// (CarDashboardRepository's CarDashboard: the car's summary, its main actions (calendar, checklist,
// photos, reviews, tolls, as the app's routes name them), its other actions (visibility, pricing, season
// prices) and the season tiers recommendation); GET dashboard/cars/{id}/checklist and .../tolls_details (SectionLists); the car keys
// (GET dashboard/car_keys: the owner's connected cars; tokens for their box (its box_provider), "processing" when made then "completed"; lock/unlock reports kept); GET dashboard/cars/recommendations (SeasonTiersRecommendations); GET, POST and
// DELETE cars/{id}/photos (CarPhotosRepository: the car's photos, kept per car in memory, a posted
// photo taking the file's url at its index). Only the owner of the car gets them; others get 404.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.BackendState.str;

final class OwnerCarEndpoints {

    private OwnerCarEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        // The owner landing's earnings estimator.
        EstimatorEndpoints.register(server);

        server.api("GET", "dashboard/cars/recommendations", request -> {
            JsonObject user = request.requireUser();
            JsonObject recommendations = new JsonObject();
            recommendations.addProperty("title", "Adjust your prices to the seasons");
            recommendations.addProperty("subtitle", "Season tiers");
            JsonArray photoUrls = new JsonArray();
            for (JsonObject car : StartEndpoints.carsOf(state, user)) {
                photoUrls.add(Images.carPhotoUrl(request, car.get("id").getAsLong()));
            }
            recommendations.add("photo_urls", photoUrls);
            recommendations.addProperty("url", request.baseUrl() + "/dashboard/cars/season_tiers");
            return recommendations;
        });

        server.api("GET", "dashboard/cars/{carId}", request -> {
            JsonObject car = ownCar(state, request);
            long carId = car.get("id").getAsLong();
            JsonObject info = new JsonObject();
            info.addProperty("title", str(car, "title"));
            info.addProperty("plate_number", str(car, "plate_number"));
            if (car.has("stats")) info.add("stats", car.get("stats"));
            info.add("photos", photos(state, request, carId));
            info.addProperty("address", str(car, "display_localization"));
            if (car.has("latitude")) info.add("latitude", car.get("latitude"));
            if (car.has("longitude")) info.add("longitude", car.get("longitude"));

            String base = request.baseUrl();
            JsonObject main = new JsonObject();
            main.addProperty("header", "Manage your car");
            JsonArray items = new JsonArray();
            items.add(item("Calendar", base + "/dashboard/cars/" + carId + "/calendar"));
            items.add(item("Checklist", "syvafen://dashboard/cars/" + carId + "/checklist"));
            items.add(item("Photos", "syvafen://dashboard/cars/" + carId + "/photos"));
            items.add(item("Reviews", "syvafen://dashboard/cars/" + carId + "/reviews"));
            main.add("items", items);

            JsonObject secondary = new JsonObject();
            secondary.addProperty("title", "More actions");
            JsonArray secondaryItems = new JsonArray();
            JsonObject visibility = item("Unlist your car", base + "/dashboard/cars/" + carId + "/visibility");
            visibility.addProperty("identifier", "visibility");
            secondaryItems.add(visibility);
            secondaryItems.add(item("Pricing", base + "/dashboard/cars/" + carId + "/pricing"));
            secondaryItems.add(item("Season prices", base + "/dashboard/cars/season_tiers/recommendations"));
            secondary.add("items", secondaryItems);

            JsonObject recommendations = new JsonObject();
            JsonArray recommendationItems = new JsonArray();
            JsonObject seasonTiers = item("Adjust your prices to the seasons", base + "/dashboard/cars/season_tiers/recommendations");
            seasonTiers.addProperty("subtitle", "See the prices we recommend for each season.");
            recommendationItems.add(seasonTiers);
            recommendations.add("items", recommendationItems);

            JsonObject tolls = new JsonObject();
            JsonArray tollItems = new JsonArray();
            JsonObject tollItem = item("Tolls", "syvafen://dashboard/cars/" + carId + "/tolls_details");
            tollItem.addProperty("subtitle", "The tolls of your car's rentals");
            tollItems.add(tollItem);
            tolls.add("items", tollItems);

            JsonObject dashboard = new JsonObject();
            dashboard.add("info_section", info);
            dashboard.add("main_actions_section", main);
            dashboard.add("secondary_actions_section", secondary);
            dashboard.add("owner_recommendations_section", recommendations);
            dashboard.add("owner_tool_record_entries_section", tolls);
            return dashboard;
        });

        // The car's setup checklist: photos, calendar (the item ChecklistActivity opens with its origin)
        // and prices, each done or to do.
        server.api("GET", "dashboard/cars/{carId}/checklist", request -> {
            JsonObject car = ownCar(state, request);
            long carId = car.get("id").getAsLong();
            boolean hasOwnPhotos = !state.where("car_photos", p -> p.get("car_id").getAsLong() == carId
                    && p.get("id").getAsLong() > 1000).isEmpty();
            JsonArray items = new JsonArray();
            items.add(checklistItem("photos", "Add photos of your car", hasOwnPhotos,
                    "syvafen://dashboard/cars/" + carId + "/photos"));
            items.add(checklistItem("calendar", "Keep your calendar up to date", false,
                    request.baseUrl() + "/dashboard/cars/" + carId + "/calendar"));
            items.add(checklistItem("prices", "Adjust your prices to the seasons", false,
                    request.baseUrl() + "/dashboard/cars/season_tiers/recommendations"));
            return sectionList(str(car, "title"), "To get more rentals", items);
        });

        // The tolls of the car's rentals: none in the data, so a note saying so.
        server.api("GET", "dashboard/cars/{carId}/tolls_details", request -> {
            ownCar(state, request);
            JsonArray items = new JsonArray();
            JsonObject note = new JsonObject();
            note.addProperty("type", "note");
            note.addProperty("text", "No toll has been charged on your car's rentals yet.");
            items.add(note);
            return sectionList("Tolls", "Tolls of your rentals", items);
        });

        // The owner's connected cars, whose keys the app holds (car keys screen, remote lock).
        server.api("GET", "dashboard/car_keys", request -> {
            JsonObject user = request.requireUser();
            JsonArray items = new JsonArray();
            for (JsonObject car : StartEndpoints.carsOf(state, user)) {
                if (!BackendState.bool(car, "is_open")) continue;
                JsonObject item = new JsonObject();
                item.add("car_id", car.get("id"));
                item.addProperty("title", str(car, "title"));
                item.addProperty("subtitle", str(car, "display_localization"));
                item.addProperty("photo_url", Images.carPhotoUrl(request, car.get("id").getAsLong()));
                item.addProperty("plate_number", str(car, "plate_number"));
                item.addProperty("lock_immobilizer", false);
                item.addProperty("expired_token", false);
                items.add(item);
            }
            JsonObject keys = new JsonObject();
            keys.addProperty("title", "Your car keys");
            keys.add("car_key_items", items);
            return keys;
        });

        // A Bluetooth token for the owner's connected car (the car's box is the device stand-in).
        server.api("POST", "dashboard/cars/{carId}/tokens", request -> ownerToken(state, ownCar(state, request), null));
        server.api("GET", "dashboard/cars/{carId}/tokens/{tokenId}",
                request -> ownerToken(state, ownCar(state, request), request.longParam("tokenId")));

        // What the box answered to a lock or unlock with the owner's token, kept as received.
        for (String command : new String[]{"lock", "unlock"}) {
            server.api("POST", "dashboard/car_keys/" + command + "_with_token", request -> {
                request.requireUser();
                JsonObject report = new JsonObject();
                report.addProperty("command", command);
                report.addProperty("car_state", request.body);
                state.insert("owner_car_commands", report);
                return null;
            });
        }

        server.api("GET", "cars/{carId}/photos", request -> {
            JsonObject car = ownCar(state, request);
            return photos(state, request, car.get("id").getAsLong());
        });

        server.api("POST", "cars/{carId}/photos", request -> {
            long carId = ownCar(state, request).get("id").getAsLong();
            String url = request.form("file_url");
            if (url == null || url.isEmpty()) {
                throw BackendServer.Reply.error(422, "invalid", "A photo is needed.", "file_url");
            }
            int index = request.form("photo_index") == null ? photos(state, request, carId).size()
                    : Integer.parseInt(request.form("photo_index"));
            stored(state, request, carId);
            // The photo at that index is replaced.
            for (JsonObject photo : state.where("car_photos", p -> p.get("car_id").getAsLong() == carId
                    && p.get("photo_index").getAsInt() == index)) {
                state.remove("car_photos", photo.get("id").getAsLong());
            }
            // New photos are numbered from 1001, apart from the placeholders' ids (the cars' ids).
            long id = 1000;
            for (JsonObject other : state.all("car_photos")) id = Math.max(id, other.get("id").getAsLong());
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id + 1);
            photo.addProperty("car_id", carId);
            photo.addProperty("photo_index", index);
            photo.addProperty("url", url);
            photo.addProperty("thumb_url", url);
            photo.addProperty("thumb_large_url", url);
            return BackendState.without(state.insert("car_photos", photo), "car_id");
        });

        server.api("DELETE", "cars/{carId}/photos/{photoId}", request -> {
            long carId = ownCar(state, request).get("id").getAsLong();
            stored(state, request, carId);
            JsonObject photo = state.find("car_photos", request.longParam("photoId"));
            if (photo == null || photo.get("car_id").getAsLong() != carId
                    || !state.remove("car_photos", photo.get("id").getAsLong())) {
                throw BackendServer.Reply.error(404, "not_found", "No photo " + request.param("photoId"));
            }
            return new JsonObject();
        });
    }

    /** The logged-in owner's car named by the path, else 404. */
    private static JsonObject ownCar(BackendState state, Request request) {
        JsonObject user = request.requireUser();
        long carId = request.longParam("carId");
        for (JsonObject car : StartEndpoints.carsOf(state, user)) {
            if (car.get("id").getAsLong() == carId) return car;
        }
        throw BackendServer.Reply.error(404, "not_found", "No car " + carId);
    }

    /** A car's photos start as its one placeholder picture; they are kept once the owner edits them. */
    private static void stored(BackendState state, Request request, long carId) {
        if (!state.where("car_photo_sets", set -> set.get("car_id").getAsLong() == carId).isEmpty()) return;
        JsonObject set = new JsonObject();
        set.addProperty("car_id", carId);
        state.insert("car_photo_sets", set);
        for (com.google.gson.JsonElement element : Images.carPhotos(request, carId)) {
            // The placeholder keeps its id, the one the app was given.
            JsonObject photo = element.getAsJsonObject().deepCopy();
            photo.addProperty("car_id", carId);
            state.insert("car_photos", photo);
        }
    }

    private static JsonArray photos(BackendState state, Request request, long carId) {
        if (state.where("car_photo_sets", set -> set.get("car_id").getAsLong() == carId).isEmpty()) {
            return Images.carPhotos(request, carId);
        }
        List<JsonObject> kept = state.where("car_photos", p -> p.get("car_id").getAsLong() == carId);
        kept.sort((a, b) -> Integer.compare(a.get("photo_index").getAsInt(), b.get("photo_index").getAsInt()));
        JsonArray photos = new JsonArray();
        for (JsonObject photo : kept) photos.add(BackendState.without(photo, "car_id"));
        return photos;
    }

    private static JsonObject ownerToken(BackendState state, JsonObject car, Long tokenId) {
        if (!BackendState.bool(car, "is_open")) {
            throw BackendServer.Reply.error(422, "not_connected", "This car has no connected box.");
        }
        long carId = car.get("id").getAsLong();
        JsonObject token = new JsonObject();
        token.addProperty("token_id", tokenId == null ? carId : tokenId);
        // made on request, then ready for the app to keep
        token.addProperty("status", tokenId == null ? "processing" : "completed");
        token.addProperty("device_id", "stand-in-box-car-" + carId);
        token.addProperty("token", AgreementEndpoints.key("stand-in-owner-token-" + carId));
        token.addProperty("session_key", AgreementEndpoints.key("stand-in-session-car-" + carId));
        token.addProperty("valid_until", java.time.OffsetDateTime.now(state.zone()).plusDays(2).toString());
        // the car's box: its "box_provider" in the data (vulog, getaround_connect), else one the app takes as Invers
        token.addProperty("provider_name", car.has("box_provider") ? str(car, "box_provider") : "stand-in");
        return token;
    }

    private static JsonObject checklistItem(String identifier, String title, boolean done, String url) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "basic");
        item.addProperty("identifier", identifier);
        item.addProperty("title", title);
        item.addProperty("subtitle", done ? "Done" : "To do");
        item.addProperty("state", done ? "success" : "pending");
        item.addProperty("url", url);
        return item;
    }

    private static JsonObject sectionList(String title, String header, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("header", header);
        section.add("items", items);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject sectionList = new JsonObject();
        sectionList.addProperty("title", title);
        sectionList.add("sections", sections);
        return sectionList;
    }

    private static JsonObject item(String title, String url) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("url", url);
        return item;
    }
}
