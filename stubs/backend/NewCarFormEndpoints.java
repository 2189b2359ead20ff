// Part of the backend stand-in (see BackendServer): the new car form's wizard (NewCarFormRepository).
// POST car_wizards starts a wizard for the logged-in user at the first step of its creation flow
// ("open", "standard", else "us" for a car in the United States, else "none": a car not eligible);
// GET car_wizards/{id}/steps/current resumes it at the step it was left on; GET
// car_wizards/{id}/steps/{name} reads one step (with form[brand_id], the model step with that brand's
// models); PUT car_wizards/{id}/steps/{name} keeps the posted form values and answers the next step of
// the flow (a posted value that names a flow, such as the chosen creation flow or pricing, goes on in
// that flow), or 204 after the last one, when the wizard's car is made (pending, owned by the user:
// the make and model chosen, in the city of the parking address given). The steps (step_name, form,
// custom_data, progress; one with a creation_flow is that flow's) are the data file's
// "car_wizard_steps", each flow's order of step names its "car_wizard_flows", the models by brand
// "car_wizard_models"; the choice of offer (bifurcation) estimates the car and place of the
// estimator values the wizard was started with, as the estimator does; a step's object_identifier
// is the wizard's id, which is also the id of the car it makes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendState.str;

final class NewCarFormEndpoints {

    private NewCarFormEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        server.api("POST", "car_wizards", request -> {
            long userId = request.requireUser().get("id").getAsLong();
            // Wizard ids are the ids of the cars they make: the next one after both.
            long id = 0;
            for (JsonObject car : state.all("cars")) id = Math.max(id, car.get("id").getAsLong());
            for (JsonObject other : state.all("car_wizards")) id = Math.max(id, other.get("id").getAsLong());
            JsonObject wizard = new JsonObject();
            wizard.addProperty("id", id + 1);
            wizard.addProperty("owner_id", userId);
            JsonObject body = request.json();
            JsonObject values = body.has("estimator_values") ? body.getAsJsonObject("estimator_values") : new JsonObject();
            String flow = str(body, "creation_flow") != null ? str(body, "creation_flow")
                    : "US".equals(str(values, "city_country")) ? "us" : "none";
            wizard.addProperty("creation_flow", flow);
            wizard.addProperty("step", order(state, wizard).get(0));
            if (body.has("estimator_values")) wizard.add("estimator_values", body.get("estimator_values"));
            state.insert("car_wizards", wizard);
            return step(state, wizard, str(wizard, "step"));
        });

        server.api("GET", "car_wizards/{id}/steps/current", request -> {
            JsonObject wizard = ownWizard(state, request);
            return step(state, wizard, str(wizard, "step"));
        });

        server.api("GET", "car_wizards/{id}/steps/{name}", request -> {
            JsonObject step = step(state, ownWizard(state, request), request.param("name"));
            String brand = request.query("form[brand_id]");
            if (brand == null) return step;
            for (JsonElement field : step.getAsJsonObject("form").getAsJsonArray("fields")) {
                JsonObject object = field.getAsJsonObject();
                if ("brand_id".equals(str(object, "name"))) object.addProperty("value", brand);
                if ("model_id".equals(str(object, "name"))) object.add("choices", state.object("car_wizard_models").get(brand));
            }
            return step;
        });

        server.api("PUT", "car_wizards/{id}/steps/{name}", request -> {
            JsonObject wizard = ownWizard(state, request);
            String name = request.param("name");
            JsonObject values = wizard.has("values") ? wizard.getAsJsonObject("values") : new JsonObject();
            JsonObject form = request.json().has("form") && request.json().get("form").isJsonObject()
                    ? request.json().getAsJsonObject("form") : new JsonObject();
            values.add(name, form);
            wizard.add("values", values);
            for (String key : form.keySet()) {
                JsonElement value = form.get(key);
                if (value.isJsonPrimitive() && state.object("car_wizard_flows").has(value.getAsString())) {
                    wizard.addProperty("creation_flow", value.getAsString());
                }
            }
            List<String> order = order(state, wizard);
            int index = order.indexOf(name);
            if (index < 0) throw BackendServer.Reply.error(404, "not_found", "No step " + name);
            if (index + 1 < order.size()) {
                String next = order.get(index + 1);
                wizard.addProperty("step", next);
                return step(state, wizard, next);
            }
            // The last step: the car is made, waiting for its photos and validation: the make and
            // model chosen, where it is parked (the first parking address given, else the place the
            // form was started with).
            if (state.find("cars", wizard.get("id").getAsLong()) == null) {
                JsonObject car = new JsonObject();
                car.addProperty("id", wizard.get("id").getAsLong());
                car.addProperty("owner_id", wizard.get("owner_id").getAsLong());
                car.addProperty("title", title(state, wizard, values.getAsJsonObject("model")));
                car.addProperty("state", "pending");
                List<JsonObject> places = new ArrayList<>();
                for (String step : values.keySet()) places.add(values.getAsJsonObject(step));
                if (wizard.has("estimator_values")) places.add(wizard.getAsJsonObject("estimator_values"));
                for (JsonObject place : places) {
                    String city = str(place, place.has("display_city") ? "display_city" : "city");
                    if (city == null || car.has("city")) continue;
                    car.addProperty("city", city);
                    car.addProperty("display_localization", city);
                    car.add("latitude", place.get("latitude"));
                    car.add("longitude", place.get("longitude"));
                }
                state.insert("cars", car);
            }
            wizard.addProperty("step", "done");
            return null;
        });
    }

    private static List<JsonObject> steps(BackendState state) {
        return state.all("car_wizard_steps");
    }

    private static List<String> order(BackendState state, JsonObject wizard) {
        List<String> order = new ArrayList<>();
        for (JsonElement name : state.object("car_wizard_flows").getAsJsonArray(str(wizard, "creation_flow"))) {
            order.add(name.getAsString());
        }
        return order;
    }

    /** The step of that name; one given for a creation flow ("creation_flow") is that flow's. */
    private static int indexOf(List<JsonObject> steps, String name, String flow) {
        int found = -1;
        for (int i = 0; i < steps.size(); i++) {
            String only = str(steps.get(i), "creation_flow");
            if (name.equals(str(steps.get(i), "step_name")) && (only == null ? found < 0 : only.equals(flow))) found = i;
        }
        if (found < 0) throw BackendServer.Reply.error(404, "not_found", "No step " + name);
        return found;
    }

    /** The make and model chosen at the model step, as its choices name them ("Peugeot 308 SW"). */
    private static String title(BackendState state, JsonObject wizard, JsonObject chosen) {
        String brand = "";
        for (JsonElement field : step(state, wizard, "model").getAsJsonObject("form").getAsJsonArray("fields")) {
            if ("brand_id".equals(str(field.getAsJsonObject(), "name"))) brand = label(field.getAsJsonObject().getAsJsonArray("choices"), str(chosen, "brand_id"));
        }
        return brand + " " + label(state.object("car_wizard_models").getAsJsonArray(str(chosen, "brand_id")), str(chosen, "model_id"));
    }

    private static String label(JsonArray choices, String value) {
        for (JsonElement choice : choices) {
            if (value.equals(str(choice.getAsJsonObject(), "value"))) return str(choice.getAsJsonObject(), "label");
        }
        return null;
    }

    private static JsonObject ownWizard(BackendState state, Request request) {
        long userId = request.requireUser().get("id").getAsLong();
        JsonObject wizard = state.find("car_wizards", request.longParam("id"));
        if (wizard == null || wizard.get("owner_id").getAsLong() != userId) {
            throw BackendServer.Reply.error(404, "not_found", "No car wizard " + request.param("id"));
        }
        return wizard;
    }

    private static JsonObject step(BackendState state, JsonObject wizard, String name) {
        if ("done".equals(name)) throw BackendServer.Reply.error(404, "not_found", "This car is already listed");
        List<JsonObject> steps = steps(state);
        JsonObject step = steps.get(indexOf(steps, name, str(wizard, "creation_flow"))).deepCopy();
        step.addProperty("object_identifier", wizard.get("id").getAsLong());
        step.addProperty("object_type", "car_wizard");
        // The choice of offer's estimates are those of the car and place the form was started with.
        JsonObject custom = step.getAsJsonObject("custom_data");
        JsonObject started = wizard.getAsJsonObject("estimator_values");
        if (custom != null && custom.has("open_estimation") && started != null) {
            String[] offers = EstimatorEndpoints.offers(state, started.get("car_brand_id").getAsLong(), started.get("car_model_id").getAsLong(),
                    str(started, "release_year"), started.get("mileage").getAsInt(), str(started, "city_country"));
            custom.addProperty("open_estimation", offers[0]);
            custom.addProperty("key_exchange_estimation", offers[1]);
        }
        // The choice of flow (the bifurcation step) starts on the wizard's flow.
        JsonArray fields = step.has("form") ? step.getAsJsonObject("form").getAsJsonArray("fields") : new JsonArray();
        for (JsonElement field : fields) {
            if (!"selected_creation_flow".equals(str(field.getAsJsonObject(), "name"))) continue;
            field.getAsJsonObject().addProperty("value", str(wizard, "creation_flow"));
            for (JsonElement choice : field.getAsJsonObject().getAsJsonArray("choices")) {
                choice.getAsJsonObject().addProperty("selected", str(choice.getAsJsonObject(), "value").equals(str(wizard, "creation_flow")));
            }
        }
        return step;
    }
}
