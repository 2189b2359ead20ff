// Part of the backend stand-in (see BackendServer): the "open" agreement (a connected car the driver
// checks in and out alone) as the older open agreement screens read it (OpenRentalRepository's
// OpenRentalService, presentation.open.agreement): GET rentals/{rentalId}/open/agreement/new answers
// AgreementEndpoints' agreement of the open type, its check-in with the golden rules the driver is
// shown once checked in (golden_rules: title, subtitle, the rules' section). The posts, the car's
// commands and its location are AgreementEndpoints' and RentalEndpoints' ({type} = open).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class OpenAgreementEndpoints {

    private OpenAgreementEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.api("GET", "rentals/{rentalId}/open/agreement/new", request -> {
            JsonObject agreement = AgreementEndpoints.connectedAgreement(state, request.longParam("rentalId"), "open");
            if (agreement.has("checkin")) {
                agreement.getAsJsonObject("checkin").add("golden_rules", goldenRules());
            }
            return agreement;
        });
    }

    private static JsonObject goldenRules() {
        JsonArray items = new JsonArray();
        items.add(rule("fuel", "Fill up the tank before you return the car"));
        items.add(rule("cleanliness", "Keep the car clean"));
        items.add(rule("punctuality", "Return the car on time"));
        JsonObject rules = new JsonObject();
        rules.addProperty("header", "The golden rules");
        rules.add("items", items);
        rules.addProperty("footer", "Enjoy your trip!");
        JsonObject goldenRules = new JsonObject();
        goldenRules.addProperty("title", "The car is yours");
        goldenRules.addProperty("subtitle", "Your check-in is done.");
        goldenRules.add("rules_section", rules);
        return goldenRules;
    }

    private static JsonObject rule(String code, String title) {
        JsonObject rule = new JsonObject();
        rule.addProperty("code", code);
        rule.addProperty("title", title);
        return rule;
    }
}
