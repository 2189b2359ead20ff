// Part of the backend stand-in (see BackendServer): check-in and check-out.
// - Connected car (RentalAgreementRepository): GET rentals/{rentalId}/{type}/agreement/new gives the
//   rental's agreement in its current state (check-in, then check-out, then completed), POST
//   rentals/{rentalId}/{type}/checkin and .../checkout receive the filled agreement (form fields) and
//   move it on; the car's box commands (locks, unlocks, central locks: POST starts a command, GET
//   .../{commandId} reads its result), the car's Bluetooth tokens and the command results the app
//   uploads (.../with_token), the photos' upload settings and the bucket they are posted to. The
//   car's location is RentalEndpoints'.
// - Non-connected car, mobile agreement (AgreementRepository): GET rentals/{rentalId}/agreement/new
//   (the paper-like agreement, state "none" until a check-in was received, then "checkin_close"; it
//   carries the check-in's readings once received and an empty check-out), POST rentals/{rentalId}/checkin
//   and .../checkout.
// State is in memory: the collections "agreements" (one per rental id and type) and "car_commands".
// The agreement JSON follows the app's @SerializedName names (rental, checkin / checkout steps).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendState.str;

final class AgreementEndpoints {

    private static final DateTimeFormatter LICENSE_DAY = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);

    private AgreementEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        // Connected car (type = driver | open).
        server.api("GET", "rentals/{rentalId}/{type}/agreement/new",
                request -> connectedAgreement(state, request.longParam("rentalId"), request.param("type")));
        server.api("POST", "rentals/{rentalId}/{type}/checkin",
                request -> receive(state, request, "checkin", "checkout"));
        server.api("POST", "rentals/{rentalId}/{type}/checkout",
                request -> receive(state, request, "checkout", "completed"));
        // "What counts as a damage?", from the check-out's damages step: data.json's "damages_guide".
        server.api("GET", "rentals/{rentalId}/agreement/damages_guide", request -> state.data().get("damages_guide"));
        for (String command : new String[]{"locks", "unlocks", "lock_central_locks", "unlock_central_locks"}) {
            server.api("POST", "rentals/{rentalId}/{type}/car/" + command,
                    request -> startCommand(state, request, command));
            server.api("GET", "rentals/{rentalId}/{type}/car/" + command + "/{commandId}", request -> {
                JsonObject result = commandResult(state, request.longParam("commandId"));
                // The box reports the car's odometer with its result, once a test gave the car one
                // (the agreement record's "odometer"); the check-out's lock takes its mileage from it.
                JsonObject record = record(state, request.longParam("rentalId"), request.param("type"));
                if (record.has("odometer")) result.getAsJsonObject("car_state").add("mileage", record.get("odometer"));
                return result;
            });
            // A command run over Bluetooth: its result, uploaded by the app.
            server.api("POST", "rentals/{rentalId}/{type}/car/" + command + "/with_token", request -> {
                JsonObject result = new JsonObject();
                result.addProperty("rental_id", request.longParam("rentalId"));
                result.addProperty("command", command);
                result.addProperty("token_id", request.query("token_id"));
                result.addProperty("error", request.query("error"));
                result.addProperty("car_state", request.body);
                state.insert("car_command_results", result);
                return null;
            });
        }
        server.api("POST", "rentals/{rentalId}/{type}/car/tokens",
                request -> carToken(state, request.longParam("rentalId"), null));
        server.api("GET", "rentals/{rentalId}/{type}/car/tokens/{tokenId}",
                request -> carToken(state, request.longParam("rentalId"), request.longParam("tokenId")));

        // The agreement's photos (PictureUploadController, FileUploadController): the upload form's
        // settings, then the photo posted to the bucket they name, here the stand-in itself.
        server.api("GET", "pictures/upload_settings", request -> {
            JsonObject upload = new JsonObject();
            upload.addProperty("photo", true);
            JsonObject stored = state.insert("picture_uploads", upload);
            JsonObject settings = new JsonObject();
            settings.addProperty("bucket_url", request.baseUrl() + "/agreement-photos");
            settings.addProperty("key", "/photo-" + stored.get("id").getAsLong());
            settings.addProperty("AWSAccessKeyId", "stand-in");
            settings.addProperty("acl", "private");
            settings.addProperty("policy", "stand-in");
            settings.addProperty("signature", "stand-in");
            settings.addProperty("success_action_status", "201");
            return settings;
        });
        server.route("POST", "/agreement-photos", request -> BackendServer.Reply.json(201, new JsonObject()));

        // Non-connected car (mobile agreement).
        server.api("GET", "rentals/{rentalId}/agreement/new",
                request -> mobileAgreement(state, request.longParam("rentalId")));
        server.api("POST", "rentals/{rentalId}/checkin",
                request -> receiveMobile(state, request, "checkin_close"));
        server.api("POST", "rentals/{rentalId}/checkout",
                request -> receiveMobile(state, request, "checkout_close"));
        // The price adjustment after a mobile check-out: the fuel compensation the check-out sent.
        server.api("GET", "rentals/{rentalId}/adjustment",
                request -> adjustment(state, request.longParam("rentalId")));
        server.api("POST", "rentals/{rentalId}/adjustment", request -> {
            JsonObject record = record(state, request.longParam("rentalId"), "mobile");
            record.addProperty("adjusted", true);
            JsonObject response = new JsonObject();
            response.addProperty("adjusted", true);
            return response;
        });
    }

    /**
     * Can be settled in the app once the check-out sent a fuel compensation above zero (the driver
     * pays it); otherwise the answer carries the reason.
     */
    private static JsonObject adjustment(BackendState state, long rentalId) {
        JsonObject record = record(state, rentalId, "mobile");
        JsonObject checkout = record.has("checkout_close") ? record.getAsJsonObject("checkout_close") : null;
        String compensation = checkout == null ? null : str(checkout, "gas_compensation");
        JsonObject adjustment = new JsonObject();
        if (compensation == null || compensation.isEmpty() || Integer.parseInt(compensation) <= 0) {
            adjustment.addProperty("can_adjust", false);
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("code", "nothing_to_adjust");
            error.addProperty("localized_description", "Nothing to adjust for this rental.");
            errors.add(error);
            adjustment.add("errors", errors);
            return adjustment;
        }
        adjustment.addProperty("can_adjust", true);
        JsonObject driver = new JsonObject();
        driver.addProperty("type", "debit");
        driver.addProperty("amount", compensation + " €");
        JsonArray details = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("label", "Fuel");
        row.addProperty("value", compensation + " €");
        details.add(row);
        driver.add("display_details", details);
        JsonObject payments = new JsonObject();
        payments.add("driver", driver);
        adjustment.add("payments", payments);
        return adjustment;
    }

    // ---------------------------------------------------------------------------------------------
    // Connected car
    // ---------------------------------------------------------------------------------------------

    /** The stored record of a rental's agreement (its state and what was received), made on first use. */
    static JsonObject record(BackendState state, long rentalId, String type) {
        for (JsonObject record : state.all("agreements")) {
            if (record.get("rental_id").getAsLong() == rentalId && type.equals(str(record, "type"))) {
                return record;
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("rental_id", rentalId);
        record.addProperty("type", type);
        record.addProperty("state", "checkin");
        return state.insert("agreements", record);
    }

    static JsonObject connectedAgreement(BackendState state, long rentalId, String type) {
        JsonObject record = record(state, rentalId, type);
        String agreementState = str(record, "state");
        JsonObject agreement = new JsonObject();
        agreement.addProperty("rental_id", rentalId);
        agreement.addProperty("state", agreementState);
        agreement.add("rental", rental(state, rentalId, type));
        JsonObject car = rentalCar(state, rentalId);
        if ("checkin".equals(agreementState)) {
            agreement.add("checkin", merge(checkin(car), car, "agreement_checkin"));
        } else if ("checkout".equals(agreementState)) {
            agreement.add("checkout", merge(checkout(record, car), car, "agreement_checkout"));
            // the check-in received (sent), with its mileage: the check-out's review gives the distance driven from it
            JsonObject mileage = new JsonObject();
            if (record.has("checkin_mileage")) mileage.add("value", record.get("checkin_mileage"));
            JsonObject steps = new JsonObject();
            steps.add("mileage", mileage);
            JsonObject checkin = new JsonObject();
            checkin.addProperty("sent_at", str(record, "checkin_sent_at") != null ? str(record, "checkin_sent_at") : OffsetDateTime.now(state.zone()).toString());
            checkin.add("steps", steps);
            agreement.add("checkin", checkin);
        }
        return agreement;
    }

    private static JsonObject checkin(JsonObject car) {
        JsonObject steps = new JsonObject();
        steps.add("exterior_inspection", new JsonObject());
        steps.add("unlock", new JsonObject());
        if (car != null && car.has("lockbox_code")) steps.add("lockbox", lockbox(car));
        JsonObject interior = new JsonObject();
        JsonObject cleanliness = new JsonObject();
        cleanliness.add("cleanliness_tags", tags("Dust", "dust", "Stains", "stains", "Trash", "trash"));
        interior.add("cleanliness", cleanliness);
        steps.add("interior_inspection", interior);
        JsonObject fuel = new JsonObject();
        fuel.addProperty("is_electric", false);
        fuel.addProperty("is_auto", false);
        steps.add("fuel", fuel);
        JsonObject mileage = new JsonObject();
        mileage.addProperty("is_hidden", false);
        steps.add("mileage", mileage);
        JsonObject checkin = new JsonObject();
        checkin.add("steps", steps);
        checkin.addProperty("confirmed", false);
        return checkin;
    }

    private static JsonObject checkout(JsonObject record, JsonObject car) {
        JsonObject steps = new JsonObject();
        steps.add("exterior_inspection", new JsonObject());
        JsonObject damages = new JsonObject();
        damages.add("damages_tags", tags("Scratch", "scratch", "Dent", "dent", "Broken glass", "broken_glass"));
        steps.add("damages", damages);
        JsonObject fuel = new JsonObject();
        fuel.addProperty("is_electric", false);
        fuel.addProperty("is_auto", false);
        if (record.has("checkin_fuel_level")) {
            fuel.add("checkin_value", record.get("checkin_fuel_level"));
        }
        steps.add("fuel", fuel);
        JsonObject mileage = new JsonObject();
        mileage.addProperty("is_hidden", false);
        // The check-in's reading: the check-out's may not be below it.
        if (record.has("checkin_mileage")) {
            mileage.add("checkin_value", record.get("checkin_mileage"));
        }
        steps.add("mileage", mileage);
        steps.add("lock", new JsonObject());
        steps.add("lockbox", lockbox(car));
        JsonObject checkout = new JsonObject();
        checkout.add("steps", steps);
        return checkout;
    }

    /** The car's lockbox: the code of its own (the data's "lockbox_code"), else the stand-in's 4821. */
    private static JsonObject lockbox(JsonObject car) {
        JsonObject lockbox = new JsonObject();
        lockbox.addProperty("code", car != null && car.has("lockbox_code") ? str(car, "lockbox_code") : "4821");
        return lockbox;
    }

    /** The rental's car in the data file (its "rental_cars" entry), or null. */
    private static JsonObject rentalCar(BackendState state, long rentalId) {
        JsonObject stored = state.find("rentals", rentalId);
        return stored == null || !stored.has("car_id") ? null : state.find("rental_cars", stored.get("car_id").getAsLong());
    }

    /**
     * The steps a car or rental of the data file adds under [key] (an electric car's charging, a
     * lockbox, an onboarding...): added to [into], objects field by field, a null removes the field.
     */
    private static JsonObject merge(JsonObject into, JsonObject source, String key) {
        if (source == null || !source.has(key)) return into;
        for (Map.Entry<String, JsonElement> field : source.getAsJsonObject(key).entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonNull()) into.remove(field.getKey());
            else if (value.isJsonObject() && into.get(field.getKey()) instanceof JsonObject) merge(into.getAsJsonObject(field.getKey()), source.getAsJsonObject(key), field.getKey());
            else into.add(field.getKey(), value.deepCopy());
        }
        return into;
    }

    private static JsonArray tags(String... labelValuePairs) {
        JsonArray tags = new JsonArray();
        for (int i = 0; i + 1 < labelValuePairs.length; i += 2) {
            JsonObject tag = new JsonObject();
            tag.addProperty("label", labelValuePairs[i]);
            tag.addProperty("value", labelValuePairs[i + 1]);
            tags.add(tag);
        }
        return tags;
    }

    /** The rental as the agreement shows it: its car, owner and driver (from the data file when the rental is there). */
    private static JsonObject rental(BackendState state, long rentalId, String type) {
        JsonObject stored = state.find("rentals", rentalId);
        JsonObject car = null;
        if (stored != null && stored.has("car_id")) car = state.find("cars", stored.get("car_id").getAsLong());
        // a rental's car that is no owner's listed car (RentalEndpoints reads it there too)
        if (car == null && stored != null && stored.has("car_id")) car = state.find("rental_cars", stored.get("car_id").getAsLong());
        if (car == null && !state.all("cars").isEmpty()) car = state.all("cars").get(0);
        JsonObject rental = new JsonObject();
        rental.addProperty("id", rentalId);
        if (stored != null) {
            // its dates, included distance (and any bought with it), price and cover's deductible, as its pages show them
            long distance = PaymentEndpoints.includedDistance(state, stored) + (long) BackendState.num(stored, "additional_distance");
            rental.addProperty("distance", distance);
            rental.addProperty("display_distance", distance + " km");
            rental.addProperty("display_start_date", RentalEndpoints.display(state, BackendState.time(stored, "starts_at")));
            rental.addProperty("display_end_date", RentalEndpoints.display(state, BackendState.time(stored, "ends_at")));
            rental.addProperty("display_price", RentalEndpoints.price(state, BackendState.num(stored, "total_price")));
            rental.addProperty("display_deductible", RentalEndpoints.price(state,
                    BackendState.num(PaymentEndpoints.cdwLevel(state, str(stored, "cdw_level")), "deductible")));
        }
        rental.addProperty("display_price_per_extra_distance_unit", "0.30 €");
        rental.addProperty("display_price_per_energy_unit", "2.10 €");
        rental.addProperty("locale", "en");
        rental.addProperty("checkin_type", type);
        JsonObject carJson = new JsonObject();
        if (car != null) {
            carJson.add("id", car.get("id"));
            carJson.add("title", car.get("title"));
            carJson.add("plate_number", car.get("plate_number"));
            if (car.has("is_bluetooth_enabled")) carJson.add("is_bluetooth_enabled", car.get("is_bluetooth_enabled"));
        }
        rental.add("car", carJson);
        rental.add("owner", person(state, stored, "owner_id", car == null ? null : car.get("owner_id").getAsLong()));
        JsonObject driver = person(state, stored, "driver_id", null);
        // the driver's birth date and licence number, as the driver's registration answered them
        JsonObject license = license(state, rentalId);
        driver.add("display_birth", license.get("display_birth_date"));
        driver.add("license_number", license.get("number"));
        rental.add("driver", driver);
        return rental;
    }

    private static JsonObject person(BackendState state, JsonObject rental, String key, Long fallbackId) {
        Long id = rental != null && rental.has(key) ? Long.valueOf(rental.get(key).getAsLong()) : fallbackId;
        JsonObject user = id == null ? null : state.find("users", id);
        JsonObject person = new JsonObject();
        if (user != null) {
            person.add("id", user.get("id"));
            person.add("first_name", user.get("first_name"));
            person.add("last_name", user.get("last_name"));
            person.addProperty("full_name", str(user, "first_name") + " " + str(user, "last_name"));
        }
        return person;
    }

    /** The driver's licence to check against the card: its number and dates, as the driver's registration answered them. */
    private static JsonObject license(BackendState state, long rentalId) {
        JsonObject stored = state.find("rentals", rentalId);
        JsonObject driver = stored != null && stored.has("driver_id") ? state.find("users", stored.get("driver_id").getAsLong()) : null;
        JsonObject answers = driver != null && driver.has("profile_wizard") ? driver.getAsJsonObject("profile_wizard") : new JsonObject();
        String issued = answer(answers, "license_issue_date");
        JsonObject license = new JsonObject();
        license.addProperty("number", answer(answers, "license_number"));
        license.addProperty("display_first_issue_date", day(issued != null ? issued : answer(answers, "approximate_license_issue_date")));
        license.addProperty("display_birth_date", day(answer(answers, "birth_date")));
        return license;
    }

    private static String answer(JsonObject answers, String step) {
        return answers.has(step) ? str(answers.getAsJsonObject(step), step) : null;
    }

    private static String day(String date) {
        LocalDate day = date == null ? null : AccountEndpoints.date(date);
        return day == null ? null : LICENSE_DAY.format(day);
    }

    /** Keeps the form the app posted and moves the agreement to its next state. */
    private static Object receive(BackendState state, Request request, String expected, String next) {
        JsonObject record = record(state, request.longParam("rentalId"), request.param("type"));
        if (!expected.equals(str(record, "state"))) {
            throw BackendServer.Reply.error(422, "invalid_state", "The agreement is not waiting for a " + expected);
        }
        JsonObject form = new JsonObject();
        for (Map.Entry<String, List<String>> field : formFields(request.body).entrySet()) {
            JsonArray values = new JsonArray();
            field.getValue().forEach(values::add);
            form.add(field.getKey(), values.size() == 1 ? values.get(0) : values);
        }
        record.add(expected, form);
        record.addProperty(expected + "_sent_at", OffsetDateTime.now(state.zone()).toString());
        Map<String, List<String>> fields = formFields(request.body);
        if ("checkin".equals(expected) && fields.containsKey("mileage")) {
            record.addProperty("checkin_mileage", Long.parseLong(fields.get("mileage").get(0)));
        }
        if ("checkin".equals(expected) && fields.containsKey("fuel_level")) {
            record.addProperty("checkin_fuel_level", Long.parseLong(fields.get("fuel_level").get(0)));
        }
        record.addProperty("state", next);
        return null;
    }

    private static JsonObject startCommand(BackendState state, Request request, String command) {
        JsonObject record = new JsonObject();
        record.addProperty("rental_id", request.longParam("rentalId"));
        record.addProperty("command", command);
        state.insert("car_commands", record);
        JsonObject result = new JsonObject();
        result.add("command_id", record.get("id"));
        result.addProperty("status", "processing");
        return result;
    }

    /** The box answers every command it is sent: the command succeeded. */
    static JsonObject commandResult(BackendState state, long commandId) {
        JsonObject command = state.get("car_commands", commandId);
        JsonObject result = new JsonObject();
        result.add("command_id", command.get("id"));
        result.addProperty("status", "success");
        result.addProperty("completed_at", OffsetDateTime.now(state.zone()).toString());
        JsonObject carState = new JsonObject();
        carState.addProperty("central_lock", str(command, "command").startsWith("lock") ? "locked" : "unlocked");
        result.add("car_state", carState);
        return result;
    }

    private static JsonObject carToken(BackendState state, long rentalId, Long tokenId) {
        JsonObject token = new JsonObject();
        token.addProperty("token_id", tokenId == null ? rentalId : tokenId);
        token.addProperty("status", "ready");
        token.addProperty("device_id", "stand-in-box-" + rentalId);
        token.addProperty("token", key("stand-in-token-" + rentalId));
        token.addProperty("session_key", key("stand-in-session-" + rentalId));
        token.addProperty("valid_until", OffsetDateTime.now(state.zone()).plusDays(2).toString());
        // the car's box: its "box_provider" in the data (vulog, getaround_connect), else one the app takes as Invers
        JsonObject rental = state.find("rentals", rentalId);
        JsonObject car = rental == null ? null : RentalEndpoints.carOf(state, rental);
        token.addProperty("provider_name", car != null && car.has("box_provider") ? str(car, "box_provider") : "stand-in");
        return token;
    }

    /** A box key made from [seed], as the server would issue it: 16 bytes (an AES-128 key), in Base64. */
    static String key(String seed) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(digest, 16));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Non-connected car (mobile agreement)
    // ---------------------------------------------------------------------------------------------

    private static JsonObject mobileAgreement(BackendState state, long rentalId) {
        JsonObject record = record(state, rentalId, "mobile");
        JsonObject agreement = new JsonObject();
        agreement.addProperty("rental_id", rentalId);
        agreement.addProperty("current_state", "checkin".equals(str(record, "state")) ? "none" : "checkin_close");
        agreement.add("state_transitions", new JsonArray());
        JsonObject fullRental = rental(state, rentalId, "driver");
        agreement.add("rental", fullRental);
        agreement.add("car", fullRental.get("car"));
        agreement.add("owner", fullRental.get("owner"));
        agreement.add("driver", fullRental.get("driver"));

        JsonObject requirements = new JsonObject();
        requirements.add("license", license(state, rentalId));
        requirements.add("walkaround_inspection", new JsonObject());
        // A closed check-in's readings: the check-out's mileage may not be below it, its fuel starts there.
        JsonObject checkinMileage = new JsonObject();
        if (record.has("checkin_mileage")) checkinMileage.add("value", record.get("checkin_mileage"));
        requirements.add("mileage", checkinMileage);
        JsonObject checkinGas = new JsonObject();
        if (record.has("checkin_fuel_level")) checkinGas.add("level", record.get("checkin_fuel_level"));
        requirements.add("gas", checkinGas);
        requirements.add("signature", new JsonObject());
        merge(requirements, state.find("rentals", rentalId), "mobile_checkin_requirements");
        JsonObject checkin = new JsonObject();
        checkin.add("checkin_requirements", requirements);
        checkin.addProperty("shown", false);
        agreement.add("checkin", checkin);

        // The check-out to fill in later, nothing read yet (-1).
        JsonObject checkoutRequirements = new JsonObject();
        checkoutRequirements.add("walkaround_inspection", new JsonObject());
        JsonObject checkoutMileage = new JsonObject();
        checkoutMileage.addProperty("value", -1);
        checkoutRequirements.add("mileage", checkoutMileage);
        JsonObject checkoutGas = new JsonObject();
        checkoutGas.addProperty("level", -1);
        checkoutRequirements.add("gas", checkoutGas);
        checkoutRequirements.add("signature", new JsonObject());
        checkoutRequirements.add("other_problems", new JsonObject());
        JsonObject gasAdjustment = new JsonObject();
        gasAdjustment.addProperty("amount", 0);
        JsonObject checkout = new JsonObject();
        checkout.add("checkout_requirements", checkoutRequirements);
        checkout.add("checkout_gas_adjustment", gasAdjustment);
        checkout.addProperty("shown", false);
        agreement.add("checkout", checkout);
        return agreement;
    }

    private static Object receiveMobile(BackendState state, Request request, String next) {
        JsonObject record = record(state, request.longParam("rentalId"), "mobile");
        JsonObject form = new JsonObject();
        for (Map.Entry<String, List<String>> field : formFields(request.body).entrySet()) {
            form.addProperty(field.getKey(), field.getValue().isEmpty() ? null : field.getValue().get(0));
        }
        record.add(next, form);
        if ("checkin_close".equals(next) && str(form, "mileage") != null && !str(form, "mileage").isEmpty()) {
            record.addProperty("checkin_mileage", Long.parseLong(str(form, "mileage")));
        }
        record.addProperty("state", next);
        return null;
    }

    /** The fields of a form body (application/x-www-form-urlencoded), in order. */
    private static Map<String, List<String>> formFields(String body) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return fields;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return fields;
    }
}
