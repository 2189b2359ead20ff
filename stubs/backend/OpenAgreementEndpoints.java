// Part of the backend stand-in (see BackendServer): the "open" agreement (a connected car the driver
// checks in and out alone) as the older open agreement screens read it (OpenRentalRepository's
// OpenRentalService, presentation.open.agreement): GET rentals/{rentalId}/open/agreement/new answers
// AgreementEndpoints' agreement of the open type, its check-in with the golden rules the driver is
// shown once checked in (golden_rules: title, subtitle, the rules' section), and the car's lock and
// unlock results with the odometer the box reports. The posts, the commands' start and the car's
// location are AgreementEndpoints' and RentalEndpoints' ({type} = open).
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
        // The car's box reports its odometer with each command's result (the open steps take the
        // check-in's and the check-out's mileage from it): 42,000 km at the unlock, 120 km more at the lock.
        for (String command : new String[]{"locks", "unlocks"}) {
            server.api("GET", "rentals/{rentalId}/open/car/" + command + "/{commandId}", request -> {
                JsonObject result = AgreementEndpoints.commandResult(state, request.longParam("commandId"));
                result.getAsJsonObject("car_state").addProperty("mileage", "locks".equals(command) ? 42120 : 42000);
                return result;
            });
        }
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
