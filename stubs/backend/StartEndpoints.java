// Part of the backend stand-in (see BackendServer): the endpoints the app calls as it starts
// (DRApplication, MainActivity): the session (UserRepository users/meta, ProfileRepository sessions,
// registrations, profile and its web pages' auth token), announcements, an imported account's terms, the owner survey, the app update priority, experiments
// (developer options) and the driver home page of the search tab. JSON shapes follow the app's
// models (@SerializedName); the answers come from the data file and the state.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import static backend.BackendState.bool;
import static backend.BackendState.str;

final class StartEndpoints {

    /** User fields the app never receives. */
    static final String[] PRIVATE_USER_FIELDS = {
            "password", "api_token", "auth_token", "meta", "announcement", "firebase_token", "facebook_token"};

    private StartEndpoints() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();

        // Captur's events (CapturWorker posts a batch to /in at the events server's root): taken,
        // kept in received().
        server.route("POST", "/in", request -> null);

        // UserRepository.getMeta: the logged-in user's flags; is_owner follows the cars they own.
        server.api("GET", "users/meta", request -> {
            JsonObject user = request.requireUser();
            JsonObject meta = user.has("meta") ? user.getAsJsonObject("meta").deepCopy() : new JsonObject();
            meta.addProperty("is_owner", !carsOf(state, user).isEmpty());
            return meta;
        });

        // ProfileRepository.postSession: email and password, or a sign-in provider's token.
        server.api("POST", "sessions", request -> {
            JsonObject body = request.json();
            JsonObject user = null;
            String provider = "email";
            if (body.has("email")) {
                JsonObject candidate = state.userByEmail(str(body, "email"));
                if (candidate != null && str(candidate, "password") != null
                        && str(candidate, "password").equals(str(body, "password"))) {
                    user = candidate;
                }
            } else {
                for (String field : new String[]{"firebase_token", "facebook_token"}) {
                    String token = str(body, field);
                    if (token == null) continue;
                    provider = field.substring(0, field.indexOf('_'));
                    for (JsonObject candidate : state.all("users")) {
                        if (token.equals(str(candidate, field))) user = candidate;
                    }
                    if (user == null) return newUser(state, field, token);
                }
            }
            if (user == null) {
                return BackendServer.Reply.error(422, "invalid_credentials", "Invalid email or password.");
            }
            return session(state, user, provider);
        });

        // ProfileRepository.signUp: a new user; one signed up with a provider is logged in at once.
        server.api("POST", "registrations", request -> {
            JsonObject imported = importedUser(state, request);
            if (imported != null) return imported;
            JsonObject form = request.json().has("user") ? request.json().getAsJsonObject("user") : new JsonObject();
            String email = str(form, "email");
            if (email == null || email.isBlank()) {
                return BackendServer.Reply.error(422, "blank", "Email can't be blank.", "email");
            }
            if (state.userByEmail(email) != null) {
                return BackendServer.Reply.error(422, "taken", "This email is already used.", "email");
            }
            JsonObject user = new JsonObject();
            user.addProperty("first_name", str(form, "first_name"));
            user.addProperty("last_name", str(form, "last_name"));
            user.addProperty("email", email);
            user.addProperty("password", str(form, "password"));
            user.addProperty("created_at", OffsetDateTime.now().toString());
            user.addProperty("api_token", UUID.randomUUID().toString());
            state.insert("users", user);
            // A provider's new user (newUser): the token that named them logs them in from now on.
            for (JsonObject signIn : state.where("provider_sign_ins", signIn -> str(signIn, "uid").equals(str(form, "uid")))) {
                user.addProperty(str(signIn, "field"), str(signIn, "token"));
            }
            if (str(form, "provider") == null) {
                // An email account is activated from its confirmation email: the answer opens no
                // session, it leads to the activation step (SessionManager.signUp).
                JsonObject pending = new JsonObject();
                pending.addProperty("id", user.get("id").getAsLong());
                pending.addProperty("email", email);
                pending.addProperty("redirect_to", "syvafen://registrations/activate_your_account?email="
                        + java.net.URLEncoder.encode(email, java.nio.charset.StandardCharsets.UTF_8)
                        + "&user_id=" + user.get("id").getAsLong());
                return pending;
            }
            return session(state, user, str(form, "provider"));
        });

        // ProfileRepository.getProfile / putProfile / putProfileAvatar.
        server.api("GET", "profile", request -> ownProfile(request.requireUser()));
        server.api("PUT", "profile", request -> {
            JsonObject user = request.requireUser();
            JsonElement changes = request.json().get("user");
            if (changes != null && changes.isJsonObject()) {
                for (String key : changes.getAsJsonObject().keySet()) {
                    if (!key.equals("id")) user.add(key, changes.getAsJsonObject().get(key));
                }
            }
            return null;
        });

        // ProfileRepository.getAuthToken: the user's token for the web pages (their auth_token cookie, Request.webUser).
        server.api("GET", "profile/auth_token", request -> {
            JsonObject user = request.requireUser();
            if (!user.has("auth_token")) user.addProperty("auth_token", UUID.randomUUID().toString());
            JsonObject reply = new JsonObject();
            reply.add("auth_token", user.get("auth_token"));
            return reply;
        });

        // UserRepository.getUserSingle: another user's public profile.
        server.api("GET", "users/{userId}", request -> publicUser(state.get("users", request.longParam("userId"))));

        // UserImportTermsOfServicesAnnouncementRepository: the terms an imported account accepts.
        server.api("GET", "legacy_us_platform/user/tos", request -> state.object("legacy_us_platform_tos"));

        // AnnouncementRepository: the user's announcement (or the logged-out one) until validated.
        server.api("GET", "announcement", request -> {
            JsonObject user = request.user();
            JsonElement announcement = user != null ? user.get("announcement") : state.data().get("announcement");
            return announcement == null || !announcement.isJsonObject() ? null : announcement;
        });
        server.api("PATCH", "announcement_validation", request -> {
            JsonObject validation = request.json().deepCopy();
            JsonObject user = request.user();
            if (user != null) {
                validation.addProperty("user_id", user.get("id").getAsLong());
                user.remove("announcement");
            }
            state.insert("announcement_validations", validation);
            return null;
        });

        // OwnerSurveyRepository: the user's open survey (204 when none), its dismissal and answer.
        server.api("POST", "owner_surveys", request -> {
            long userId = request.requireUser().get("id").getAsLong();
            for (JsonObject survey : state.all("owner_surveys")) {
                if (survey.get("user_id").getAsLong() == userId
                        && !survey.has("dismissed_at") && !survey.has("completed_at")) {
                    return BackendState.without(survey, "user_id");
                }
            }
            return null;
        });
        server.api("POST", "owner_surveys/{id}/dismiss", request -> {
            JsonObject survey = ownSurvey(state, request);
            survey.addProperty("dismissed_at", request.form("dismissed_at"));
            return null;
        });
        server.api("POST", "owner_surveys/{id}/answer", request -> {
            JsonObject survey = ownSurvey(state, request);
            survey.addProperty("score", Integer.parseInt(request.form("score")));
            survey.addProperty("feedback_text", request.form("feedback_text"));
            survey.addProperty("completed_at", request.form("completed_at"));
            return null;
        });

        // AppUpdateRepository: how strongly this version should update.
        server.api("GET", "app_status/update_priority", request -> state.object("update_priority"));

        // ExperimentRepository (developer options): list and change experiment values.
        server.api("GET", "debug/experiments", request -> state.data().getAsJsonArray("experiments"));
        server.api("PATCH", "debug/experiments/{id}", request -> {
            JsonObject experiment = state.get("experiments", request.longParam("id"));
            JsonElement change = request.json().get("experiment");
            if (change != null && change.isJsonObject() && change.getAsJsonObject().has("value")) {
                experiment.add("value", change.getAsJsonObject().get("value"));
            }
            return experiment;
        });

        // HomePageRepository: the driver home page sheet of the search tab (a cobalt section list).
        server.api("GET", "driver/homepage", request -> state.object("driver_homepage"));
    }

    static List<JsonObject> carsOf(BackendState state, JsonObject user) {
        long userId = user.get("id").getAsLong();
        return state.where("cars", car -> car.has("owner_id") && car.get("owner_id").getAsLong() == userId);
    }

    /** The logged-in user's own profile (the User model). */
    static JsonObject ownProfile(JsonObject user) {
        JsonObject copy = BackendState.without(user, PRIVATE_USER_FIELDS);
        if (!copy.has("display_name")) {
            copy.addProperty("display_name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
        }
        return copy;
    }

    /** Another user's profile as others see it: no email. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = ownProfile(user);
        copy.remove("email");
        // The name others see (User.publicName): the first name and the last name's initial.
        String lastName = str(user, "last_name");
        if (!copy.has("public_name") && str(user, "first_name") != null) {
            copy.addProperty("public_name", str(user, "first_name")
                    + (lastName == null || lastName.isEmpty() ? "" : " " + lastName.charAt(0) + "."));
        }
        // Since when they are a member (User.displayMemberSince), as the request pages say it.
        if (str(user, "created_at") != null) {
            copy.addProperty("display_member_since", "Member since " + str(user, "created_at").substring(0, 4));
        }
        return copy;
    }

    /** The Session model: who is logged in and the token the app sends from now on. */
    private static JsonObject session(BackendState state, JsonObject user, String provider) {
        long userId = user.get("id").getAsLong();
        JsonObject session = new JsonObject();
        session.addProperty("id", userId);
        session.addProperty("api_token", str(user, "api_token"));
        session.addProperty("first_name", str(user, "first_name"));
        session.addProperty("last_name", str(user, "last_name"));
        session.addProperty("email", str(user, "email"));
        session.addProperty("avatar_url", str(user, "avatar_url"));
        session.addProperty("provider", provider);
        session.addProperty("is_legacy_us_platform_user", bool(user, "is_legacy_us_platform_user"));
        OffsetDateTime now = OffsetDateTime.now();
        session.addProperty("has_upcoming_rental_as_driver", !state.where("rentals",
                rental -> rental.has("driver_id") && rental.get("driver_id").getAsLong() == userId
                        && BackendState.time(rental, "starts_at") != null
                        && BackendState.time(rental, "starts_at").isAfter(now)).isEmpty());
        return session;
    }

    /**
     * ProfileRepository.signUpFirebase, once an imported (legacy US platform) account accepted the
     * terms: its import completes for the user the Firebase token names, else the request's user;
     * the answer is their session. Null for any other registration.
     */
    private static JsonObject importedUser(BackendState state, Request request) {
        if (request.json().has("user")) return null;
        String token = str(request.json(), "firebase_token");
        JsonObject user = request.user();
        String provider = null;
        for (JsonObject candidate : state.all("users")) {
            if (token != null && token.equals(str(candidate, "firebase_token"))) {
                user = candidate;
                provider = "firebase";
            }
        }
        if (user == null || !bool(user, "is_legacy_us_platform_user")) return null;
        user.addProperty("is_legacy_us_platform_user", false);
        return session(state, user, provider);
    }

    /**
     * A provider's token that names no user (POST sessions): a new user (Session.isNewUser), with their
     * uid and what the token tells of them for the sign-up form. A token that is a JWT (Firebase's ID
     * token; Facebook's, where it is one) tells its claims (unchecked: the providers' keys can't be had);
     * any other names an account of its own and tells nothing more.
     */
    private static JsonObject newUser(BackendState state, String field, String token) {
        JsonObject claims = new JsonObject();
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException notAJwt) {
            // an opaque token
        }
        JsonObject signIn = new JsonObject();
        signIn.addProperty("uid", str(claims, "sub") != null ? str(claims, "sub")
                : UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString());
        signIn.addProperty("field", field);
        signIn.addProperty("token", token);
        state.insert("provider_sign_ins", signIn);
        JsonObject firebase = claims.has("firebase") ? claims.getAsJsonObject("firebase") : new JsonObject();
        JsonObject session = new JsonObject();
        session.add("uid", signIn.get("uid"));
        String provider = field.equals("facebook_token") ? "facebook" : str(firebase, "sign_in_provider");
        session.addProperty("provider", provider == null ? "firebase" : provider.replace(".com", ""));
        session.addProperty("first_name", str(claims, "given_name"));
        session.addProperty("last_name", str(claims, "family_name"));
        session.addProperty("email", str(claims, "email"));
        session.addProperty("avatar_url", str(claims, "picture"));
        return session;
    }

    private static JsonObject ownSurvey(BackendState state, Request request) {
        long userId = request.requireUser().get("id").getAsLong();
        JsonObject survey = state.get("owner_surveys", request.longParam("id"));
        if (survey.get("user_id").getAsLong() != userId) {
            throw BackendServer.Reply.error(404, "not_found", "No owner survey " + request.param("id"));
        }
        return survey;
    }
}
