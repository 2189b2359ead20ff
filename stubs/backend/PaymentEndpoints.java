// Part of the backend stand-in (see BackendServer): paying for a booking, PaymentRepository and
// DistancePlanRepository under picks/{id}/... (an instant booking's pick) and matches/{id}/... (a
// request the owner accepted): the payment page (PaymentInfo), the card used for pricing, the
// distance plan, and the booking itself, which becomes a rental of the data. The stand-in charges
// nothing: a card booking first answers requires_stripe_action with a payment intent of the billing
// stand-in (Billing), and is booked once the app comes back with that intent (booking_payment_id)
// authenticated; a declined one is refused (card_declined); a PayPal booking without its billing agreement
// id answers the "paypal" error whose alert leads to PayPal's page (the PayPal stand-in), and goes
// through with an agreement PayPal made. OrderSection is not in the tree yet: its members are
// written here under snake_case names.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;

import static backend.BackendState.bool;
import static backend.BackendState.num;
import static backend.BackendState.str;

final class PaymentEndpoints {

    private PaymentEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        for (String kind : new String[]{"picks", "matches"}) {
            server.api("GET", kind + "/{id}/booking/new", request -> paymentInfo(state, request, payable(state, request, kind)));
            server.api("PATCH", kind + "/{id}/booking/payment_source_for_pricing", request -> {
                JsonObject pick = payable(state, request, kind);
                pick.add("credit_card_id", request.json().get("credit_card_id"));
                return redirect(request, kind, pick);
            });
            server.api("GET", kind + "/{id}/booking/options/distance_plan", request -> distancePlan(state, payable(state, request, kind)));
            server.api("PATCH", kind + "/{id}/booking/options", request -> {
                JsonObject pick = payable(state, request, kind);
                JsonElement form = request.json().get("distance_plan_form");
                long extra = form != null && form.isJsonObject() && form.getAsJsonObject().has("additional_distance")
                        ? form.getAsJsonObject().get("additional_distance").getAsLong() : 0;
                pick.addProperty("additional_distance", extra);
                return redirect(request, kind, pick);
            });
            server.api("POST", kind + "/{id}/booking", request -> book(state, request, payable(state, request, kind)));
        }
        server.route("GET", "/paypal/billing_agreement", PayPal::page);
    }

    /** The pick to pay: the user's, and waiting for payment (instant booking) or accepted (match). */
    private static JsonObject payable(BackendState state, Request request, String kind) {
        JsonObject user = request.requireUser();
        JsonObject pick = state.get(kind, request.longParam("id"));
        // A request (match) is its driver's to pay, for its own car and times.
        if (kind.equals("matches")) pick.add("user_id", pick.get("driver_id"));
        String wanted = kind.equals("picks") ? "pending_payment" : "accepted";
        if (!pick.get("user_id").equals(user.get("id"))) {
            throw BackendServer.Reply.error(404, "not_found", "No " + kind + " " + request.param("id"));
        }
        if (!wanted.equals(str(pick, "state"))) {
            throw BackendServer.Reply.error(422, "not_payable", "This booking can no longer be paid.");
        }
        return pick;
    }

    /** A booking's first step: its distance plan where the app supports that step and the car offers plans, else its payment page. */
    static String firstStep(Request request, JsonObject car) {
        String features = request.header("Getaround-Supported-Features");
        boolean plans = car.has("distance_plans") && features != null
                && java.util.Arrays.asList(features.split(",")).contains("distance_plan_upgrade");
        return plans ? "/booking/options/distance_plan" : "/booking/new";
    }

    private static JsonObject redirect(Request request, String kind, JsonObject pick) {
        JsonObject response = new JsonObject();
        response.addProperty("redirect_to", request.baseUrl() + "/" + kind + "/" + pick.get("id").getAsLong() + "/booking/new");
        return response;
    }

    static String money(BackendState state, double amount) {
        String symbol = state.setting("currency_symbol") == null ? "" : state.setting("currency_symbol");
        return Math.round(amount) == amount ? symbol + Math.round(amount) : symbol + String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    private static long days(JsonObject pick) {
        return BackendState.days(BackendState.time(pick, "starts_at"), BackendState.time(pick, "ends_at"));
    }

    static long includedDistance(BackendState state, JsonObject pick) {
        String perDay = state.setting("included_km_per_day");
        return (perDay == null ? 200 : Long.parseLong(perDay)) * days(pick);
    }

    /** Rental price, cover and extra distance, for the cover level asked (else the default one). */
    static double total(BackendState state, JsonObject pick, String cdwLevel) {
        JsonObject car = state.get("cars", pick.get("car_id").getAsLong());
        double price = num(car, "price_per_day") * days(pick);
        JsonObject level = cdwLevel(state, cdwLevel);
        if (level != null) price += num(level, "price_per_day") * days(pick);
        String extraKm = state.setting("extra_km_price");
        if (pick.has("additional_distance")) {
            price += pick.get("additional_distance").getAsLong() * (extraKm == null ? 0.2 : Double.parseDouble(extraKm));
        }
        return price;
    }

    private static JsonObject coupon(BackendState state, String code) {
        for (JsonObject coupon : state.all("coupons")) {
            if (code.equalsIgnoreCase(str(coupon, "code"))) return coupon;
        }
        return null;
    }

    /** The part of a price a promo code takes off (its percentage, to the cent). */
    private static double couponOff(double price, JsonObject coupon) {
        return coupon == null ? 0 : Math.round(price * num(coupon, "percent")) / 100.0;
    }

    static JsonObject cdwLevel(BackendState state, String level) {
        for (JsonObject item : state.all("cdw_levels")) {
            if (level == null ? bool(item, "is_default") : level.equals(str(item, "level"))) return item;
        }
        return null;
    }

    private static JsonObject paymentInfo(BackendState state, Request request, JsonObject pick) {
        JsonObject car = state.get("cars", pick.get("car_id").getAsLong());
        OffsetDateTime startsAt = BackendState.time(pick, "starts_at").atZoneSameInstant(state.zone()).toOffsetDateTime();
        OffsetDateTime endsAt = BackendState.time(pick, "ends_at").atZoneSameInstant(state.zone()).toOffsetDateTime();

        JsonObject order = new JsonObject();
        order.add("order_id", pick.get("order_id"));
        order.add("car", CarEndpoints.carJson(state, request, car));
        order.addProperty("country", state.setting("country"));
        order.addProperty("starts_at", startsAt.toString());
        order.addProperty("ends_at", endsAt.toString());
        order.addProperty("display_starts_at", RentalEndpoints.display(state, startsAt));
        order.addProperty("display_ends_at", RentalEndpoints.display(state, endsAt));
        long distance = includedDistance(state, pick) + (pick.has("additional_distance") ? pick.get("additional_distance").getAsLong() : 0);
        order.addProperty("distance", distance);
        order.addProperty("display_distance", distance + " km");
        order.addProperty("mileage_package_distance", pick.has("additional_distance") ? pick.get("additional_distance").getAsLong() : 0);
        order.addProperty("is_instant_bookable", bool(car, "instant_bookable"));
        order.addProperty("is_open", bool(car, "is_open"));

        JsonObject cdw = new JsonObject();
        cdw.addProperty("title", "Insurance cover");
        JsonArray levels = new JsonArray();
        for (JsonObject level : state.all("cdw_levels")) {
            JsonObject item = new JsonObject();
            item.add("level", level.get("level"));
            item.add("title", level.get("title"));
            item.add("subtitle", level.get("subtitle"));
            item.addProperty("is_default", bool(level, "is_default"));
            item.addProperty("display_price", money(state, num(level, "price_per_day") * days(pick)));
            levels.add(item);
        }
        cdw.add("items", levels);

        double total = total(state, pick, null);
        JsonObject pricing = new JsonObject();
        pricing.addProperty("total_price", total);
        pricing.addProperty("currency", state.setting("currency"));
        pricing.addProperty("display_total_price", money(state, total));
        JsonObject defaultLevel = cdwLevel(state, null);
        pricing.addProperty("display_cdw_total_price", money(state, num(defaultLevel, "price_per_day") * days(pick)));
        pricing.addProperty("deposit", 0);
        // The price of each cover level (PricingSection.cdw_level), with the promo code the driver
        // applied (coupon_code): a code the data file lists takes its percentage off; another is refused,
        // and an empty one is no coupon. A user's rental credit comes off the rest unless use_credit=false.
        String couponCode = "".equals(request.query("coupon_code")) ? null : request.query("coupon_code");
        JsonObject user = request.requireUser();
        double credit = "false".equals(request.query("use_credit")) ? 0 : num(user, "rental_credit");
        JsonObject coupon = couponCode == null ? null : coupon(state, couponCode);
        if (couponCode != null && coupon == null) {
            throw BackendServer.Reply.error(422, "invalid_coupon", "This promo code is not valid.", "coupon_code");
        }
        pricing.addProperty("title", "Price");
        // The rental's own price (PricingSection's order price): the cover, promo code and credit have
        // their own rows, and the total of each cover level is in cdw_level.
        pricing.addProperty("order_price_label", "Rental");
        pricing.addProperty("display_order_price", money(state, total - num(defaultLevel, "price_per_day") * days(pick)));
        JsonObject levelPrices = new JsonObject();
        for (JsonObject level : state.all("cdw_levels")) {
            double levelTotal = total(state, pick, str(level, "level"));
            JsonObject item = new JsonObject();
            item.addProperty("currency", state.setting("currency"));
            item.addProperty("display_cdw_total_price", money(state, num(level, "price_per_day") * days(pick)));
            if (coupon != null) {
                double off = couponOff(levelTotal, coupon);
                levelTotal -= off;
                JsonObject applied = new JsonObject();
                applied.addProperty("label", "Promo code " + couponCode);
                applied.addProperty("title", couponCode);
                applied.addProperty("display_amount", "-" + money(state, off));
                applied.addProperty("info", str(coupon, "percent") + "% off the rental");
                item.add("coupon", applied);
            }
            levelTotal -= Math.min(credit, levelTotal);
            item.addProperty("total_price", levelTotal);
            item.addProperty("display_total_price", money(state, levelTotal));
            levelPrices.add(str(level, "level"), item);
        }
        pricing.add("cdw_level", levelPrices);
        if (credit > 0) pricing.addProperty("display_rental_credit", "-" + money(state, credit));

        JsonObject methods = new JsonObject();
        JsonArray kinds = new JsonArray();
        kinds.add("credit_card");
        kinds.add("paypal");
        methods.add("payment_methods", kinds);
        JsonArray cards = new JsonArray();
        for (JsonObject card : state.all("credit_cards")) {
            if (card.get("user_id").equals(pick.get("user_id"))) cards.add(BackendState.without(card, "user_id"));
        }
        methods.add("items", cards);

        // The security deposit held on the card for each cover level (SecurityDepositSection).
        JsonObject deposit = new JsonObject();
        deposit.addProperty("title", "Security deposit");
        JsonObject depositLevels = new JsonObject();
        for (JsonObject level : state.all("cdw_levels")) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "basic");
            item.addProperty("title", "No deposit is held on your card");
            JsonObject entry = new JsonObject();
            entry.add("item", item);
            depositLevels.add(str(level, "level"), entry);
        }
        deposit.add("cdw_levels", depositLevels);

        JsonObject info = new JsonObject();
        info.add("order_section", order);
        info.add("security_deposit_section", deposit);
        info.add("cdw_section", cdw);
        info.add("pricing_section", pricing);
        info.addProperty("stripe_publishable_key", state.setting("stripe_publishable_key"));
        info.add("payment_methods_section", methods);
        // a user with a business card chooses the trip's reason
        if (user.has("business_account_section")) info.add("business_account_section", user.get("business_account_section"));
        return info;
    }

    private static JsonObject distancePlan(BackendState state, JsonObject pick) {
        JsonObject plan = new JsonObject();
        long included = includedDistance(state, pick);
        String extraKm = state.setting("extra_km_price");
        double perKm = extraKm == null ? 0.2 : Double.parseDouble(extraKm);
        plan.addProperty("detail", included + " km included");
        plan.addProperty("order_price", money(state, total(state, pick, null)));
        plan.addProperty("order_price_label", "Total");
        plan.addProperty("included_distance", included);
        plan.addProperty("measurement_system", "km");
        JsonArray values = new JsonArray();
        for (long extra : new long[]{0, 100, 250, 500}) {
            JsonObject value = new JsonObject();
            value.addProperty("additional_distance", extra);
            value.addProperty("title", extra == 0 ? "No extra distance" : "+" + extra + " km");
            value.addProperty("price", money(state, extra * perKm));
            value.addProperty("selected", extra == (pick.has("additional_distance") ? pick.get("additional_distance").getAsLong() : 0));
            values.add(value);
        }
        plan.add("distance_plan", values);
        plan.addProperty("note", "Extra distance is charged " + money(state, perKm) + " per km.");
        return plan;
    }

    /** The "paypal" error: its alert's button opens PayPal's page, which returns to the app's PayPal links. */
    private static BackendServer.Reply payPalApproval(Request request) {
        String error = "syvafen://paypal_error?title=PayPal&message=" + encode("PayPal did not authorise the payment.")
                + "&positive_button_title=OK";
        JsonObject positive = new JsonObject();
        positive.addProperty("title", "Continue to PayPal");
        positive.addProperty("url", request.baseUrl() + "/paypal/billing_agreement?return_url="
                + encode("syvafen://paypal_return") + "&cancel_url=" + encode(error));
        JsonObject negative = new JsonObject();
        negative.addProperty("title", "Choose another payment method");
        JsonObject alert = new JsonObject();
        alert.addProperty("title", "Pay with PayPal");
        alert.addProperty("message", "Approve the payment on PayPal's page.");
        alert.add("positive_action", positive);
        alert.add("negative_action", negative);
        JsonObject paypal = new JsonObject();
        paypal.addProperty("code", "paypal");
        paypal.addProperty("localized_description", "Approve the payment on PayPal's page.");
        paypal.add("alert", alert);
        JsonArray errors = new JsonArray();
        errors.add(paypal);
        JsonObject root = new JsonObject();
        root.add("errors", errors);
        return BackendServer.Reply.json(422, root);
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The booking: authorised (card or PayPal), it becomes a rental and the car is taken then. */
    private static Object book(BackendState state, Request request, JsonObject pick) {
        JsonObject body = request.json();
        JsonObject booking = body.has("booking") && body.get("booking").isJsonObject() ? body.getAsJsonObject("booking") : new JsonObject();
        String method = str(booking, "payment_method") == null ? "credit_card" : str(booking, "payment_method");
        long carId = pick.get("car_id").getAsLong();
        if (SearchEndpoints.busy(state, carId, BackendState.time(pick, "starts_at"), BackendState.time(pick, "ends_at"))) {
            return BackendServer.Reply.error(422, "unavailable_picked_cars", "The car is no longer available at these dates.");
        }
        if ("paypal".equals(method)) {
            String agreement = str(booking, "paypal_billing_agreement_id");
            if (agreement == null) {
                return payPalApproval(request);
            }
            if (!PayPal.agreed(agreement)) {
                return BackendServer.Reply.error(422, "payment_failed", "PayPal did not authorise the payment.");
            }
        } else {
            // A card payment: the processor (Billing) first asks for the card holder's authentication
            // of a payment intent; the booking comes back with that intent, booked only if it succeeded.
            String intent = str(booking, "booking_payment_id");
            if (intent == null) {
                intent = Billing.createPaymentIntent();
                JsonObject action = new JsonObject();
                action.addProperty("code", "requires_stripe_action");
                action.addProperty("client_secret", Billing.clientSecret(intent));
                action.addProperty("booking_payment_id", intent);
                return action;
            }
            if (!Billing.SUCCEEDED.equals(Billing.status(intent))) {
                return BackendServer.Reply.error(422, "card_declined", "Your card was declined.");
            }
        }
        long userId = pick.get("user_id").getAsLong();
        boolean firstBooking = state.where("rentals",
                rental -> rental.has("driver_id") && rental.get("driver_id").getAsLong() == userId).isEmpty();
        JsonObject rental = new JsonObject();
        rental.addProperty("car_id", carId);
        rental.addProperty("driver_id", userId);
        rental.add("owner_id", state.get("cars", carId).get("owner_id"));
        rental.add("pick_id", pick.get("id"));
        rental.add("starts_at", pick.get("starts_at"));
        rental.add("ends_at", pick.get("ends_at"));
        // the price paid: the cover's total less the promo code, then less the rental credit, as the payment page priced it
        double paid = total(state, pick, str(booking, "cdw_level"));
        String couponCode = str(booking, "coupon_code");
        paid -= couponOff(paid, couponCode == null || couponCode.isEmpty() ? null : coupon(state, couponCode));
        paid -= Math.min("false".equals(str(booking, "use_credit")) ? 0 : num(request.requireUser(), "rental_credit"), paid);
        rental.addProperty("total_price", paid);
        rental.addProperty("cdw_level", str(booking, "cdw_level"));
        if (pick.has("additional_distance")) rental.add("additional_distance", pick.get("additional_distance"));
        rental.addProperty("payment_method", method);
        rental.addProperty("state", "booked");
        state.insert("rentals", rental);
        pick.addProperty("state", "booked");

        JsonObject instructions = new JsonObject();
        instructions.addProperty("title", "Your rental is booked");
        instructions.addProperty("subtitle", state.get("cars", carId).get("title").getAsString());
        // What the driver does next (RentalInstruction: instructions, action), shown after paying.
        JsonArray steps = new JsonArray();
        for (String[] step : new String[][]{
                {"Meet the owner", "Agree on the handover place and time in your messages."},
                {"Check in", "Take the photos of the car when you pick it up."}}) {
            JsonObject item = new JsonObject();
            item.addProperty("icon_url", request.baseUrl() + "/images/instruction.png");
            item.addProperty("title", step[0]);
            item.addProperty("description", step[1]);
            steps.add(item);
        }
        instructions.add("instructions", steps);
        JsonObject action = new JsonObject();
        action.addProperty("title", "See my rental");
        action.addProperty("url", "syvafen://dashboard/rentals");
        instructions.add("action", action);
        JsonObject result = new JsonObject();
        result.addProperty("booking_payment_id", "bp_" + rental.get("id").getAsLong());
        result.add("credit_card_id", pick.get("credit_card_id"));
        result.add("rental_instructions", instructions);
        result.addProperty("is_first_booking", firstBooking);
        return result;
    }
}
