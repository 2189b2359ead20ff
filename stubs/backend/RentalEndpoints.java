// Part of the backend stand-in (see BackendServer): a user's rentals
// from RentalRepository (dashboard/rentals: the rentals tab by state, the quick search, the rental
// page, the predictive tolling guide, the owner's cancellation), RentalTollsRepository (tolls
// details), RentalAgreementRepository (the car's location), SecondaryDriversRepository (intro and
// accepting an invitation) and RoadsideAssistanceRepository. Rentals are the data file's
// "rentals" (as bookings add them); a rental may give its times relative to the server's start
// ("starts_in_hours", "ends_in_hours") so that its state (upcoming, ongoing, past) holds on any day.
// The data file's rentals are those of a driver of their own ("rental_drivers", joined to the users
// when the server is made) with cars of their own ("rental_cars", read here only), so that the
// search, the owner's car list and the booking checks of the other areas never meet them.
// JSON shapes follow the app's models: GenericResponse rows, cobalt SectionLists, CarLocation,
// GetCancellationResponse / PostCancellationResponse.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendState.bool;
import static backend.BackendState.str;

final class RentalEndpoints {

    /** The tabs of the rentals list, in their order: the rental_state filter's values. */
    static final String[][] STATES = {
            {"ongoing", "Ongoing"}, {"upcoming", "Upcoming"}, {"past", "Past"}, {"canceled", "Canceled"}};

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH);
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private RentalEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        placeRelativeTimes(state);
        for (JsonObject driver : state.all("rental_drivers")) {
            if (state.find("users", driver.get("id").getAsLong()) != null) continue;
            JsonArray cards = driver.has("credit_cards") ? driver.getAsJsonArray("credit_cards") : new JsonArray();
            state.insert("users", BackendState.without(driver, "credit_cards"));
            for (JsonElement card : cards) {
                JsonObject saved = card.getAsJsonObject().deepCopy();
                saved.add("user_id", driver.get("id"));
                state.insert("credit_cards", saved);
            }
        }

        // RentalRepository.getRentalIndex: page, rental_state (null: the selected tab), user_behavior.
        server.api("GET", "dashboard/rentals", request -> rentalIndex(state, request));

        server.api("GET", "dashboard/rentals/quick_search", request -> {
            JsonObject user = request.requireUser();
            String query = request.query("query") == null ? "" : request.query("query").toLowerCase(Locale.ROOT);
            JsonArray rows = new JsonArray();
            for (JsonObject rental : rentalsOf(state, user, "owner")) {
                JsonObject car = carOf(state, rental);
                JsonObject driver = state.find("users", rental.get("driver_id").getAsLong());
                String text = (str(car, "title") + " " + str(car, "plate_number") + " " + fullName(driver)
                        + " " + rental.get("id").getAsLong()).toLowerCase(Locale.ROOT);
                if (!query.isEmpty() && !text.contains(query)) continue;
                JsonObject row = new JsonObject();
                row.add("id", rental.get("id"));
                row.addProperty("title", str(car, "title") + " · " + fullName(driver));
                row.addProperty("subtitle", period(state, rental));
                row.addProperty("url", rentalUrl(request, rental));
                rows.add(row);
            }
            JsonObject response = new JsonObject();
            response.add("rows", rows);
            return response;
        });

        server.api("GET", "dashboard/rentals/{id}", request -> rentalShow(state, request, rentalOf(state, request)));

        server.api("GET", "dashboard/rentals/{id}/tolls_details", request -> {
            JsonObject rental = rentalOf(state, request);
            JsonArray items = new JsonArray();
            JsonArray tolls = rental.has("tolls") ? rental.getAsJsonArray("tolls") : new JsonArray();
            for (JsonElement element : tolls) {
                JsonObject toll = element.getAsJsonObject();
                JsonObject item = item("detail", "toll");
                item.addProperty("title", str(toll, "place"));
                item.addProperty("detail_text", price(state, BackendState.num(toll, "amount")));
                items.add(item);
            }
            if (tolls.size() == 0) {
                JsonObject none = item("basic", "no_tolls");
                none.addProperty("title", "No tolls recorded for this rental yet.");
                items.add(none);
            }
            JsonObject page = new JsonObject();
            page.addProperty("title", "Tolls");
            JsonArray sections = new JsonArray();
            sections.add(section("tolls", "Tolls of the rental", items));
            page.add("sections", sections);
            return page;
        });

        server.api("GET", "dashboard/rentals/{id}/predictive_tolling_guide", request -> {
            JsonObject rental = rentalOf(state, request);
            JsonArray items = new JsonArray();
            String[][] steps = {
                    {"Drive through the toll lanes marked with the electronic badge", "The car's badge pays the toll."},
                    {"Tolls are charged after the rental", "They show in the rental's tolls details."}};
            for (String[] step : steps) {
                JsonObject item = item("basic_subtitled", "step");
                item.addProperty("title", step[0]);
                item.addProperty("subtitle", step[1]);
                items.add(item);
            }
            JsonObject details = item("action", "tolls_details");
            details.addProperty("title", "See the tolls of this rental");
            details.addProperty("url", "syvafen://dashboard/rentals/" + rental.get("id").getAsLong() + "/tolls_details");
            items.add(details);
            JsonObject page = new JsonObject();
            page.addProperty("title", "Tolls guide");
            JsonArray sections = new JsonArray();
            sections.add(section("guide", "How tolls work", items));
            page.add("sections", sections);
            return page;
        });

        // RentalRepository's extension: the dates the driver may pick, the greatest end for a
        // start, the priced preview of new dates, and the change itself (paid with a saved card).
        server.api("GET", "dashboard/rentals/{id}/extensions/new", request -> {
            JsonObject rental = driverRental(state, request);
            boolean started = !"upcoming".equals(stateOf(state, rental));
            OffsetDateTime startsAt = BackendState.time(rental, "starts_at");
            JsonObject extension = new JsonObject();
            extension.addProperty("starts_at", startsAt.toString());
            extension.addProperty("ends_at", BackendState.time(rental, "ends_at").toString());
            extension.addProperty("minimum_starts_at", (started ? startsAt : minimumStart(state, rental)).toString());
            extension.addProperty("maximum_ends_at", maximumEnd(state, rental, startsAt).toString());
            extension.addProperty("maximum_duration_in_days", MAXIMUM_DURATION_DAYS);
            extension.addProperty("can_postpone_starts_at", !started);
            extension.addProperty("can_advance_ends_at", false);
            extension.addProperty("can_change_both_starts_at_ends_at", !started);
            // the days and hours the car's owner hands it over (the car's daily_schedule), else any
            JsonObject car = carOf(state, rental);
            extension.add("daily_schedule", car.has("daily_schedule") ? car.get("daily_schedule") : new JsonArray());
            extension.addProperty("time_zone", state.zone().getId());
            extension.addProperty("time_picker_interval_minutes", 30);
            return extension;
        });

        server.api("GET", "dashboard/rentals/{id}/extensions/maximum_ends_at", request -> {
            JsonObject rental = driverRental(state, request);
            String considered = request.query("considered_starts_at");
            OffsetDateTime startsAt = considered == null ? BackendState.time(rental, "starts_at") : OffsetDateTime.parse(considered);
            JsonObject response = new JsonObject();
            response.addProperty("maximum_ends_at", maximumEnd(state, rental, startsAt).toString());
            return response;
        });

        server.api("GET", "dashboard/rentals/{id}/extensions/preview", request -> {
            JsonObject rental = driverRental(state, request);
            OffsetDateTime startsAt = parseTime(request.query("starts_at"));
            OffsetDateTime endsAt = parseTime(request.query("ends_at"));
            checkNewDates(state, rental, startsAt, endsAt);
            return preview(state, request, rental, startsAt, endsAt);
        });

        BackendServer.Handler change = request -> {
            JsonObject rental = driverRental(state, request);
            OffsetDateTime startsAt = parseTime(request.form("starts_at"));
            OffsetDateTime endsAt = parseTime(request.form("ends_at"));
            checkNewDates(state, rental, startsAt, endsAt);
            double delta = deltaAmount(state, rental, startsAt, endsAt);
            String cardId = request.form("credit_card_id");
            if (delta > 0 && request.form("payment_id") == null) {
                // No card chosen: the driver's default card, the one the preview shows.
                JsonObject card = cardId == null ? defaultCard(state, rental) : null;
                if (card != null) cardId = String.valueOf(card.get("id").getAsLong());
                if (cardId == null) {
                    return BackendServer.Reply.error(422, "payment_required", "Choose a card to pay the change.", "credit_card_id");
                }
                // The card is charged at the processor (Billing), which declines unless a test accepts cards.
                if (!Billing.chargesSavedCards()) {
                    return BackendServer.Reply.error(422, "card_declined", "Your card was declined.", "credit_card_id");
                }
            }
            rental.addProperty("starts_at", startsAt.toString());
            rental.addProperty("ends_at", endsAt.toString());
            rental.addProperty("total_price", BackendState.num(rental, "total_price") + delta);
            JsonArray extensions = rental.has("extensions") ? rental.getAsJsonArray("extensions") : new JsonArray();
            JsonObject record = new JsonObject();
            record.addProperty("starts_at", startsAt.toString());
            record.addProperty("ends_at", endsAt.toString());
            record.addProperty("amount", delta);
            if (cardId != null) record.addProperty("credit_card_id", Long.parseLong(cardId));
            if (request.form("payment_id") != null) record.addProperty("payment_id", Long.parseLong(request.form("payment_id")));
            extensions.add(record);
            rental.add("extensions", extensions);
            // The change made, in a body: the app's suspend call (Unit) takes no empty 204 on Retrofit 2.9.
            return record;
        };
        server.api("POST", "dashboard/rentals/{id}/extensions", change);
        server.api("PATCH", "dashboard/rentals/{id}/extensions", change);

        // RentalAgreementRepository.getCarLocation: where the car of the rental stands.
        server.api("GET", "rentals/{id}/{type}/car/location", request -> {
            JsonObject rental = rentalOf(state, request);
            JsonObject car = carOf(state, rental);
            JsonObject location = new JsonObject();
            location.addProperty("title", str(car, "title"));
            location.addProperty("plate_number", str(car, "plate_number"));
            location.add("latitude", car.get("latitude"));
            location.add("longitude", car.get("longitude"));
            location.addProperty("address", car.has("address") ? str(car, "address") : str(car, "display_localization"));
            location.addProperty("text", "The car is parked here.");
            JsonObject help = new JsonObject();
            help.addProperty("localized_header", "Help");
            JsonArray articles = new JsonArray();
            JsonObject article = new JsonObject();
            article.addProperty("title", "I can't find the car");
            article.addProperty("url", request.baseUrl() + "/help/articles/cant-find-car");
            articles.add(article);
            help.add("articles", articles);
            JsonObject response = new JsonObject();
            response.add("location_section", location);
            response.add("help_section", help);
            return response;
        });

        // RentalRepository.getCancellation: the owner's cancellation terms (404 for anyone else).
        server.api("GET", "dashboard/rentals/{id}/cancellation/new", request -> {
            JsonObject rental = rentalOf(state, request);
            requireOwner(request, rental);
            if (!cancellable(state, rental)) {
                return BackendServer.Reply.error(422, "not_cancellable", "This rental can no longer be canceled.");
            }
            JsonObject driver = state.get("users", rental.get("driver_id").getAsLong());
            long ownerCancellations = cancellationsBy(state, request.requireUser());
            JsonObject response = new JsonObject();
            response.addProperty("current_cancellation_rate", rate(state, request.requireUser(), 0));
            response.addProperty("new_cancellation_rate", rate(state, request.requireUser(), 1));
            response.addProperty("fees_amount", price(state, ownerCancellations == 0 ? 0 : 30));
            response.addProperty("late_fees_amount", price(state, 50));
            response.addProperty("cancellation_rate_threshold", "10%");
            response.addProperty("cancellation_case", ownerCancellations == 0
                    ? "one_of_the_owner_first_cancellations" : "regular_cancellation");
            response.addProperty("rental_starting_limit_in_hours", "24");
            JsonObject rentalJson = new JsonObject();
            rentalJson.add("id", rental.get("id"));
            rentalJson.addProperty("driver_full_name", fullName(driver));
            rentalJson.addProperty("is_switchable", false);
            rentalJson.addProperty("driver_avatar_url", (String) null);
            response.add("rental", rentalJson);
            return response;
        });

        // RentalRepository.postCancellation: {"cancellation_form": {cancel_reason, ...}}.
        server.api("POST", "dashboard/rentals/{id}/cancellation", request -> {
            JsonObject rental = rentalOf(state, request);
            requireOwner(request, rental);
            if (!cancellable(state, rental)) {
                return BackendServer.Reply.error(422, "not_cancellable", "This rental can no longer be canceled.");
            }
            JsonObject form = request.json().has("cancellation_form")
                    ? request.json().getAsJsonObject("cancellation_form") : new JsonObject();
            if (str(form, "cancel_reason") == null) {
                return BackendServer.Reply.error(422, "invalid", "Choose a reason for the cancellation.", "cancel_reason");
            }
            long before = cancellationsBy(state, request.requireUser());
            rental.addProperty("state", "canceled");
            rental.add("canceled_by", request.requireUser().get("id"));
            rental.add("cancellation_form", form);
            JsonObject response = new JsonObject();
            response.addProperty("fees_amount", price(state, before == 0 ? 0 : 30));
            response.addProperty("current_cancellation_rate", rate(state, request.requireUser(), 0));
            response.addProperty("cancellation_rate_threshold", "10%");
            response.addProperty("rental_starting_limit_in_hours", "24");
            return response;
        });

        // SecondaryDriversRepository: the intro page and accepting an invitation by its request id.
        server.api("GET", "dashboard/rentals/{id}/secondary_driver_requests/intro", request -> {
            JsonObject rental = rentalOf(state, request);
            JsonArray items = new JsonArray();
            JsonObject text = item("basic_subtitled", "intro");
            text.addProperty("title", "Share the driving");
            text.addProperty("subtitle", "Invite up to 2 people to drive during your rental. They need a verified profile.");
            items.add(text);
            for (JsonElement element : secondaryDrivers(rental)) {
                JsonObject invited = element.getAsJsonObject();
                JsonObject row = item("basic_subtitled", "secondary_driver");
                row.addProperty("title", str(invited, "first_name") + " " + str(invited, "last_name"));
                row.addProperty("subtitle", str(invited, "email") + " · " + str(invited, "state"));
                items.add(row);
            }
            JsonObject page = new JsonObject();
            page.addProperty("title", "Secondary drivers");
            JsonArray sections = new JsonArray();
            sections.add(section("intro", null, items));
            page.add("sections", sections);
            // The footer button that opens the invitation form (SecondaryDriversGreetingsFragment
            // wires the button of this identifier).
            JsonObject invite = item("button_primary", "sticky_footer_button");
            invite.addProperty("title", "Invite a driver");
            JsonArray footer = new JsonArray();
            footer.add(invite);
            page.add("sticky_footer_section", section("footer", null, footer));
            return page;
        });

        server.api("PATCH", "dashboard/rentals/{id}/secondary_driver_requests/{requestId}/accept", request -> {
            JsonObject rental = state.get("rentals", request.longParam("id"));
            JsonObject user = request.requireUser();
            for (JsonElement element : secondaryDrivers(rental)) {
                JsonObject invited = element.getAsJsonObject();
                if (invited.get("id").getAsLong() != request.longParam("requestId")) continue;
                if (!"pending".equals(str(invited, "state"))) {
                    return BackendServer.Reply.error(422, "already_answered", "This invitation was already answered.");
                }
                if (str(invited, "email") != null && !str(invited, "email").equalsIgnoreCase(str(user, "email"))) {
                    return BackendServer.Reply.error(403, "forbidden", "This invitation is for another person.");
                }
                invited.addProperty("state", "accepted");
                invited.add("user_id", user.get("id"));
                return null;
            }
            return BackendServer.Reply.error(404, "not_found", "No invitation " + request.longParam("requestId"));
        });

        server.api("GET", "dashboard/rentals/{id}/secondary_driver_requests/new", request -> {
            rentalOf(state, request);
            JsonArray fields = new JsonArray();
            fields.add(field("first_name", "text", null, "First name"));
            fields.add(field("last_name", "text", null, "Last name"));
            fields.add(field("email", "text", "email", "Email"));
            JsonObject action = new JsonObject();
            action.addProperty("title", "Send the invitation");
            JsonObject form = new JsonObject();
            form.addProperty("title", "Invite a driver");
            form.addProperty("description", "They receive an email to join the rental.");
            form.add("fields", fields);
            form.add("action", action);
            JsonObject response = new JsonObject();
            response.add("form", form);
            return response;
        });

        // An invitation: first_name, last_name, email; at most 2 per rental, one per email.
        server.api("POST", "dashboard/rentals/{id}/secondary_driver_requests", request -> {
            JsonObject rental = rentalOf(state, request);
            JsonObject body = request.json();
            for (String name : new String[]{"first_name", "last_name", "email"}) {
                if (str(body, name) == null || str(body, name).trim().isEmpty()) {
                    return BackendServer.Reply.error(422, "blank", "This field is required.", name);
                }
            }
            String email = str(body, "email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return BackendServer.Reply.error(422, "invalid", "This email address is not valid.", "email");
            }
            JsonArray invited = secondaryDrivers(rental);
            long next = 1;
            for (JsonElement element : invited) {
                JsonObject other = element.getAsJsonObject();
                next = Math.max(next, other.get("id").getAsLong() + 1);
                if (email.equalsIgnoreCase(str(other, "email"))) {
                    return BackendServer.Reply.error(422, "taken", "This person is already invited.", "email");
                }
            }
            if (invited.size() >= 2) {
                return BackendServer.Reply.error(422, "too_many", "A rental has at most 2 secondary drivers.", "email");
            }
            JsonObject secondary = new JsonObject();
            secondary.addProperty("id", next);
            secondary.addProperty("first_name", str(body, "first_name").trim());
            secondary.addProperty("last_name", str(body, "last_name").trim());
            secondary.addProperty("email", email);
            secondary.addProperty("state", "pending");
            invited.add(secondary);
            return null;
        });

        // LiveFuelRepository: the fuel level at check-in and now (connected cars only).
        server.api("GET", "dashboard/rentals/{id}/fuel", request -> {
            JsonObject rental = rentalOf(state, request);
            if (!bool(carOf(state, rental), "is_open")) {
                return BackendServer.Reply.error(422, "not_connected", "The fuel level is only known for connected cars.");
            }
            JsonObject gauge = new JsonObject();
            long checkin = rental.has("checkin_fuel_level") ? rental.get("checkin_fuel_level").getAsLong() : 100;
            long current = rental.has("fuel_level") ? rental.get("fuel_level").getAsLong() : checkin;
            gauge.addProperty("checkin_fuel_level", checkin);
            gauge.addProperty("checkin_fuel_level_subtitle", "At pick-up");
            gauge.addProperty("current_fuel_level", current);
            gauge.addProperty("current_fuel_level_subtitle", "Now");
            JsonObject note = item("note", "fuel_note");
            note.addProperty("text", "Return the car with at least the level it had at pick-up.");
            note.addProperty("status", current < checkin ? "error" : "info");
            JsonObject description = item("basic_description", "fuel_refill");
            description.addProperty("title", "Refill before the return");
            description.addProperty("description", "A missing level is charged with a refuelling fee.");
            JsonObject response = new JsonObject();
            response.add("fuel_gauge_item", gauge);
            response.add("note_item", note);
            response.add("basic_description_item_1", description);
            return response;
        });

        // InTripPicturesRepository: photos the driver adds during the trip, with a comment.
        server.api("GET", "dashboard/rentals/{id}/trip_photos_uploads/new", request -> {
            rentalOf(state, request);
            JsonArray fields = new JsonArray();
            fields.add(field("pictures", "pictures", "variable", "Photos"));
            fields.add(field("comment", "text_area", null, "What do the photos show?"));
            JsonObject action = new JsonObject();
            action.addProperty("title", "Send the photos");
            JsonObject form = new JsonObject();
            form.addProperty("title", "Trip photos");
            form.add("fields", fields);
            form.add("action", action);
            JsonObject response = new JsonObject();
            response.add("form", form);
            return response;
        });
        server.api("POST", "dashboard/rentals/{id}/trip_photos_uploads", request -> {
            JsonObject rental = rentalOf(state, request);
            JsonArray uploads = rental.has("trip_photos_uploads") ? rental.getAsJsonArray("trip_photos_uploads") : new JsonArray();
            uploads.add(request.json());
            rental.add("trip_photos_uploads", uploads);
            JsonObject response = new JsonObject();
            response.addProperty("success", "Your photos were sent.");
            return response;
        });

        // MessFeesRepository and RechargingFeesRepository: the owner claims a cleaning or a
        // recharging fee for a rental that started (photos, amount, comment); the claim needs an
        // amount and at least one uploaded photo, and is kept with the rental.
        String[][] claims = {
                {"mess_requests", "Cleaning fee", "The car was returned dirty"},
                {"recharging_fee_requests", "Recharging fee", "The car was returned with a low battery"}};
        for (String[] claim : claims) {
            server.api("GET", "dashboard/rentals/{id}/" + claim[0] + "/new", request -> {
                JsonObject rental = ownerClaimRental(state, request);
                JsonArray fields = new JsonArray();
                JsonObject reason = field("reason", "text_area", null, claim[2]);
                fields.add(reason);
                fields.add(field("pictures", "pictures", "variable", "Photos"));
                fields.add(field("amount", "text", null, "Amount (" + state.setting("currency_symbol") + ")"));
                JsonObject action = new JsonObject();
                action.addProperty("title", "Send the claim");
                JsonObject form = new JsonObject();
                form.addProperty("title", claim[1]);
                form.addProperty("description", "Rental " + rental.get("id").getAsLong() + " · " + period(state, rental));
                form.add("fields", fields);
                form.add("action", action);
                JsonObject response = new JsonObject();
                response.add("form", form);
                return response;
            });
            server.api("POST", "dashboard/rentals/{id}/" + claim[0], request -> {
                JsonObject rental = ownerClaimRental(state, request);
                JsonObject body = request.json();
                String amount = str(body, "amount");
                try {
                    if (amount == null || Double.parseDouble(amount.replace(',', '.')) <= 0) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    return BackendServer.Reply.error(422, "invalid", "Enter an amount greater than 0.", "amount");
                }
                // The photos the owner uploaded, as the form sends them: {filename, remote_url} each.
                JsonArray pictures = body.has("pictures") && body.get("pictures").isJsonArray()
                        ? body.getAsJsonArray("pictures") : new JsonArray();
                boolean uploaded = pictures.size() > 0;
                for (JsonElement picture : pictures) {
                    if (!picture.isJsonObject() || str(picture.getAsJsonObject(), "remote_url") == null) uploaded = false;
                }
                if (!uploaded) {
                    return BackendServer.Reply.error(422, "invalid", "Add a photo of the car.", "pictures");
                }
                JsonArray requests = rental.has(claim[0]) ? rental.getAsJsonArray(claim[0]) : new JsonArray();
                requests.add(body);
                rental.add(claim[0], requests);
                JsonObject response = new JsonObject();
                response.addProperty("success", claim[1] + " claim sent to the driver.");
                return response;
            });
        }

        // RentalRepository.getHelp: the help of a rental (its top bar's help action).
        server.api("GET", "dashboard/rentals/{id}/help", request -> {
            JsonObject rental = rentalOf(state, request);
            long id = rental.get("id").getAsLong();
            JsonArray items = new JsonArray();
            if ("ongoing".equals(stateOf(state, rental))) {
                items.add(action("roadside_assistance", "Breakdown or accident",
                        "syvafen://dashboard/rentals/" + id + "/help/roadside_assistance_requests/new"));
            }
            items.add(action("messages", "Write to the " + (isOwner(request, rental) ? "driver" : "owner"),
                    "syvafen://messages/rentals/" + id));
            items.add(action("help_center", "Help center", request.baseUrl() + "/help"));
            JsonObject page = new JsonObject();
            page.addProperty("title", "Help");
            JsonArray sections = new JsonArray();
            sections.add(section("help", "How can we help?", items));
            page.add("sections", sections);
            return page;
        });

        // RoadsideAssistanceRepository: the page and the request it sends.
        server.api("GET", "dashboard/rentals/{id}/help/roadside_assistance_requests/new", request -> {
            rentalOf(state, request);
            JsonArray items = new JsonArray();
            JsonObject text = item("basic_subtitled", "roadside_assistance");
            text.addProperty("title", "Breakdown or accident?");
            text.addProperty("subtitle", "Ask for roadside assistance: we call you back within minutes.");
            items.add(text);
            JsonObject page = new JsonObject();
            page.addProperty("title", "Roadside assistance");
            JsonArray sections = new JsonArray();
            sections.add(section("roadside_assistance", null, items));
            page.add("sections", sections);
            return page;
        });
        server.api("POST", "dashboard/rentals/{id}/help/roadside_assistance_requests", request -> {
            JsonObject rental = rentalOf(state, request);
            rental.addProperty("roadside_assistance_requested", true);
            // The request made, in a body: HelpRepository's suspend call (Unit) takes no empty 204.
            JsonObject created = new JsonObject();
            created.add("rental_id", rental.get("id"));
            return created;
        });

        // The rental's web pages (RentalShowWebViewFragment's web view), for its driver or owner known by the
        // auth_token cookie: the page of a past rental links its review, a secondary action, which is kept
        // with the rental and returns to the rental's page with the alert and user_behavior that ask the
        // user to rate the app.
        server.route("GET", "/dashboard/rentals/{id}", request -> {
            JsonObject rental = webRental(state, request);
            String review = "past".equals(stateOf(state, rental)) ? "<p><a href=\"" + request.baseUrl() + "/dashboard/rentals/"
                    + rental.get("id").getAsLong() + "/review\">Review the rental</a></p>" : "";
            return BackendServer.Reply.html(webPage(str(carOf(state, rental), "title"), "<p>" + period(state, rental) + "</p>" + review));
        });
        server.route("GET", "/dashboard/rentals/{id}/review", request -> {
            webRental(state, request);
            return BackendServer.Reply.html(webPage("Review the rental", "<form method=\"post\" action=\"" + request.path + "\">\n"
                    + "<label>Rating (1 to 5) <input name=\"rating\"></label>\n<label>Comment <textarea name=\"comment\"></textarea></label>\n"
                    + "<button type=\"submit\">Send the review</button></form>"));
        });
        server.route("POST", "/dashboard/rentals/{id}/review", request -> {
            JsonObject rental = webRental(state, request);
            JsonObject user = request.webUser();
            String rating = request.form("rating") == null ? "" : request.form("rating").trim();
            if (!rating.matches("[1-5]")) {
                return new BackendServer.Reply(422, "text/html; charset=utf-8",
                        webPage("Review the rental", "<p>Give a rating from 1 to 5.</p>").getBytes(StandardCharsets.UTF_8));
            }
            JsonObject review = new JsonObject();
            review.add("author_id", user.get("id"));
            review.addProperty("rating", Integer.parseInt(rating));
            review.addProperty("comment", request.form("comment"));
            JsonArray reviews = rental.has("reviews") ? rental.getAsJsonArray("reviews") : new JsonArray();
            reviews.add(review);
            rental.add("reviews", reviews);
            String behavior = rental.get("driver_id").getAsLong() == user.get("id").getAsLong() ? "driver" : "owner";
            JsonObject alert = new JsonObject();
            alert.addProperty("title", "Enjoying Syvafen?");
            alert.addProperty("message", "Thanks for your review. Would you rate the app too?");
            JsonObject rate = new JsonObject();
            rate.addProperty("title", "Rate the app");
            JsonObject later = new JsonObject();
            later.addProperty("title", "Not now");
            alert.add("positive_action", rate);
            alert.add("negative_action", later);
            return new BackendServer.Reply(302, "text/html; charset=utf-8", new byte[0]).header("Location",
                    request.baseUrl() + "/dashboard/rentals/" + rental.get("id").getAsLong() + "?user_behavior=" + behavior + "&alert="
                    + URLEncoder.encode(alert.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
        });
    }

    // region rentals list

    private static JsonObject rentalIndex(BackendState state, Request request) {
        JsonObject user = request.requireUser();
        String behavior = request.query("user_behavior") == null ? "driver" : request.query("user_behavior");
        List<JsonObject> rentals = rentalsOf(state, user, behavior);
        // A driver's requests waiting for their owner's answer, or accepted and not yet paid, are upcoming too, each leading to its page.
        List<JsonObject> requests = state.where("matches", match -> !"owner".equals(behavior)
                && ("pending".equals(str(match, "state")) || "accepted".equals(str(match, "state"))) && match.get("driver_id").equals(user.get("id")));

        String wanted = request.query("rental_state");
        String selected = wanted;
        if (selected == null) {
            // The first tab that has rentals among ongoing and upcoming, else upcoming.
            selected = "upcoming";
            for (String candidate : new String[]{"ongoing", "upcoming"}) {
                if (!ofState(state, rentals, candidate).isEmpty()) {
                    selected = candidate;
                    break;
                }
            }
        }

        JsonArray values = new JsonArray();
        for (String[] tab : STATES) {
            JsonObject value = new JsonObject();
            value.addProperty("label", tab[1]);
            value.addProperty("value", tab[0]);
            value.addProperty("selected", tab[0].equals(selected));
            value.addProperty("enabled", true);
            value.addProperty("total_count", ofState(state, rentals, tab[0]).size() + ("upcoming".equals(tab[0]) ? requests.size() : 0));
            values.add(value);
        }
        JsonObject filter = new JsonObject();
        filter.addProperty("identifier", "rental_state");
        filter.addProperty("type", "tabs");
        filter.addProperty("multiple", false);
        filter.add("values", values);
        JsonArray filters = new JsonArray();
        filters.add(filter);

        List<JsonObject> shown = new ArrayList<>();
        if ("upcoming".equals(selected)) for (JsonObject match : requests) shown.add(MatchEndpoints.row(state, request, null, match, false));
        for (JsonObject rental : ofState(state, rentals, selected)) shown.add(row(state, request, rental, behavior));
        int perPage = 20;
        int page = request.query("page") == null ? 1 : Math.max(1, Integer.parseInt(request.query("page")));
        int from = Math.min(shown.size(), (page - 1) * perPage);
        int to = Math.min(shown.size(), from + perPage);
        JsonArray rows = new JsonArray();
        for (JsonObject row : shown.subList(from, to)) rows.add(row);

        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", shown.size());
        pagination.addProperty("current_page", page);
        if (to < shown.size()) pagination.addProperty("next_page", page + 1);

        JsonObject response = new JsonObject();
        response.add("pagination", pagination);
        response.add("rows", rows);
        response.add("filters", filters);
        return response;
    }

    private static JsonObject row(BackendState state, Request request, JsonObject rental, String behavior) {
        JsonObject car = carOf(state, rental);
        boolean asOwner = "owner".equals(behavior);
        JsonObject other = state.find("users", rental.get(asOwner ? "driver_id" : "owner_id").getAsLong());
        JsonObject row = new JsonObject();
        row.addProperty("type", asOwner ? "rental" : "rental_driver");
        row.addProperty("identifier", "rental_" + rental.get("id").getAsLong());
        row.addProperty("url", rentalUrl(request, rental));
        row.add("title", text(str(car, "title")));
        row.add("subtitle", text(period(state, rental)));
        row.add("text", text((asOwner ? "Driver: " : "Owner: ") + fullName(other)));
        row.add("top_right_detail", text(stateLabel(stateOf(state, rental))));
        JsonObject image = new JsonObject();
        image.addProperty("type", "car");
        image.addProperty("url", Images.carPhotoUrl(request, rental.get("car_id").getAsLong()));
        row.add("image", image);
        return row;
    }

    // endregion

    // region rental page

    private static JsonObject rentalShow(BackendState state, Request request, JsonObject rental) {
        long id = rental.get("id").getAsLong();
        String rentalState = stateOf(state, rental);
        boolean asOwner = isOwner(request, rental);
        JsonObject car = carOf(state, rental);
        JsonObject other = state.find("users", rental.get(asOwner ? "driver_id" : "owner_id").getAsLong());
        OffsetDateTime startsAt = BackendState.time(rental, "starts_at");
        OffsetDateTime endsAt = BackendState.time(rental, "ends_at");

        JsonArray sections = new JsonArray();

        JsonArray summary = new JsonArray();
        JsonObject status = item("basic_subtitled", "status");
        status.addProperty("title", stateLabel(rentalState) + " rental");
        status.addProperty("subtitle", (asOwner ? "Driver: " : "Owner: ") + fullName(other));
        summary.add(status);
        JsonObject dates = item("rental_dates", "dates");
        ZonedDateTime start = startsAt.atZoneSameInstant(state.zone());
        ZonedDateTime end = endsAt.atZoneSameInstant(state.zone());
        dates.addProperty("start_title", DAY.format(start));
        dates.addProperty("start_subtitle", HOUR.format(start));
        dates.addProperty("end_title", DAY.format(end));
        dates.addProperty("end_subtitle", HOUR.format(end));
        summary.add(dates);
        JsonObject carSummary = item("car_summary", "car");
        carSummary.addProperty("title", str(car, "title"));
        carSummary.addProperty("subtitle", str(car, "display_localization"));
        carSummary.addProperty("plate_number", str(car, "plate_number"));
        carSummary.addProperty("photo_url", Images.carPhotoUrl(request, car.get("id").getAsLong()));
        carSummary.addProperty("url", "syvafen://dashboard/rentals/" + id + "/car/" + car.get("id").getAsLong());
        summary.add(carSummary);
        JsonObject total = item("detail", "total");
        total.addProperty("title", "Total price");
        total.addProperty("detail_text", price(state, BackendState.num(rental, "total_price")));
        summary.add(total);
        sections.add(section("summary", null, summary));

        if (!"canceled".equals(rentalState) && !"past".equals(rentalState)) {
            JsonArray cards = new JsonArray();
            cards.add(card("pickup", "Pick-up", DAY.format(start) + " at " + HOUR.format(start)
                    + " · " + str(car, "display_localization"), "Pick-up"));
            cards.add(card("return", "Return", DAY.format(end) + " at " + HOUR.format(end)
                    + " · " + str(car, "display_localization"), "Return"));
            JsonObject bigInfoCards = item("big_info_cards", "pickup_return");
            bigInfoCards.add("big_info_cards", cards);
            JsonArray pickupReturn = new JsonArray();
            pickupReturn.add(bigInfoCards);
            sections.add(section("pickup_return", "Pick-up and return", pickupReturn));
        }

        JsonArray actions = new JsonArray();
        String agreement = bool(car, "is_open") ? "open" : "driver";
        String app = "syvafen://dashboard/rentals/" + id;
        if ("ongoing".equals(rentalState) || "upcoming".equals(rentalState)) {
            actions.add(action("car_location", "Where is the car?", app + "/" + agreement + "/car/location"));
            if (!asOwner) {
                actions.add(action("extension", "Extend the rental", app + "/extensions/new"));
                actions.add(action("secondary_drivers", "Add a secondary driver", app + "/secondary_driver_requests/intro"));
                actions.add(action("predictive_tolling_guide", "How tolls work", app + "/predictive_tolling_guide"));
            } else {
                // The owner's cancellation is a page of the mobile site, which the app opens in its
                // own cancellation screens (Routes.rentalCancellation takes only the "m." hosts);
                // the app loads nothing from that host.
                actions.add(action("cancellation", "Cancel the rental",
                        "https://m.getaround.com/dashboard/rentals/" + id + "/precancellation"));
            }
        }
        if ("ongoing".equals(rentalState) && !asOwner) {
            if (bool(car, "is_open")) actions.add(action("fuel", "Fuel level", app + "/fuel"));
            actions.add(action("trip_photos", "Add photos of the trip", app + "/trip_photos_upload/new"));
            actions.add(action("roadside_assistance", "Roadside assistance", app + "/help/roadside_assistance_requests/new"));
        }
        if (("ongoing".equals(rentalState) || "past".equals(rentalState)) && asOwner) {
            actions.add(action("mess_fees", "Claim cleaning fees", request.baseUrl() + "/dashboard/rentals/" + id + "/new_mess_fees"));
            actions.add(action("recharging_fees", "Claim recharging fees",
                    request.baseUrl() + "/dashboard/rentals/" + id + "/new_recharging_fees"));
        }
        if (!"canceled".equals(rentalState)) {
            actions.add(action("tolls", "Tolls", app + "/tolls_details"));
        }
        actions.add(action("messages", "Messages", "syvafen://messages/rentals/" + id));
        sections.add(section("actions", null, actions));

        JsonObject page = new JsonObject();
        page.addProperty("title", str(car, "title"));
        page.add("sections", sections);
        if ("past".equals(rentalState) && !asOwner) {
            // The driver books the car again (the app's rebooking button): the rebook link opens its car page.
            JsonObject rebook = item("button_primary", "rebooking_sticky_footer_button");
            rebook.addProperty("title", "Book again");
            rebook.addProperty("url", "syvafen://rebook/rentals/" + id);
            JsonArray footer = new JsonArray();
            footer.add(rebook);
            page.add("sticky_footer_section", section("footer", null, footer));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("rental_id", String.valueOf(id));
        meta.addProperty("rental_state", rentalState);
        page.add("meta", meta);
        return page;
    }

    // endregion

    // region extension

    /** The longest rental the extension picker allows, in days. */
    static final int MAXIMUM_DURATION_DAYS = 30;

    /** The rental of the path's {id}, which only its driver may change. */
    private static JsonObject driverRental(BackendState state, Request request) {
        JsonObject rental = rentalOf(state, request);
        if (rental.get("driver_id").getAsLong() != request.requireUser().get("id").getAsLong()) {
            throw BackendServer.Reply.error(403, "forbidden", "Only the driver can change the dates of this rental.");
        }
        if (!"upcoming".equals(stateOf(state, rental)) && !"ongoing".equals(stateOf(state, rental))) {
            throw BackendServer.Reply.error(422, "not_extendable", "The dates of this rental can no longer be changed.");
        }
        return rental;
    }

    /** A start may move earlier, but not before now nor into the car's previous rental. */
    private static OffsetDateTime minimumStart(BackendState state, JsonObject rental) {
        OffsetDateTime minimum = OffsetDateTime.now(state.zone()).truncatedTo(ChronoUnit.HOURS).plusHours(1);
        for (JsonObject other : sameCarRentals(state, rental)) {
            OffsetDateTime otherEnd = BackendState.time(other, "ends_at");
            if (!otherEnd.isAfter(BackendState.time(rental, "starts_at")) && otherEnd.isAfter(minimum)) minimum = otherEnd;
        }
        return minimum;
    }

    /** The greatest end for a start: the longest duration, and no later than the car's next rental. */
    private static OffsetDateTime maximumEnd(BackendState state, JsonObject rental, OffsetDateTime startsAt) {
        OffsetDateTime maximum = startsAt.plusDays(MAXIMUM_DURATION_DAYS);
        for (JsonObject other : sameCarRentals(state, rental)) {
            OffsetDateTime otherStart = BackendState.time(other, "starts_at");
            if (!otherStart.isBefore(BackendState.time(rental, "ends_at")) && otherStart.isBefore(maximum)) maximum = otherStart;
        }
        return maximum;
    }

    private static List<JsonObject> sameCarRentals(BackendState state, JsonObject rental) {
        return state.where("rentals", other -> other != rental
                && other.get("car_id").getAsLong() == rental.get("car_id").getAsLong()
                && !"canceled".equals(str(other, "state")));
    }

    /** New dates the server refuses (422): missing, an end not after the start, out of the limits. */
    private static void checkNewDates(BackendState state, JsonObject rental, OffsetDateTime startsAt, OffsetDateTime endsAt) {
        if (startsAt == null || endsAt == null) {
            throw BackendServer.Reply.error(422, "missing_dates", "Choose the new dates.");
        }
        if (!endsAt.isAfter(startsAt)) {
            throw BackendServer.Reply.error(422, "invalid_period", "The return must be after the pick-up.", "ends_at");
        }
        boolean started = !"upcoming".equals(stateOf(state, rental));
        OffsetDateTime currentStart = BackendState.time(rental, "starts_at");
        if (started ? !startsAt.isEqual(currentStart) : startsAt.isBefore(minimumStart(state, rental))) {
            throw BackendServer.Reply.error(422, "invalid_starts_at", "The pick-up can't be moved to this time.", "starts_at");
        }
        if (endsAt.isBefore(BackendState.time(rental, "ends_at")) && started) {
            throw BackendServer.Reply.error(422, "invalid_ends_at", "The return can't be earlier than planned once the rental started.", "ends_at");
        }
        if (endsAt.isAfter(maximumEnd(state, rental, startsAt))) {
            throw BackendServer.Reply.error(422, "car_unavailable", "The car is not available until then.", "ends_at");
        }
    }

    /** The price of the change: the car's day price for each day more (or less) than before. */
    private static double deltaAmount(BackendState state, JsonObject rental, OffsetDateTime startsAt, OffsetDateTime endsAt) {
        JsonObject car = carOf(state, rental);
        long before = BackendState.days(BackendState.time(rental, "starts_at"), BackendState.time(rental, "ends_at"));
        long after = BackendState.days(startsAt, endsAt);
        return (after - before) * BackendState.num(car, "price_per_day");
    }

    private static JsonObject preview(BackendState state, Request request, JsonObject rental,
                                      OffsetDateTime startsAt, OffsetDateTime endsAt) {
        JsonObject car = carOf(state, rental);
        OffsetDateTime oldStart = BackendState.time(rental, "starts_at");
        OffsetDateTime oldEnd = BackendState.time(rental, "ends_at");
        double delta = deltaAmount(state, rental, startsAt, endsAt);
        long deltaDays = BackendState.days(startsAt, endsAt) - BackendState.days(oldStart, oldEnd);
        String included = state.setting("included_km_per_day");
        long kmPerDay = included == null ? 200 : Long.parseLong(included);
        JsonObject preview = new JsonObject();
        preview.addProperty("car_photo_url", Images.carPhotoUrl(request, car.get("id").getAsLong()));
        preview.addProperty("car_title", str(car, "title"));
        preview.addProperty("car_plate_number", str(car, "plate_number"));
        preview.addProperty("display_original_starts_at", display(state, oldStart));
        preview.addProperty("display_original_ends_at", display(state, oldEnd));
        preview.addProperty("display_starts_at", display(state, startsAt));
        preview.addProperty("display_ends_at", display(state, endsAt));
        preview.addProperty("display_sales_tax_amount", price(state, Math.abs(delta) * 0.2 / 1.2));
        preview.addProperty("display_delta_amount_without_sales_tax", price(state, Math.abs(delta) / 1.2));
        preview.addProperty("display_delta_amount", (delta < 0 ? "-" : "+") + price(state, Math.abs(delta)));
        preview.addProperty("display_delta_absolute_amount", price(state, Math.abs(delta)));
        preview.addProperty("display_delta_distance", (deltaDays < 0 ? "-" : "+") + Math.abs(deltaDays * kmPerDay) + " km");
        preview.addProperty("display_delta_duration", (deltaDays < 0 ? "-" : "+") + Math.abs(deltaDays) + (Math.abs(deltaDays) == 1 ? " day" : " days"));
        preview.addProperty("is_refund", delta < 0);
        preview.addProperty("delta_amount", delta);
        preview.addProperty("has_starts_at_changed", !startsAt.isEqual(oldStart));
        preview.addProperty("has_ends_at_changed", !endsAt.isEqual(oldEnd));
        preview.addProperty("can_change_payment_method", true);
        preview.addProperty("country_code", state.setting("country"));
        JsonObject card = defaultCard(state, rental);
        if (card != null) preview.add("default_credit_card", BackendState.without(card, "user_id"));
        return preview;
    }

    /** The driver's default saved card (else the last one), or null. */
    private static JsonObject defaultCard(BackendState state, JsonObject rental) {
        JsonObject card = null;
        for (JsonObject candidate : state.all("credit_cards")) {
            if (candidate.get("user_id").getAsLong() == rental.get("driver_id").getAsLong()
                    && (card == null || bool(candidate, "is_default"))) card = candidate;
        }
        return card;
    }

    static String display(BackendState state, OffsetDateTime time) {
        ZonedDateTime local = time.atZoneSameInstant(state.zone());
        return DAY.format(local) + " at " + HOUR.format(local);
    }

    /** A date-time as the app sends it (ISO with an offset), or null. */
    private static OffsetDateTime parseTime(String text) {
        return text == null || text.isEmpty() ? null : OffsetDateTime.parse(text);
    }

    // endregion

    // region helpers

    /**
     * Rentals whose times are given relative to the server's start (starts_in_hours,
     * ends_in_hours) get their starts_at and ends_at, rounded to the hour. The app never books
     * 00:00 (its date picker moves it to 00:30; the extension's pickers have no midnight slot), so a
     * time that lands on midnight is 00:30.
     */
    static void placeRelativeTimes(BackendState state) {
        OffsetDateTime now = OffsetDateTime.now(state.zone()).truncatedTo(ChronoUnit.HOURS);
        for (JsonObject rental : state.all("rentals")) {
            if (!rental.has("starts_at") && rental.has("starts_in_hours")) {
                rental.addProperty("starts_at", bookable(now.plusHours(rental.get("starts_in_hours").getAsLong())).toString());
            }
            if (!rental.has("ends_at") && rental.has("ends_in_hours")) {
                rental.addProperty("ends_at", bookable(now.plusHours(rental.get("ends_in_hours").getAsLong())).toString());
            }
        }
    }

    private static OffsetDateTime bookable(OffsetDateTime time) {
        return time.getHour() == 0 && time.getMinute() == 0 ? time.plusMinutes(30) : time;
    }

    /** The car of a rental: one of the data's cars, else one of the rentals' own cars. */
    static JsonObject carOf(BackendState state, JsonObject rental) {
        long carId = rental.get("car_id").getAsLong();
        JsonObject car = state.find("cars", carId);
        return car != null ? car : state.get("rental_cars", carId);
    }

    /** The rental of a web page's {id}, for its driver or owner (Request.webUser); else a 404 page. */
    private static JsonObject webRental(BackendState state, Request request) {
        JsonObject user = request.webUser();
        JsonObject rental = state.find("rentals", request.longParam("id"));
        long userId = user == null ? -1 : user.get("id").getAsLong();
        if (rental == null || (rental.get("driver_id").getAsLong() != userId
                && !(rental.has("owner_id") && rental.get("owner_id").getAsLong() == userId))) {
            throw new BackendServer.Reply(404, "text/html; charset=utf-8", webPage("Rental not found",
                    "<p>Log in as its driver or owner to see this rental.</p>").getBytes(StandardCharsets.UTF_8));
        }
        return rental;
    }

    private static String webPage(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "</body></html>\n";
    }

    /** The rental of the path's {id}; 404 unless the logged-in user is its driver or owner. */
    static JsonObject rentalOf(BackendState state, Request request) {
        JsonObject user = request.requireUser();
        JsonObject rental = state.get("rentals", request.longParam("id"));
        long userId = user.get("id").getAsLong();
        boolean driver = rental.get("driver_id").getAsLong() == userId;
        boolean owner = rental.has("owner_id") && rental.get("owner_id").getAsLong() == userId;
        boolean secondary = false;
        for (JsonElement element : secondaryDrivers(rental)) {
            JsonObject invited = element.getAsJsonObject();
            if (invited.has("user_id") && invited.get("user_id").getAsLong() == userId) secondary = true;
        }
        if (!driver && !owner && !secondary) {
            throw BackendServer.Reply.error(404, "not_found", "No rentals " + request.longParam("id"));
        }
        return rental;
    }

    /** A user's rentals as a driver (behavior "driver") or as the owner of the car ("owner"), by start. */
    static List<JsonObject> rentalsOf(BackendState state, JsonObject user, String behavior) {
        long userId = user.get("id").getAsLong();
        String field = "owner".equals(behavior) ? "owner_id" : "driver_id";
        List<JsonObject> list = new ArrayList<>(state.where("rentals",
                rental -> rental.has(field) && rental.get(field).getAsLong() == userId));
        list.sort((a, b) -> BackendState.time(a, "starts_at").compareTo(BackendState.time(b, "starts_at")));
        return list;
    }

    private static List<JsonObject> ofState(BackendState state, List<JsonObject> rentals, String wanted) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rental : rentals) if (wanted.equals(stateOf(state, rental))) list.add(rental);
        // Past rentals: the latest first.
        if ("past".equals(wanted) || "canceled".equals(wanted)) java.util.Collections.reverse(list);
        return list;
    }

    /** canceled, past (ended), ongoing (started) or upcoming, from the state and the times. */
    static String stateOf(BackendState state, JsonObject rental) {
        if ("canceled".equals(str(rental, "state"))) return "canceled";
        OffsetDateTime now = OffsetDateTime.now(state.zone());
        if (!BackendState.time(rental, "ends_at").isAfter(now) || "ended".equals(str(rental, "state"))) return "past";
        if (!BackendState.time(rental, "starts_at").isAfter(now)) return "ongoing";
        return "upcoming";
    }

    private static String stateLabel(String rentalState) {
        for (String[] tab : STATES) if (tab[0].equals(rentalState)) return tab[1];
        return rentalState;
    }

    private static boolean isOwner(Request request, JsonObject rental) {
        return rental.has("owner_id") && rental.get("owner_id").getAsLong() == request.requireUser().get("id").getAsLong();
    }

    private static void requireOwner(Request request, JsonObject rental) {
        if (!isOwner(request, rental)) {
            throw BackendServer.Reply.error(403, "forbidden", "Only the car's owner can cancel this rental here.");
        }
    }

    /** The rental of a fee claim: its owner's, once it started. */
    private static JsonObject ownerClaimRental(BackendState state, Request request) {
        JsonObject rental = rentalOf(state, request);
        if (!isOwner(request, rental)) {
            throw BackendServer.Reply.error(403, "forbidden", "Only the car's owner can claim fees.");
        }
        String rentalState = stateOf(state, rental);
        if (!"ongoing".equals(rentalState) && !"past".equals(rentalState)) {
            throw BackendServer.Reply.error(422, "not_started", "Fees can be claimed once the rental started.");
        }
        return rental;
    }

    /** An owner cancels a rental that is neither canceled nor started. */
    private static boolean cancellable(BackendState state, JsonObject rental) {
        return "upcoming".equals(stateOf(state, rental));
    }

    private static long cancellationsBy(BackendState state, JsonObject user) {
        return state.where("rentals", rental -> rental.has("canceled_by")
                && rental.get("canceled_by").getAsLong() == user.get("id").getAsLong()).size();
    }

    /** The owner's cancellation rate, as a percentage of their rentals, with extra more cancellations. */
    private static String rate(BackendState state, JsonObject owner, int extra) {
        int rentals = rentalsOf(state, owner, "owner").size();
        long canceled = cancellationsBy(state, owner) + extra;
        return rentals == 0 ? "0%" : Math.round(100.0 * canceled / rentals) + "%";
    }

    static JsonArray secondaryDrivers(JsonObject rental) {
        if (!rental.has("secondary_drivers")) rental.add("secondary_drivers", new JsonArray());
        return rental.getAsJsonArray("secondary_drivers");
    }

    static String rentalUrl(Request request, JsonObject rental) {
        return request.baseUrl() + "/dashboard/rentals/" + rental.get("id").getAsLong();
    }

    private static String period(BackendState state, JsonObject rental) {
        ZonedDateTime start = BackendState.time(rental, "starts_at").atZoneSameInstant(state.zone());
        ZonedDateTime end = BackendState.time(rental, "ends_at").atZoneSameInstant(state.zone());
        // The rows show it in their start and end date views: "A → B" (GenericRecyclerAdapter.bindDates).
        return DAY.format(start) + " " + HOUR.format(start) + " → " + DAY.format(end) + " " + HOUR.format(end);
    }

    static String fullName(JsonObject user) {
        if (user == null) return "";
        return str(user, "first_name") + (str(user, "last_name") == null ? "" : " " + str(user, "last_name"));
    }

    static String price(BackendState state, double amount) {
        String symbol = state.setting("currency_symbol") == null ? "" : state.setting("currency_symbol");
        return amount == Math.rint(amount) ? symbol + (long) amount : symbol + String.format(Locale.ROOT, "%.2f", amount);
    }

    /** A form field as the app's Field model has it. */
    private static JsonObject field(String name, String type, String subtype, String label) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("type", type);
        if (subtype != null) field.addProperty("subtype", subtype);
        field.addProperty("label", label);
        field.addProperty("required", true);
        return field;
    }

    private static JsonObject text(String value) {
        JsonObject text = new JsonObject();
        text.addProperty("text", value);
        return text;
    }

    private static JsonObject card(String identifier, String title, String text, String pageTitle) {
        JsonObject card = new JsonObject();
        card.addProperty("type", "big_info_card_basic");
        card.addProperty("identifier", identifier);
        card.addProperty("title", title);
        card.addProperty("text", text);
        card.addProperty("page_title", pageTitle);
        return card;
    }

    private static JsonObject action(String identifier, String title, String url) {
        JsonObject action = item("action", identifier);
        action.addProperty("title", title);
        action.addProperty("url", url);
        return action;
    }

    /**
     * An item shown in every state: it has no "states" (the app shows an item with a list of states
     * only in one of them, so an empty list would hide it).
     */
    static JsonObject item(String type, String identifier) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("identifier", identifier);
        return item;
    }

    static JsonObject section(String identifier, String header, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("identifier", identifier);
        if (header != null) section.addProperty("header", header);
        section.add("items", items);
        return section;
    }

    // endregion
}
