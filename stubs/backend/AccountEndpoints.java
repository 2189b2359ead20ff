// Part of the backend stand-in (see BackendServer): the identity and account endpoints (jobs J21-J27)
// beyond the session itself (StartEndpoints): password reset (UserRepository users/password), the
// account tab's user menu (users/menu) and its referral page (ReferralRepository referral), the email confirmation step (ProfileRepository
// registrations/resend_confirmation_email, registrations/update_email), the registration wizard
// before booking (RegistrationRepository users/profile_wizard) and the face check of a rental
// (FaceVerificationRepository face_verification). JSON shapes follow the app's models
// (@SerializedName); what a request writes is kept in the state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendState.bool;
import static backend.BackendState.str;

final class AccountEndpoints {

    /**
     * The registration wizard's steps in the order the server asks them (the step names of
     * StepName.stepsMap), each a FormStep "form" with its fields. A user's answers are kept under
     * "profile_wizard" in the user; the wizard resumes at the first step not answered yet.
     */
    static final String[][] WIZARD_STEPS = {
            // step_name, title, field name, field type, field label
            {"phone_number", "Your phone number", "phone_number", "text", "Phone number"},
            {"phone_number_verification", "The code we sent you", "code", "text", "Code"},
            {"birth_date", "Your date of birth", "birth_date", "date", "Date of birth"},
            {"license_number", "Your driving licence", "license_number", "text", "Licence number"},
            {"address", "Your address", "address", "text", "Address"},
    };

    private AccountEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        // UserRepository.resetPassword: the reset email is "sent" (recorded) whether or not the
        // address has an account, as the answer must not tell.
        server.api("POST", "users/password", request -> {
            JsonObject reset = new JsonObject();
            reset.addProperty("email", str(request.json(), "email"));
            state.insert("password_resets", reset);
            return null;
        });

        // UserRepository.getUserMenu: the account tab's flags (the UserMenu model).
        server.api("GET", "users/menu", request -> {
            JsonObject user = request.requireUser();
            JsonObject menu = user.has("menu") ? user.getAsJsonObject("menu").deepCopy() : new JsonObject();
            if (!menu.has("polling")) menu.addProperty("polling", false);
            if (!menu.has("is_profile_verification_advertised")) {
                menu.addProperty("is_profile_verification_advertised", false);
            }
            if (!menu.has("is_payment_settings_advertised")) menu.addProperty("is_payment_settings_advertised", false);
            if (!menu.has("is_profile_verified")) menu.addProperty("is_profile_verified", bool(user, "profile_verified"));
            return menu;
        });

        // ReferralRepository.getReferral: the referral page (the Referral model), the invitation the
        // user shares with friends.
        server.api("GET", "referral", request -> {
            JsonObject user = request.requireUser();
            JsonObject section = new JsonObject();
            section.addProperty("title", "Invite your friends");
            section.addProperty("description", "Your friends get €20 off their first rental, and you get €20 of credit.");
            section.addProperty("invitation_title", str(user, "first_name") + " invites you to rent a car");
            section.addProperty("invitation_message", "Get €20 off your first rental with " + str(user, "first_name") + "'s invitation.");
            JsonObject referral = new JsonObject();
            referral.add("referral_section", section);
            return referral;
        });

        // ProfileRepository: the confirmation email of a new account, sent again or to a new address.
        server.api("POST", "registrations/resend_confirmation_email", request -> {
            JsonObject resend = new JsonObject();
            JsonObject form = request.json().has("user") ? request.json().getAsJsonObject("user") : new JsonObject();
            resend.addProperty("email", str(form, "email"));
            state.insert("confirmation_emails", resend);
            return null;
        });
        server.api("PATCH", "registrations/update_email", request -> {
            JsonObject form = request.json().has("user") ? request.json().getAsJsonObject("user") : new JsonObject();
            String email = str(form, "email");
            if (email == null || email.isBlank()) {
                return BackendServer.Reply.error(422, "blank", "Email can't be blank.", "email");
            }
            JsonObject user = null;
            String id = str(form, "id");
            if (id != null) user = state.find("users", Long.parseLong(id));
            if (user == null) user = state.userByEmail(str(request.json(), "initial_email"));
            if (user == null) return BackendServer.Reply.error(404, "not_found", "No such account.");
            if (state.userByEmail(email) != null && state.userByEmail(email) != user) {
                return BackendServer.Reply.error(422, "taken", "This email is already used.", "email");
            }
            user.addProperty("email", email);
            return null;
        });

        // RegistrationRepository.getProfileWizard: the step to answer next (resumed), or 204 when
        // the profile is complete.
        server.api("GET", "users/profile_wizard", request -> {
            JsonObject user = request.requireUser();
            List<String> answered = answered(user);
            for (String[] step : WIZARD_STEPS) {
                if (!answered.contains(step[0])) {
                    return formStep(step, answered, request.query("object_id"));
                }
            }
            return null;
        });

        // RegistrationRepository.putProfileWizard: the answer to the step last in
        // forwarding_data.path; then the next step, or 204 when it was the last one.
        server.api("PUT", "users/profile_wizard", request -> {
            JsonObject user = request.requireUser();
            JsonObject body = request.json();
            JsonObject forwarding = body.has("forwarding_data") && body.get("forwarding_data").isJsonObject()
                    ? body.getAsJsonObject("forwarding_data") : new JsonObject();
            JsonArray path = forwarding.has("path") ? forwarding.getAsJsonArray("path") : new JsonArray();
            if (path.isEmpty()) return BackendServer.Reply.error(422, "invalid", "No step to answer.");
            String stepName = path.get(path.size() - 1).getAsString();
            JsonObject values = body.has("form") && body.get("form").isJsonObject()
                    ? body.getAsJsonObject("form") : new JsonObject();
            for (String[] step : WIZARD_STEPS) {
                if (!step[0].equals(stepName)) continue;
                JsonElement value = values.get(step[2]);
                if (value == null || value.isJsonNull() || value.getAsString().isBlank()) {
                    return BackendServer.Reply.error(422, "blank", step[4] + " can't be blank.", step[2]);
                }
            }
            JsonObject wizard = wizard(user);
            wizard.add(stepName, values);
            List<String> answered = answered(user);
            for (String[] step : WIZARD_STEPS) {
                if (!answered.contains(step[0])) {
                    return formStep(step, answered, body.has("object_id") && !body.get("object_id").isJsonNull()
                            ? body.get("object_id").getAsString() : null);
                }
            }
            return null;
        });

        // FaceVerificationRepository: a face check asked for a rental. The selfie or motion
        // capture moves it to processing; the next look at its state finds it accepted.
        server.api("GET", "face_verification/new", request -> {
            JsonObject user = request.requireUser();
            JsonObject check = new JsonObject();
            check.addProperty("user_id", user.get("id").getAsLong());
            check.addProperty("rental_id", Long.parseLong(request.query("rental_id")));
            check.addProperty("state", "initiated");
            check.addProperty("check_kind", "photo");
            check.addProperty("mobile_sdk_token", "face-check-token-" + user.get("id").getAsLong());
            state.insert("face_verifications", check);
            return BackendState.without(check, "user_id");
        });
        server.api("PATCH", "face_verification/selfie", request -> capture(state, request, "photo"));
        server.api("PATCH", "face_verification/motion", request -> capture(state, request, "motion"));
        server.api("GET", "face_verification", request -> {
            JsonObject check = latestCheck(state, request.requireUser());
            if ("processing".equals(str(check, "state"))) check.addProperty("state", "accepted");
            return BackendState.without(check, "user_id");
        });

        // The profile verification (J24) has its own table of steps.
        ProfileVerificationEndpoints.register(server);
    }

    private static Object capture(BackendState state, Request request, String kind) {
        JsonObject check = latestCheck(state, request.requireUser());
        check.addProperty("check_kind", kind);
        check.addProperty("state", "processing");
        return BackendState.without(check, "user_id");
    }

    private static JsonObject latestCheck(BackendState state, JsonObject user) {
        long userId = user.get("id").getAsLong();
        List<JsonObject> checks = state.where("face_verifications",
                check -> check.get("user_id").getAsLong() == userId);
        if (checks.isEmpty()) throw BackendServer.Reply.error(404, "not_found", "No face check asked.");
        return checks.get(checks.size() - 1);
    }

    private static JsonObject wizard(JsonObject user) {
        if (!user.has("profile_wizard")) user.add("profile_wizard", new JsonObject());
        return user.getAsJsonObject("profile_wizard");
    }

    private static List<String> answered(JsonObject user) {
        return new ArrayList<>(wizard(user).keySet());
    }

    /** The FormStep model of one wizard step; its path is the steps answered, then this one. */
    private static JsonObject formStep(String[] step, List<String> answered, String objectId) {
        JsonObject formStep = new JsonObject();
        formStep.addProperty("step_name", step[0]);
        int index = 0;
        while (!WIZARD_STEPS[index][0].equals(step[0])) index++;
        formStep.addProperty("progress_value", (float) index / WIZARD_STEPS.length);
        JsonObject form = new JsonObject();
        form.addProperty("title", step[1]);
        JsonObject action = new JsonObject();
        action.addProperty("title", "Continue");
        form.add("action", action);
        JsonArray fields = new JsonArray();
        JsonObject field = new JsonObject();
        field.addProperty("name", step[2]);
        field.addProperty("type", step[3]);
        field.addProperty("label", step[4]);
        field.addProperty("required", true);
        fields.add(field);
        form.add("fields", fields);
        formStep.add("form", form);
        JsonObject forwarding = new JsonObject();
        JsonArray path = new JsonArray();
        for (String name : answered) path.add(name);
        path.add(step[0]);
        forwarding.add("path", path);
        formStep.add("forwarding_data", forwarding);
        if (objectId != null && !objectId.equals("-1")) {
            formStep.addProperty("object_identifier", Long.parseLong(objectId));
            formStep.addProperty("object_type", "order");
        }
        return formStep;
    }
}
