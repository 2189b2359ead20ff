// Part of the backend stand-in (see BackendServer): the owner landing's earnings estimator
// (EstimatorRepository). GET earnings_estimations/new: the brands, mileages and years to choose
// from, with defaults; GET earnings_estimations/brands/{id}/models; GET earnings_estimations: an
// estimate per month from the model's day price, lowered for an older car and a higher mileage, for
// a rental about 8 days a month, in the currency of the place's country. Where the connected offer
// exists (France, in a place served: one of the data file's places with no "alert", as the search
// answers) the next step is the bifurcation (open or standard); elsewhere, a car not eligible to it,
// the new car form (action "wizard"), which starts the wizard with no creation flow
// (NewCarFormEndpoints: "none", or "us" for a US place).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Year;
import java.util.Currency;
import java.util.Locale;

final class EstimatorEndpoints {

    private EstimatorEndpoints() {
    }

    /** Brand id, label, then its models: id, label, day price (in the currency of the car's country). */
    private static final Object[][] BRANDS = {
            {1, "Renault", new Object[][]{{11, "Clio", 35}, {12, "Captur", 42}, {13, "Zoe", 45}}},
            {2, "Peugeot", new Object[][]{{21, "208", 36}, {22, "308 SW", 44}}},
            {3, "Tesla", new Object[][]{{31, "Model 3", 85}, {32, "Model Y", 95}}},
    };
    private static final String[] MILEAGES = {"Under 50,000 km", "50,000 to 100,000 km", "100,000 to 150,000 km", "Over 150,000 km"};
    private static final int RENTAL_DAYS_PER_MONTH = 8;

    static void register(BackendServer server) {
        server.api("GET", "earnings_estimations/new", request -> {
            JsonArray brands = new JsonArray();
            for (Object[] brand : BRANDS) brands.add(labelled((Integer) brand[0], (String) brand[1]));
            JsonArray mileages = new JsonArray();
            for (int key = 0; key < MILEAGES.length; key++) mileages.add(mileage(key));
            JsonArray years = new JsonArray();
            int now = Year.now().getValue();
            for (int year = now; year > now - 15; year--) years.add(year(year));
            JsonObject defaults = new JsonObject();
            defaults.add("brand", brands.get(0));
            defaults.add("mileage", mileages.get(0));
            defaults.add("year", years.get(3));
            JsonObject params = new JsonObject();
            params.add("brands", brands);
            params.add("cities", new JsonArray());
            params.add("mileages", mileages);
            params.add("years", years);
            params.add("default_values", defaults);
            return params;
        });

        server.api("GET", "earnings_estimations/brands/{brandId}/models", request -> {
            Object[] brand = brand(request.longParam("brandId"));
            JsonArray models = new JsonArray();
            for (Object[] model : (Object[][]) brand[2]) models.add(labelled((Integer) model[0], (String) model[1]));
            JsonObject response = new JsonObject();
            response.add("models", models);
            return response;
        });

        server.api("GET", "earnings_estimations", request -> {
            Object[] brand = brand(Long.parseLong(required(request, "brand_id")));
            String location = required(request, "location");
            String country = required(request, "country");
            String[] offers = offers(server.state(), (Integer) brand[0], Long.parseLong(required(request, "model_id")),
                    required(request, "year"), Integer.parseInt(required(request, "odometer")), country);

            JsonObject estimation = new JsonObject();
            estimation.addProperty("display_estimated_earnings", offers[1]);
            estimation.addProperty("display_period", "per month");
            estimation.addProperty("info_message", "Estimated for a " + brand[1] + " rented "
                    + RENTAL_DAYS_PER_MONTH + " days a month in " + location + ".");
            estimation.addProperty("action_url", request.baseUrl() + "/dashboard/cars/new");
            JsonObject place = SearchEndpoints.place(server.state(), location);
            if ("FR".equals(country) && (place == null || !place.has("alert"))) {
                estimation.addProperty("action", "bifurcation");
                JsonObject bifurcation = new JsonObject();
                bifurcation.addProperty("open", offers[0]);
                bifurcation.addProperty("standard", offers[1]);
                bifurcation.addProperty("monthly_subscription_fee", "€25");
                bifurcation.addProperty("open_message", "Renters unlock your car with their phone: no key exchange.");
                bifurcation.addProperty("standard_message", "You meet each renter to hand over the keys.");
                estimation.add("display_bifurcation", bifurcation);
            } else {
                estimation.addProperty("action", "wizard");
            }
            estimation.addProperty("force_webview", false);
            return estimation;
        });
    }

    /**
     * What a car of that model, year and mileage earns a month in the currency of its country (the
     * data's settings for their country, else the country's own): {with the connected offer, which
     * renters book more; with key exchange}. The estimate and the new car form's choice of offer show it.
     */
    static String[] offers(BackendState state, long brandId, long modelId, String year, int mileageKey, String country) {
        Integer dayPrice = null;
        for (Object[] model : (Object[][]) brand(brandId)[2]) {
            if (((Integer) model[0]) == modelId) dayPrice = (Integer) model[2];
        }
        if (dayPrice == null) throw BackendServer.Reply.error(422, "invalid", "Choose a model.", "model_id");
        int age = Math.max(0, Year.now().getValue() - Integer.parseInt(year));
        double factor = Math.max(0.5, 1 - 0.04 * age) * Math.max(0.6, 1 - 0.1 * mileageKey);
        long monthly = Math.round(dayPrice * RENTAL_DAYS_PER_MONTH * factor);
        String symbol = country.equals(state.setting("country")) ? state.setting("currency_symbol")
                : Currency.getInstance(new Locale("", country)).getSymbol(Locale.US);
        return new String[]{symbol + Math.round(monthly * 1.3), symbol + monthly};
    }

    private static String required(Request request, String name) {
        String value = request.query(name);
        if (value == null || value.isEmpty()) throw BackendServer.Reply.error(422, "invalid", "Missing " + name + ".", name);
        return value;
    }

    private static Object[] brand(long id) {
        for (Object[] brand : BRANDS) if (((Integer) brand[0]) == id) return brand;
        throw BackendServer.Reply.error(404, "not_found", "No brand " + id);
    }

    private static JsonObject labelled(int id, String label) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("label", label);
        return object;
    }

    private static JsonObject mileage(int key) {
        JsonObject mileage = new JsonObject();
        mileage.addProperty("key", key);
        mileage.addProperty("value", MILEAGES[key]);
        return mileage;
    }

    private static JsonObject year(int year) {
        JsonObject object = new JsonObject();
        object.addProperty("year", String.valueOf(year));
        object.addProperty("display_year", String.valueOf(year));
        return object;
    }
}
