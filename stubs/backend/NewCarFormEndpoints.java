// Part of the backend stand-in (see BackendServer): the new car form's wizard (NewCarFormRepository).
// POST car_wizards starts a wizard for the logged-in user at its first step; GET
// car_wizards/{id}/steps/current resumes it at the step it was left on; GET car_wizards/{id}/steps/{name}
// reads one step; PUT car_wizards/{id}/steps/{name} keeps the posted form values and answers the next
// step, or 204 after the last one, when the wizard's car is made (pending, owned by the user). The
// steps (step_name, form, custom_data, progress) are the data file's "car_wizard_steps", in order; a
// step's object_identifier is the wizard's id, which is also the id of the car it makes.
package backend;

import com.google.gson.JsonObject;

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
            wizard.addProperty("step", str(steps(state).get(0), "step_name"));
            JsonObject body = request.json();
            if (body.has("creation_flow")) wizard.add("creation_flow", body.get("creation_flow"));
            if (body.has("estimator_values")) wizard.add("estimator_values", body.get("estimator_values"));
            state.insert("car_wizards", wizard);
            return step(state, wizard, str(wizard, "step"));
        });

        server.api("GET", "car_wizards/{id}/steps/current", request -> {
            JsonObject wizard = ownWizard(state, request);
            return step(state, wizard, str(wizard, "step"));
        });

        server.api("GET", "car_wizards/{id}/steps/{name}", request ->
                step(state, ownWizard(state, request), request.param("name")));

        server.api("PUT", "car_wizards/{id}/steps/{name}", request -> {
            JsonObject wizard = ownWizard(state, request);
            String name = request.param("name");
            List<JsonObject> steps = steps(state);
            int index = indexOf(steps, name);
            JsonObject values = wizard.has("values") ? wizard.getAsJsonObject("values") : new JsonObject();
            JsonObject form = request.json().has("form") && request.json().get("form").isJsonObject()
                    ? request.json().getAsJsonObject("form") : new JsonObject();
            values.add(name, form);
            wizard.add("values", values);
            if (index + 1 < steps.size()) {
                String next = str(steps.get(index + 1), "step_name");
                wizard.addProperty("step", next);
                return step(state, wizard, next);
            }
            // The last step: the car is made, waiting for its photos and validation.
            if (state.find("cars", wizard.get("id").getAsLong()) == null) {
                JsonObject car = new JsonObject();
                car.addProperty("id", wizard.get("id").getAsLong());
                car.addProperty("owner_id", wizard.get("owner_id").getAsLong());
                car.addProperty("title", "Your new car");
                car.addProperty("state", "pending");
                car.addProperty("display_localization", "Paris");
                state.insert("cars", car);
            }
            wizard.addProperty("step", "done");
            return null;
        });
    }

    private static List<JsonObject> steps(BackendState state) {
        return state.all("car_wizard_steps");
    }

    private static int indexOf(List<JsonObject> steps, String name) {
        for (int i = 0; i < steps.size(); i++) {
            if (name.equals(str(steps.get(i), "step_name"))) return i;
        }
        throw BackendServer.Reply.error(404, "not_found", "No step " + name);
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
        JsonObject step = steps.get(indexOf(steps, name)).deepCopy();
        step.addProperty("object_identifier", wizard.get("id").getAsLong());
        step.addProperty("object_type", "car_wizard");
        return step;
    }
}
