// Part of the backend stand-in (see BackendServer): the identity and account endpoints
// beyond the session itself (StartEndpoints): password reset (UserRepository users/password), the
// account tab's user menu (users/menu) and its referral page (ReferralRepository referral), the email confirmation step (ProfileRepository
// registrations/resend_confirmation_email, registrations/update_email; Facebook's merge page), the registration wizard
// before booking (RegistrationRepository users/profile_wizard; the phone step's code sent by SMS, kept
// in "phone_codes"; its BankID step through the BankId stand-in) and the face check of a rental
// (FaceVerificationRepository face_verification). JSON shapes follow the app's models
// (@SerializedName); what a request writes is kept in the state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import static backend.BackendState.bool;
import static backend.BackendState.str;

final class AccountEndpoints {

    /**
     * The registration wizard's steps in the order the server asks them (the step names of
     * StepName.stepsMap), each a FormStep "form" with its field (greetings: its "greetings"; bank_id:
     * no field, its action opens BankID's page). A user's answers are kept under "profile_wizard" in
     * the user; the wizard resumes at the first step asked of the user and not answered yet: bank_id
     * for a user of a country that identifies with BankID, the licence's exact issue date when its
     * country (the data's "license_countries") writes it on the licence, else the approximate one.
     */
    static final String[][] WIZARD_STEPS = {
            // step_name, title, field name, field type, field label
            {"greetings", "Before your first rental", null, null, null},
            {"phone_number", "Your phone number", "phone_number", "text", "Phone number"},
            {"phone_number_verification", "The code we sent you", "code", "text", "Code"},
            {"bank_id", "Identify with BankID", null, null, null},
            {"birth_date", "Your date of birth", "birth_date", "date", "Date of birth"},
            {"license_country", "Where was your licence issued?", "license_country", "radio", "Country of issue"},
            {"license_issue_date", "When was your licence issued?", "license_issue_date", "date", "Date of issue"},
            {"approximate_license_issue_date", "Roughly when did you get your licence?", "approximate_license_issue_date", "date", "Approximate date"},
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
            // The user's own code (first name and id), which the sign-up page's link carries.
            String code = str(user, "first_name").toUpperCase(Locale.ROOT) + user.get("id").getAsLong();
            section.addProperty("invitation_message", "Get €20 off your first rental with " + str(user, "first_name")
                    + "'s invitation: sign up with the code " + code + " at " + request.baseUrl() + "/users/sign_up?referral_code=" + code);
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

        // The page of a new US user signed up with Facebook (FacebookUSImportActivity, its "merge"):
        // for the user it knows (the auth_token cookie or tott) it sends the browser back to the app's
        // syvafen://firebase/new/success link, else to its fail link.
        server.route("GET", "/signup/facebook/merge", request -> {
            String back = "syvafen://firebase/new/" + (request.webUser() != null ? "success" : "fail");
            return new BackendServer.Reply(302, "text/html; charset=utf-8", ("<!DOCTYPE html>\n<html><body><p><a href=\""
                    + back + "\">Back to the app</a></p></body></html>\n").getBytes(java.nio.charset.StandardCharsets.UTF_8))
                    .header("Location", back);
        });

        // RegistrationRepository.getProfileWizard: the step to answer next (resumed), or 204 when
        // the profile is complete.
        server.api("GET", "users/profile_wizard", request ->
                nextStep(state, request, request.requireUser(), request.query("object_id")));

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
            // BankID's page answers that step (BankId), once the user is identified.
            if (stepName.equals("bank_id")) return BackendServer.Reply.error(422, "invalid", "Identify with BankID to continue.");
            for (String[] step : WIZARD_STEPS) {
                if (!step[0].equals(stepName) || step[2] == null) continue;
                JsonElement value = values.get(step[2]);
                if (value == null || value.isJsonNull() || value.getAsString().isBlank()) {
                    return BackendServer.Reply.error(422, "blank", step[4] + " can't be blank.", step[2]);
                }
                if (step[3].equals("date") && date(value.getAsString()) == null) {
                    return BackendServer.Reply.error(422, "invalid", step[4] + " must be a date.", step[2]);
                }
                if (step[3].equals("radio") && country(state, value.getAsString()) == null) {
                    return BackendServer.Reply.error(422, "invalid", "Choose the country from the list.", step[2]);
                }
            }
            // The code step takes only the code sent for the request its forwarding data names.
            if (stepName.equals("phone_number_verification")) {
                JsonElement requestId = forwarding.get("phone_number_verification_request_id");
                JsonObject sent = requestId == null ? null : state.find("phone_codes", requestId.getAsLong());
                if (sent == null || !sent.get("user_id").equals(user.get("id"))
                        || !str(sent, "code").equals(values.get("code").getAsString().trim())) {
                    return BackendServer.Reply.error(422, "invalid", "This is not the code we sent you.", "code");
                }
            }
            // A phone number gets its code by SMS (a host: the code is printed and kept in "phone_codes").
            if (stepName.equals("phone_number")) {
                JsonObject sms = new JsonObject();
                sms.add("user_id", user.get("id"));
                sms.add("phone_number", values.get("phone_number"));
                sms.addProperty("code", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
                state.insert("phone_codes", sms);
                System.out.println("SMS to " + str(sms, "phone_number") + ": your code is " + str(sms, "code"));
            }
            JsonObject wizard = wizard(user);
            wizard.add(stepName, values);
            return nextStep(state, request, user, body.has("object_id") && !body.get("object_id").isJsonNull()
                    ? body.get("object_id").getAsString() : null);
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

        // The profile verification has its own table of steps.
        ProfileVerificationEndpoints.register(server);
        // The registration's BankID step identifies the user on BankID's page.
        BankId.register(server);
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

    /** The first step asked of the user and not answered yet, or null (204) when the profile is complete. */
    private static JsonObject nextStep(BackendState state, Request request, JsonObject user, String objectId) {
        List<String> answered = answered(user);
        JsonObject country = answered.contains("license_country")
                ? country(state, str(wizard(user).getAsJsonObject("license_country"), "license_country")) : null;
        boolean exactIssueDate = country == null || !country.has("exact_issue_date") || bool(country, "exact_issue_date");
        for (String[] step : WIZARD_STEPS) {
            if (answered.contains(step[0])
                    || step[0].equals("bank_id") && !BankId.COUNTRY.equals(str(user, "country"))
                    || step[0].equals("license_issue_date") && !exactIssueDate
                    || step[0].equals("approximate_license_issue_date") && exactIssueDate) {
                continue;
            }
            JsonObject formStep = formStep(state, step, answered, objectId);
            if (step[0].equals("bank_id")) {
                formStep.getAsJsonObject("form").getAsJsonObject("action")
                        .addProperty("url", BankId.identification(state, request, user));
            }
            if (step[0].equals("phone_number_verification")) {
                // the code step names the latest code sent to the user
                List<JsonObject> codes = state.where("phone_codes", sms -> sms.get("user_id").equals(user.get("id")));
                if (!codes.isEmpty()) formStep.getAsJsonObject("forwarding_data").add("phone_number_verification_request_id", codes.get(codes.size() - 1).get("id"));
            }
            return formStep;
        }
        return null;
    }

    /** The date a date field sent (ISO 8601: a date-time with or without its offset, or a date), or null. */
    static java.time.LocalDate date(String text) {
        try {
            return java.time.OffsetDateTime.parse(text).toLocalDate();
        } catch (java.time.format.DateTimeParseException e) {
            try {
                return java.time.LocalDateTime.parse(text).toLocalDate();
            } catch (java.time.format.DateTimeParseException e2) {
                try {
                    return java.time.LocalDate.parse(text);
                } catch (java.time.format.DateTimeParseException e3) {
                    return null;
                }
            }
        }
    }

    /** The licence country of this value (the data's "license_countries"), or null. */
    private static JsonObject country(BackendState state, String value) {
        for (JsonObject country : state.all("license_countries")) {
            if (country.get("value").getAsString().equals(value)) return country;
        }
        return null;
    }

    /** The FormStep model of one wizard step; its path is the steps answered, then this one. */
    private static JsonObject formStep(BackendState state, String[] step, List<String> answered, String objectId) {
        JsonObject formStep = new JsonObject();
        formStep.addProperty("step_name", step[0]);
        int index = 0;
        while (!WIZARD_STEPS[index][0].equals(step[0])) index++;
        formStep.addProperty("progress_value", (float) index / WIZARD_STEPS.length);
        JsonObject form = new JsonObject();
        form.addProperty("title", step[1]);
        JsonObject action = new JsonObject();
        action.addProperty("title", step[0].equals("bank_id") ? "Open BankID" : "Continue");
        form.add("action", action);
        JsonArray fields = new JsonArray();
        if (step[2] != null) {
            JsonObject field = new JsonObject();
            field.addProperty("name", step[2]);
            field.addProperty("type", step[3]);
            field.addProperty("label", step[4]);
            field.addProperty("required", true);
            if (step[3].equals("radio")) {
                JsonArray choices = new JsonArray();
                for (JsonObject country : state.all("license_countries")) {
                    choices.add(BackendState.without(country, "exact_issue_date"));
                }
                field.add("choices", choices);
            }
            fields.add(field);
        }
        form.add("fields", fields);
        if (step[0].equals("greetings")) {
            JsonObject greetings = new JsonObject();
            greetings.addProperty("title", step[1]);
            greetings.addProperty("subtitle", "A few questions, asked once");
            greetings.addProperty("body", "Your phone number, your driving licence and your address: owners rent to drivers whose profile is complete.");
            greetings.add("action", action);
            formStep.add("greetings", greetings);
        } else {
            if (step[0].equals("bank_id")) form.addProperty("subtitle", "Confirm who you are with BankID, then come back to the app.");
            formStep.add("form", form);
        }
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
