package com.syvafen.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.data.repository.AbstractRepository;
import com.syvafen.android.data.repository.ProfileRepository;
import com.raltatia.timber.Timber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Response;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds the signed-in session: the API token the requests carry, the user's profile and the web
 * auth token, kept in shared preferences so that the session survives a restart. Logging in (by
 * email, Facebook or Firebase) or signing up stores the session when the server returns an API
 * token; logging out forgets it. Listeners hear of both on the main thread.
 */
public class SessionManager {

    /**
     * Told when the session starts or ends.
     */
    public interface SessionListener {
        void onSessionLogIn();

        void onSessionLogOut();
    }

    private static final String PREFERENCES_NAME = "session";
    private static final String KEY_SESSION = "session";
    private static final String KEY_USER = "user";
    private static final String KEY_AUTH_TOKEN = "auth_token";

    private static SessionManager sInstance;

    private final List<SessionListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = AbstractRepository.getGsonBuilder().create();

    private Context mContext;
    private Session mSession;
    private User mUser;
    private String mAuthToken;

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    SessionManager() {
    }

    /**
     * Restores the stored session. Called once when the application starts.
     */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        SharedPreferences preferences = getPreferences();
        mSession = fromJson(preferences.getString(KEY_SESSION, null), Session.class);
        mUser = fromJson(preferences.getString(KEY_USER, null), User.class);
        mAuthToken = preferences.getString(KEY_AUTH_TOKEN, null);
    }

    public synchronized boolean isLoggedIn() {
        return mSession != null && mSession.getApiToken() != null;
    }

    public synchronized Long getUserId() {
        if (!isLoggedIn()) {
            return null;
        }
        if (mSession.getUserId() != null) {
            return mSession.getUserId();
        }
        return mUser != null ? mUser.getId() : null;
    }

    public synchronized String getApiToken() {
        return mSession != null ? mSession.getApiToken() : null;
    }

    /**
     * The token the web pages take as their "auth_token" cookie, fetched when the session starts.
     */
    public synchronized String getAuthToken() {
        return mAuthToken;
    }

    public synchronized User getUser() {
        return mUser;
    }

    public synchronized void setUser(User user) {
        mUser = user;
        if (mContext != null) {
            getPreferences().edit().putString(KEY_USER, user != null ? mGson.toJson(user) : null).apply();
        }
    }

    // region Listeners

    /**
     * Registers the listener and tells it at once of the current state.
     */
    public void registerListener(SessionListener listener) {
        registerListener(listener, true);
    }

    /**
     * Registers the listener; with notifyNow, tells it at once of the current state.
     */
    public void registerListener(SessionListener listener, boolean notifyNow) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (notifyNow) {
            if (isLoggedIn()) {
                listener.onSessionLogIn();
            } else {
                listener.onSessionLogOut();
            }
        }
    }

    public void unregisterListener(SessionListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners(final boolean loggedIn) {
        Runnable notify = () -> {
            for (SessionListener listener : mListeners) {
                if (loggedIn) {
                    listener.onSessionLogIn();
                } else {
                    listener.onSessionLogOut();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mMainHandler.post(notify);
        }
    }

    // endregion

    // region Log in, sign up, log out

    /**
     * Logs in with an email and a password. The result comes on the main thread.
     */
    public Single<Session> logIn(Context context, String email, String password) {
        return startSession(context, new ProfileRepository(context).postSession(email, password));
    }

    public Single<Session> logInWithFacebook(Context context, String facebookToken) {
        return startSession(context, new ProfileRepository(context).postFacebookSession(facebookToken));
    }

    public Single<Session> logInWithFirebase(Context context, String firebaseToken) {
        return startSession(context, new ProfileRepository(context).postFirebaseSession(firebaseToken));
    }

    /**
     * Signs up by email. The server answers with a redirect to the account activation.
     */
    public Single<Session> signUp(String lastName, String firstName, String email, String password,
                                  boolean acceptPrivacyPolicy, boolean acceptPromotionalEmails,
                                  String signupFrom) {
        return startSession(mContext, getRepository().signUp(null, lastName, firstName, email, email,
                password, null, acceptPrivacyPolicy, acceptPromotionalEmails, signupFrom));
    }

    /**
     * Signs up with an identity provider's account (uid and provider), with no password.
     */
    public Single<Session> signUp(Context context, String uid, String lastName, String firstName,
                                  String initialEmail, String email, String provider,
                                  boolean acceptPrivacyPolicy, boolean acceptPromotionalEmails,
                                  String signupFrom) {
        return startSession(context, new ProfileRepository(context).signUp(uid, lastName, firstName,
                initialEmail, email, null, provider, acceptPrivacyPolicy, acceptPromotionalEmails,
                signupFrom));
    }

    public Single<Session> signUpFirebase(Context context, String firebaseToken) {
        return startSession(context, new ProfileRepository(context).signUpFirebase(firebaseToken));
    }

    public Single<Response<Void>> resendConfirmationEmail(String userId) {
        return getRepository().resendConfirmationEmail(userId);
    }

    public Single<Response<Void>> editEmail(String userId, String email) {
        return getRepository().editEmail(userId, email);
    }

    /**
     * Forgets the session and the user; listeners hear of it if a session was open.
     */
    public void logOut(Context context) {
        boolean wasLoggedIn;
        synchronized (this) {
            wasLoggedIn = isLoggedIn();
            mSession = null;
            mUser = null;
            mAuthToken = null;
            if (mContext == null && context != null) {
                mContext = context.getApplicationContext();
            }
            if (mContext != null) {
                getPreferences().edit().clear().apply();
            }
        }
        Timber.i("logOut");
        if (wasLoggedIn) {
            notifyListeners(false);
        }
    }

    /**
     * A session that carries an API token opens the session: it is stored, then the user's profile
     * and the web auth token are fetched (a failure there keeps the session), then listeners hear
     * of it. Any other session (a new user, an activation redirect) is handed back untouched.
     */
    private Single<Session> startSession(Context context, Single<Session> request) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        return request
                .flatMap(session -> {
                    if (session.getApiToken() == null) {
                        return Single.just(session);
                    }
                    saveSession(session);
                    ProfileRepository repository = getRepository();
                    return repository.getProfile()
                            .doOnSuccess(this::setUser)
                            .flatMap(user -> repository.getAuthToken())
                            .doOnSuccess(this::saveAuthToken)
                            .map(authToken -> session)
                            .onErrorReturn(throwable -> {
                                Timber.w(throwable, "Unable to fetch the profile after log in");
                                return session;
                            })
                            .doOnSuccess(s -> notifyListeners(true));
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    // endregion

    // region Profile

    /**
     * Fetches the user's profile and keeps it. The result comes on the main thread.
     */
    public Single<User> fetchUser() {
        return getRepository().getProfile()
                .doOnSuccess(this::setUser)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the edited profile; once the server accepts it, it becomes the kept user.
     */
    public Single<Response<Void>> updateUser(User user) {
        return getRepository().putProfile(user)
                .doOnSuccess(response -> {
                    if (response.isSuccessful()) {
                        setUser(user);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    // endregion

    /**
     * The value of a query parameter of a URL (such as a sign-up redirect), or null.
     */
    public static String getParam(String url, String name) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getQueryParameter(name);
    }

    private synchronized void saveSession(Session session) {
        mSession = session;
        if (mContext != null) {
            getPreferences().edit().putString(KEY_SESSION, mGson.toJson(session)).apply();
        }
    }

    private synchronized void saveAuthToken(String authToken) {
        mAuthToken = authToken;
        if (mContext != null) {
            getPreferences().edit().putString(KEY_AUTH_TOKEN, authToken).apply();
        }
    }

    private ProfileRepository getRepository() {
        return new ProfileRepository(mContext);
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (RuntimeException e) {
            Timber.e(e, "Unable to read the stored %s", type.getSimpleName());
            return null;
        }
    }
}
