// Part of the backend stand-in (see BackendServer): the profile verification
// (ProfileVerificationRepository profile_verifications/...). A verification walks the steps in
// STEPS, or those its user's "profile_verification_steps" name (the forms of the profile and
// additional_docs steps are the data's "profile_verification_forms"); each answer is kept in the verification and moves it to the next step, and the last one
// leaves it "processing" with its status page. JSON shapes follow the app's models
// (data.model.profileverification, @SerializedName).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ProfileVerificationEndpoints {

    /** The steps in the order the server asks them: step_name, step_kind. */
    static final String[][] STEPS = {
            {"greetings", "greetings"},
            {"license", "document"},
            {"id_document", "document"},
            {"face", "face"},
            {"questions", "form"},
    };

    private ProfileVerificationEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        // A new verification starts at the greetings; one still initiated is taken up again.
        server.api("GET", "profile_verifications/new", request -> {
            JsonObject user = request.requireUser();
            long userId = user.get("id").getAsLong();
            List<JsonObject> open = state.where("profile_verifications",
                    pv -> pv.get("user_id").getAsLong() == userId && "initiated".equals(BackendState.str(pv, "state")));
            JsonObject pv;
            if (open.isEmpty()) {
                pv = new JsonObject();
                pv.addProperty("user_id", userId);
                pv.addProperty("state", "initiated");
                pv.addProperty("step", 0);
                pv.add("answers", new JsonObject());
                if (user.has("profile_verification_steps")) pv.add("steps", user.get("profile_verification_steps"));
                state.insert("profile_verifications", pv);
            } else {
                pv = open.get(open.size() - 1);
            }
            return render(state, pv);
        });

        // Reading it again past the greetings page moves on to the first step that asks something.
        server.api("GET", "profile_verifications/{id}", request -> {
            JsonObject pv = own(state, request);
            if ("initiated".equals(BackendState.str(pv, "state")) && pv.get("step").getAsInt() == 0) {
                pv.addProperty("step", 1);
            }
            return render(state, pv);
        });

        server.api("PUT", "profile_verifications/{id}/driving_license", request -> answer(state, request, "license"));
        server.api("PUT", "profile_verifications/{id}/id_document", request -> answer(state, request, "id_document"));
        server.api("PUT", "profile_verifications/{id}/selfie", request -> answer(state, request, "face"));
        server.api("PUT", "profile_verifications/{id}/video", request -> answer(state, request, "face"));
        server.api("PUT", "profile_verifications/{id}/motion", request -> answer(state, request, "face"));
        server.api("PUT", "profile_verifications/{id}/questions", request -> answer(state, request, "questions"));
        // Steps asked of the users the data gives them (profile_verification_steps).
        server.api("PUT", "profile_verifications/{id}/driver_infos", request -> answer(state, request, "profile"));
        server.api("PUT", "profile_verifications/{id}/additional_docs", request -> answer(state, request, "additional_docs"));

        server.api("PUT", "profile_verifications/{id}/restart", request -> {
            JsonObject pv = own(state, request);
            pv.addProperty("state", "initiated");
            pv.addProperty("step", 0);
            pv.add("answers", new JsonObject());
            return render(state, pv);
        });
    }

    private static JsonObject own(BackendState state, Request request) {
        JsonObject user = request.requireUser();
        JsonObject pv = state.get("profile_verifications", request.longParam("id"));
        if (pv.get("user_id").getAsLong() != user.get("id").getAsLong()) {
            throw BackendServer.Reply.error(404, "not_found", "No such profile verification.");
        }
        return pv;
    }

    /** Keeps the answer of the current step and moves on; an answer to another step is refused. */
    private static Object answer(BackendState state, Request request, String stepName) {
        JsonObject pv = own(state, request);
        int step = pv.get("step").getAsInt();
        List<String> steps = steps(pv);
        if (!"initiated".equals(BackendState.str(pv, "state")) || step >= steps.size() || !steps.get(step).equals(stepName)) {
            throw BackendServer.Reply.error(422, "invalid_step", "This step is not the one to answer now.");
        }
        JsonObject body = request.json();
        pv.getAsJsonObject("answers").add(stepName, body == null ? new JsonObject() : body);
        step++;
        pv.addProperty("step", step);
        if (step >= steps.size()) pv.addProperty("state", "processing");
        return render(state, pv);
    }

    /** The ProfileVerification model of the verification as it now stands. */
    private static JsonObject render(BackendState state, JsonObject pv) {
        JsonObject out = new JsonObject();
        out.addProperty("id", pv.get("id").getAsLong());
        out.addProperty("state", BackendState.str(pv, "state"));
        int step = pv.get("step").getAsInt();
        List<String> steps = steps(pv);
        out.addProperty("step_total", steps.size());
        if (step >= steps.size() || !"initiated".equals(BackendState.str(pv, "state"))) {
            out.addProperty("step_kind", "status");
            out.addProperty("step_number", steps.size());
            out.add("status", status());
            return out;
        }
        String name = steps.get(step);
        out.addProperty("step_name", name);
        out.addProperty("step_kind", kind(name));
        out.addProperty("step_number", step + 1);
        long id = pv.get("id").getAsLong();
        switch (name) {
            case "greetings":
                out.add("greetings", greetings());
                break;
            case "license":
            case "id_document":
                JsonObject document = new JsonObject();
                document.addProperty("title", "license".equals(name) ? "Your driving licence" : "Your identity document");
                JsonObject next = new JsonObject();
                next.addProperty("title", "Next");
                document.add("action", next);
                document.addProperty("ixsafen_applicant_id", "applicant-" + id);
                document.addProperty("mobile_sdk_token", "sdk-token-" + id);
                out.add("document", document);
                break;
            case "face":
                JsonObject face = new JsonObject();
                face.addProperty("check_kind", "photo");
                face.addProperty("ixsafen_applicant_id", "applicant-" + id);
                face.addProperty("mobile_sdk_token", "sdk-token-" + id);
                out.add("face", face);
                break;
            default:
                JsonObject forms = state.object("profile_verification_forms");
                out.add("form", forms != null && forms.has(name) ? forms.get(name) : questions());
        }
        return out;
    }

    /** The verification's step names: those its user was given, else those of STEPS. */
    private static List<String> steps(JsonObject pv) {
        List<String> names = new ArrayList<>();
        if (pv.has("steps")) {
            for (JsonElement name : pv.getAsJsonArray("steps")) names.add(name.getAsString());
        } else {
            for (String[] step : STEPS) names.add(step[0]);
        }
        return names;
    }

    /** A step's kind as STEPS gives it; the other steps (profile, additional_docs) are forms. */
    private static String kind(String name) {
        for (String[] step : STEPS) {
            if (step[0].equals(name)) return step[1];
        }
        return "form";
    }

    private static JsonObject greetings() {
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");
        text.addProperty("text", "We check your driving licence, your identity document and your face. It takes a few minutes.");
        JsonObject button = new JsonObject();
        button.addProperty("type", "button_primary");
        button.addProperty("identifier", "sticky_footer_button");
        button.addProperty("title", "Start");
        JsonArray items = new JsonArray();
        items.add(text);
        items.add(button);
        JsonObject section = new JsonObject();
        section.addProperty("header", "Verify your profile");
        section.add("items", items);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject list = new JsonObject();
        list.add("sections", sections);
        return list;
    }

    private static JsonObject questions() {
        JsonObject field = new JsonObject();
        field.addProperty("name", "years_of_driving");
        field.addProperty("type", "text");
        field.addProperty("label", "For how many years have you been driving?");
        field.addProperty("required", true);
        JsonArray fields = new JsonArray();
        fields.add(field);
        JsonObject action = new JsonObject();
        action.addProperty("title", "Send");
        JsonObject form = new JsonObject();
        form.addProperty("title", "A few questions");
        form.add("action", action);
        form.add("fields", fields);
        return form;
    }

    private static JsonObject status() {
        JsonObject header = new JsonObject();
        header.addProperty("type", "header_big");
        header.addProperty("title", "Your profile is being checked");
        header.addProperty("subtitle", "We will let you know as soon as it is done.");
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");
        text.addProperty("text", "Most checks take less than a day.");
        JsonArray items = new JsonArray();
        items.add(text);
        JsonObject section = new JsonObject();
        section.add("items", items);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject footer = new JsonObject();
        footer.add("items", new JsonArray());
        JsonObject status = new JsonObject();
        status.add("header", header);
        status.add("sections", sections);
        status.add("sticky_footer_section", footer);
        return status;
    }
}
