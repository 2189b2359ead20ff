// Part of the backend stand-in (see BackendServer): a car as a driver sees it, from
// CarRepository: GET cars/{carId} (a cobalt SectionList built from the data file's car, with its price
// and availability for the requested dates), GET cars/{carId}/reviews, and a user's reviews
// (UserRepository users/{userId}/reviews). Review JSON follows the app's Review model; the car page
// links to its reviews (syvafen://dashboard/cars/{carId}/reviews, ReviewsActivity). GET rentals/{id}/car
// (CarRepository.getCarFromRental: the car page of a rental's car, from the rental page's car row or its
// rebook button) is the same page for the rental's car.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.OffsetDateTime;

import static backend.BackendState.bool;
import static backend.BackendState.num;
import static backend.BackendState.str;

final class CarEndpoints {

    private CarEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.api("GET", "cars/{carId}", request -> carShow(state, request, state.get("cars", request.longParam("carId"))));
        server.api("GET", "rentals/{id}/car", request ->
                carShow(state, request, RentalEndpoints.carOf(state, RentalEndpoints.rentalOf(state, request))));
        server.api("GET", "cars/{carId}/reviews", request -> {
            long carId = state.get("cars", request.longParam("carId")).get("id").getAsLong();
            JsonObject response = new JsonObject();
            response.add("reviews", reviews(state, "car_id", carId));
            return response;
        });
        server.api("GET", "users/{userId}/reviews", request -> {
            long userId = state.get("users", request.longParam("userId")).get("id").getAsLong();
            JsonArray asOwner = new JsonArray();
            for (JsonObject car : StartEndpoints.carsOf(state, state.get("users", userId))) {
                asOwner.addAll(reviews(state, "car_id", car.get("id").getAsLong()));
            }
            JsonObject response = new JsonObject();
            response.add("as_owner", asOwner);
            response.add("as_driver", reviews(state, "driver_id", userId));
            return response;
        });
    }

    /** The car show page: price for the asked dates, rating, place, owner, and the booking button. */
    private static JsonObject carShow(BackendState state, Request request, JsonObject car) {
        long carId = car.get("id").getAsLong();
        OffsetDateTime startsAt = state.dateTime(request.query("start_date"), request.query("start_time"), LocalTime.MIN);
        OffsetDateTime endsAt = state.dateTime(request.query("end_date"), request.query("end_time"), LocalTime.of(23, 59));
        boolean dated = startsAt != null && endsAt != null;
        boolean available = !dated || !SearchEndpoints.busy(state, carId, startsAt, endsAt);

        String symbol = state.setting("currency_symbol") == null ? "" : state.setting("currency_symbol");
        long perDay = Math.round(num(car, "price_per_day"));
        long days = dated ? BackendState.days(startsAt, endsAt) : 0;

        JsonArray summary = new JsonArray();
        JsonObject price = item("info_banner", "price");
        price.addProperty("title", dated ? symbol + (perDay * days) : symbol + perDay);
        price.addProperty("text", dated ? (days == 1 ? "for 1 day" : "for " + days + " days") : "per day");
        if (dated && !available) {
            price.addProperty("detail_text", "Not available on these dates");
            price.addProperty("modifier", "negative");
        }
        summary.add(price);
        JsonObject stats = car.getAsJsonObject("stats");
        if (stats != null) {
            JsonObject score = item("review_score", "review_score");
            score.add("average", stats.get("ratings_average"));
            score.add("count", stats.get("ratings_count"));
            summary.add(score);
            // The car's reviews (ReviewsActivity, through the router's car reviews link).
            int count = stats.has("ratings_count") ? stats.get("ratings_count").getAsInt() : 0;
            if (count > 0) {
                JsonObject reviews = item("basic", "reviews");
                reviews.addProperty("title", count == 1 ? "1 review" : count + " reviews");
                reviews.addProperty("url", "syvafen://dashboard/cars/" + carId + "/reviews");
                summary.add(reviews);
            }
        }
        JsonObject location = item("location_info", "location");
        location.addProperty("title", str(car, "display_localization"));
        location.addProperty("subtitle", str(car, "display_specs"));
        location.addProperty("car_title", str(car, "title"));
        summary.add(location);

        JsonArray sections = new JsonArray();
        sections.add(section("summary", null, summary));
        JsonObject owner = car.has("owner_id") ? state.find("users", car.get("owner_id").getAsLong()) : null;
        if (owner != null) {
            JsonArray ownerItems = new JsonArray();
            JsonObject ownerItem = item("basic", "owner");
            ownerItem.addProperty("title", StartEndpoints.publicUser(owner).get("display_name").getAsString());
            ownerItem.addProperty("subtitle", str(owner, "city"));
            ownerItems.add(ownerItem);
            sections.add(section("owner", "Owner", ownerItems));
        }

        JsonArray footerItems = new JsonArray();
        JsonObject book = item("button_primary", "book");
        book.addProperty("title", bool(car, "instant_bookable") ? "Book" : "Send a request");
        book.addProperty("enabled", available);
        footerItems.add(book);

        JsonObject meta = new JsonObject();
        meta.addProperty("car_id", String.valueOf(carId));
        meta.addProperty("instant_bookable", String.valueOf(bool(car, "instant_bookable")));
        meta.addProperty("available", String.valueOf(available));

        JsonObject page = new JsonObject();
        page.addProperty("title", str(car, "title"));
        page.add("sections", sections);
        page.add("sticky_footer_section", section("footer", null, footerItems));
        page.add("meta", meta);
        return page;
    }

    /** A car as the app's Car model has it (the car of an order, a rental, a payment). */
    static JsonObject carJson(BackendState state, Request request, JsonObject car) {
        JsonObject out = new JsonObject();
        long carId = car.get("id").getAsLong();
        out.addProperty("id", carId);
        for (String field : new String[]{"title", "plate_number", "latitude", "longitude", "is_open", "seats",
                "transmission", "energy", "description", "address"}) {
            if (car.has(field)) out.add(field, car.get(field));
        }
        if (!out.has("address")) out.add("address", car.get("display_localization"));
        out.add("price", car.get("price_per_day"));
        out.addProperty("url", request.baseUrl() + "/cars/" + carId);
        JsonObject owner = car.has("owner_id") ? state.find("users", car.get("owner_id").getAsLong()) : null;
        if (owner != null) out.add("owner", StartEndpoints.publicUser(owner));
        out.add("photos", Images.carPhotos(request, carId));
        return out;
    }

    /** Reviews whose field (car_id or driver_id) is the id, shaped like the Review model. */
    private static JsonArray reviews(BackendState state, String field, long id) {
        JsonArray list = new JsonArray();
        for (JsonObject review : state.all("reviews")) {
            if (!review.has(field) || review.get(field).getAsLong() != id) continue;
            JsonObject out = new JsonObject();
            out.add("rating", review.get("rating"));
            out.add("comment", review.get("comment"));
            out.add("created_at", review.get("created_at"));
            OffsetDateTime createdAt = BackendState.time(review, "created_at");
            if (createdAt != null) out.addProperty("display_created_at", createdAt.toLocalDate().toString());
            JsonObject author = review.has("author_id") ? state.find("users", review.get("author_id").getAsLong()) : null;
            if (author != null) {
                // The reviewer as others see them (User: public_name), with an avatar (none uploaded: no picture).
                JsonObject source = StartEndpoints.publicUser(author);
                if (!source.has("avatar")) source.add("avatar", new JsonObject());
                out.add("source", source);
            }
            list.add(out);
        }
        return list;
    }

    private static JsonObject item(String type, String identifier) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("identifier", identifier);
        return item;
    }

    private static JsonObject section(String identifier, String header, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("identifier", identifier);
        if (header != null) section.addProperty("header", header);
        section.add("items", items);
        return section;
    }
}
