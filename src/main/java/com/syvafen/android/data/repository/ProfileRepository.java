/*
 * Wraps the profile, session and registration HTTP endpoints as RxJava Singles. Each public method
 * gets a ProfileService through getService, builds the Gson-mapped request body it needs inside
 * flatMap, and returns the Retrofit call's Single. Some methods map the response down to one
 * string field. Because the body is built inside flatMap, nothing is built or sent until the
 * returned Single is subscribed. The nested body classes only carry JSON keys, and any field a
 * method leaves unset stays null.
 */
package com.syvafen.android.data.repository;

import android.content.Context;

import com.syvafen.android.data.model.User;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.data.model.user.PutProfileBody;
import com.google.gson.annotations.SerializedName;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import rx.Single;
import rx.schedulers.Schedulers;

public class ProfileRepository extends AbstractRepository {

    /**
     * The context is handed to AbstractRepository; this class holds no fields of its own.
     */
    public ProfileRepository(Context context) {
        super(context);
    }

    /**
     * Every public call starts here. The service Single is subscribed and observed on the io
     * scheduler, so the request and any downstream mapping run off the main thread unless a caller
     * switches schedulers.
     */
    private Single<ProfileService> getService() {
        return createSingle(ProfileService.class).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * GET profile/tott
     */
    public Single<String> getOneTimeToken() {
        // Unwraps the response object to its tott field, so subscribers get only the string; a
        // response without that key yields null.
        return getService().flatMap(service -> service.getOneTimeToken().map(r -> r.tott));
    }

    /**
     * GET profile
     */
    public Single<User> getProfile() {
        // Gson maps the response body straight onto the User model.
        return getService().flatMap(service -> service.getProfile());
    }

    /**
     * PUT profile
     */
    public Single<Response<Void>> putProfile(User user) {
        // The user is wrapped in PutProfileBody before the PUT. putProfileAvatar hits the same
        // endpoint with a body holding only the avatar URL.
        return getService().flatMap(service -> {
            return service.putProfile(new PutProfileBody<>(user));
        });
    }

    /**
     * PUT profile
     */
    public Single<Response<Void>> putProfileAvatar(final String originalAvatarUrl) {
        return getService().flatMap(service -> {
            // Only original_avatar_url is sent, nested under user, so no other profile field is
            // part of this request.
            return service.putProfileAvatar(new PutProfileAvatarBody(originalAvatarUrl));
        });
    }

    /**
     * POST sessions
     */
    public Single<Session> postSession(final String email, final String password) {
        return getService().flatMap(service -> {
            // Only email and password are filled; the facebook and firebase token fields stay null
            // in this body.
            final SessionBody body = new SessionBody();
            body.email = email;
            body.password = password;
            return service.postSession(body);
        });
    }

    /**
     * Signs in through the same POST sessions endpoint as postSession, but the body carries only
     * facebook_token.
     */
    public Single<Session> postFacebookSession(String token) {
        return getService().flatMap(service -> {
            SessionBody body = new SessionBody();
            body.facebookToken = token;
            return service.postSession(body);
        });
    }

    /**
     * Same sessions endpoint again, with firebase_token as the only filled field.
     */
    public Single<Session> postFirebaseSession(String token) {
        return getService().flatMap(service -> {
            SessionBody body = new SessionBody();
            body.firebaseToken = token;
            return service.postSession(body);
        });
    }

    /**
     * GET profile/auth_token
     */
    public Single<String> getAuthToken() {
        // Returns just the auth_token string from the response wrapper.
        return getService().flatMap(service -> service.getAuthToken().map(r -> r.authToken));
    }

    /**
     * POST registrations
     */
    public Single<Session> signUp(final String uid,
                                  final String lastName,
                                  final String firstName,
                                  final String initialEmail,
                                  final String email,
                                  final String password,
                                  final String provider,
                                  final boolean acceptPrivacyPolicy,
                                  final boolean acceptPromotionalEmails,
                                  final String signupFrom) {
        return getService().flatMap(service -> {
            // Nine of the ten arguments go into the nested user object. initialEmail sits at the
            // top level of the body, next to user.
            final PostRegistrationBody body = new PostRegistrationBody(
                    uid,
                    lastName,
                    firstName,
                    initialEmail,
                    email,
                    password,
                    provider,
                    acceptPrivacyPolicy,
                    acceptPromotionalEmails,
                    signupFrom);
            // Registration answers with a Session, the same type the sign-in calls return.
            return service.postRegistration(body);
        });
    }

    /**
     * POST registrations
     */
    public Single<Session> signUpFirebase(final String firebaseToken) {
        return getService().flatMap(service -> {
            // The subclass sets only the top-level firebase_token, so no user object is sent.
            final PostRegistrationBody.PostRegistrationBodyFirebaseToken body =
                    new PostRegistrationBody.PostRegistrationBodyFirebaseToken(firebaseToken);
            return service.postRegistration(body);
        });
    }

    /**
     * POST registrations/resend_confirmation_email
     */
    public Single<Response<Void>> resendConfirmationEmail(final String email) {
        return getService().flatMap(service -> {
            // The one-argument constructor stores its value as user id, so the email given here is
            // sent under user.id rather than user.email.
            final PostRegistrationBody body = new PostRegistrationBody(email);
            return service.postResendConfirmationEmail(body);
        });
    }

    /**
     * PATCH registrations/update_email
     */
    public Single<Response<Void>> editEmail(final String email, final String auth) {
        return getService().flatMap(service -> {
            // The two-argument constructor puts its first argument in user.id and its second in
            // user.email, so email lands in id and auth lands in email.
            final PostRegistrationBody body = new PostRegistrationBody(email, auth);
            return service.patchRegistration(body);
        });
    }

    /**
     * Retrofit builds the implementation from these annotations, and the relative paths are
     * resolved against its base URL. putProfile and putProfileAvatar share PUT profile and differ
     * only in body type.
     */
    private interface ProfileService {
        @GET("profile/auth_token")
        Single<AuthTokenResponse> getAuthToken();

        @PATCH("registrations/update_email")
        Single<Response<Void>> patchRegistration(@Body PostRegistrationBody body);

        @POST("registrations")
        Single<Session> postRegistration(@Body PostRegistrationBody body);

        @POST("registrations/resend_confirmation_email")
        Single<Response<Void>> postResendConfirmationEmail(@Body PostRegistrationBody body);

        @GET("profile/tott")
        Single<OneTimeTokenResponse> getOneTimeToken();

        @GET("profile")
        Single<User> getProfile();

        @PUT("profile")
        Single<Response<Void>> putProfile(@Body PutProfileBody<User> body);

        @PUT("profile")
        Single<Response<Void>> putProfileAvatar(@Body PutProfileAvatarBody body);

        @POST("sessions")
        Single<Session> postSession(@Body SessionBody body);
    }

    /**
     * One request body serves registration, confirmation-email resend and email update. Which
     * fields are filled depends on the constructor used.
     */
    private static class PostRegistrationBody {
        @SerializedName("user")
        private UserRegistration user;

        /**
         * Protected so the Firebase subclass can set it; the other constructors leave it null.
         */
        @SerializedName("firebase_token")
        protected String firebaseToken;

        @SerializedName("initial_email")
        private String initialEmail;

        PostRegistrationBody(final String uid,
                             final String lastName,
                             final String firstName,
                             final String initialEmail,
                             final String email,
                             final String password,
                             final String provider,
                             final boolean acceptPrivacyPolicy,
                             final boolean acceptPromotionalEmails,
                             final String signUpFrom){
            this.initialEmail = initialEmail;
            user = new UserRegistration();
            user.uid = uid;
            user.lastName = lastName;
            user.firstName = firstName;
            user.email = email;
            user.password = password;
            user.provider = provider;
            user.privacyPolicyAccepted = acceptPrivacyPolicy;
            user.notifNewsletter = acceptPromotionalEmails;
            user.signUpFrom = signUpFrom;
        }

        PostRegistrationBody(final String id, final String email){
            user = new UserRegistration();
            user.id = id;
            user.email = email;
        }

        PostRegistrationBody(String id){
            user = new UserRegistration();
            user.id = id;
        }

        /**
         * Leaves user, firebaseToken and initialEmail all null; the Firebase subclass starts from
         * here.
         */
        public PostRegistrationBody(){
        }

        /**
         * A non-static inner class, so each instance is tied to an enclosing PostRegistrationBody.
         */
        class UserRegistration {
            @SerializedName("uid")
            private String uid;

            @SerializedName("id")
            private String id;

            @SerializedName("last_name")
            private String lastName;

            @SerializedName("first_name")
            private String firstName;

            @SerializedName("email")
            private String email;

            @SerializedName("password")
            private String password;

            @SerializedName("provider")
            private String provider;

            /**
             * Boxed Booleans let the id-only constructors leave these two flags null instead of
             * false.
             */
            @SerializedName("privacy_policy_accepted")
            private Boolean privacyPolicyAccepted;

            @SerializedName("notif_newsletter")
            private Boolean notifNewsletter;

            @SerializedName("signup_from")
            private String signUpFrom;
        }

        private static class PostRegistrationBodyFirebaseToken extends PostRegistrationBody {

            PostRegistrationBodyFirebaseToken(final String firebaseToken) {
                super();
                this.firebaseToken = firebaseToken;
            }

        }

    }

    /**
     * Login body for all three session methods. Each caller sets one kind of credential and leaves
     * the rest null.
     */
    private static class SessionBody {

        @SerializedName("email")
        private String email;

        @SerializedName("password")
        private String password;

        @SerializedName("facebook_token")
        private String facebookToken;

        @SerializedName("firebase_token")
        private String firebaseToken;

    }

    /**
     * This wrapper and AuthTokenResponse exist only so getOneTimeToken and getAuthToken can pick
     * out one field.
     */
    private static class OneTimeTokenResponse {
        @SerializedName("tott")
        private String tott;
    }

    private static class AuthTokenResponse {
        @SerializedName("auth_token")
        private String authToken;
    }

    /**
     * Inside this class the name User means the nested type below, not the imported model User
     * used elsewhere in the repository.
     */
    private static class PutProfileAvatarBody {

        @SerializedName("user")
        private final User user;

        PutProfileAvatarBody(String originalAvatarUrl) {
            this.user = new User(originalAvatarUrl);
        }

        private class User {

            @SerializedName("original_avatar_url")
            private final String originalAvatarUrl;

            public User(String originalAvatarUrl) {
                this.originalAvatarUrl = originalAvatarUrl;
            }
        }
    }
}
