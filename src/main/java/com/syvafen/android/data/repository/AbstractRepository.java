package com.syvafen.android.data.repository;

import com.syvafen.android.DRApplication;

import android.content.Context;

import com.syvafen.android.data.model.common.items.GenericItem;
import com.syvafen.android.data.model.serialization.GenericItemDeserializer;
import com.syvafen.android.data.model.serialization.GenericItemSerializer;
import com.syvafen.android.data.model.serialization.LocalTimeDeserializer;
import com.syvafen.android.data.network.EndpointManager;
import com.syvafen.android.data.network.JsonFieldConverterFactory;
import com.syvafen.android.data.network.SyvafenHttpClientBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalTime;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Single;

/**
 * The base of the repositories: Retrofit services on the API base URL (EndpointManager), through
 * the shared OkHttp client, with the Gson the repository configures (the base adapters, then what
 * the subclass adds in registerTypeAdapter). The context is kept as given (CarRepository may pass
 * null).
 */
public abstract class AbstractRepository {

    private static OkHttpClient sharedClient;

    protected final Context context;

    private Gson gson;

    public AbstractRepository(Context context) {
        this.context = context;
    }

    /** The Gson of this repository, made on first use. */
    protected Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            registerTypeAdapter(builder);
            gson = builder.create();
        }
        return gson;
    }

    /** Subclasses call super first to keep the base adapters, then add their own. */
    protected void registerTypeAdapter(GsonBuilder gsonBuilder) {
        registerBaseTypeAdapters(gsonBuilder);
        registerFormStepTypeAdapter(gsonBuilder);
    }

    /** The Retrofit service for the interface, on the current API base URL. */
    public <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(EndpointManager.getApiBaseUrl())
                .client(getClient(context))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addConverterFactory(new JsonFieldConverterFactory(getGson()))
                .build()
                .create(service);
    }

    /** The service is made when the Single is subscribed to. */
    protected <T> Single<T> createSingle(Class<T> service) {
        return Single.fromCallable(() -> create(service));
    }

    /** A builder with the base adapters, for the (de)serializers that decode nested values. */
    public static GsonBuilder getGsonBuilder() {
        GsonBuilder builder = getGsonBuilderWithoutFormStep();
        registerFormStepTypeAdapter(builder);
        return builder;
    }

    /** A form step with its custom_data read as the settings its step names (FormStepDeserializer). */
    private static void registerFormStepTypeAdapter(GsonBuilder builder) {
        builder.registerTypeAdapter(com.syvafen.android.data.model.form.FormStep.class,
                new com.syvafen.android.data.model.serialization.FormStepDeserializer());
    }

    /** The base adapters without the form step ones, for FormStepDeserializer's own decoding. */
    public static GsonBuilder getGsonBuilderWithoutFormStep() {
        GsonBuilder builder = new GsonBuilder();
        registerBaseTypeAdapters(builder);
        return builder;
    }

    private static void registerBaseTypeAdapters(GsonBuilder builder) {
        builder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        builder.registerTypeAdapter(GenericItem.class, new GenericItemDeserializer());
        builder.registerTypeAdapter(GenericItem.class, new GenericItemSerializer());
        builder.registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer());
        // ISO date-times as the server writes them (calendar events, their overlap errors).
        builder.registerTypeAdapter(java.time.OffsetDateTime.class, new com.syvafen.android.data.model.serialization.OffsetDateTimeAdapter());
        // java.util.Date as ISO 8601 (a date a user picks, sent in a form), as the agreement repositories write it.
        builder.registerTypeAdapterFactory(new com.syvafen.android.data.network.IsoDateTypeAdapterFactory());
        // Server-driven pages (SectionList): each item decoded as the class its "type" names.
        builder.registerTypeAdapter(com.raltatia.cobalt.model.ComponentItem.class,
                new com.syvafen.android.data.model.serialization.ComponentItemDeserializer());
        // Form wizards (registration, new car form): a step's name to its StepName.
        builder.registerTypeHierarchyAdapter(com.syvafen.android.data.model.form.StepName.class,
                new com.syvafen.android.data.model.serialization.StepNameDeserializer());
        builder.registerTypeAdapter(com.syvafen.android.data.model.common.form.Field.class, new com.syvafen.android.data.model.serialization.FieldDeserializer());
        // The cards of a big_info_cards item (the rental page's pick-up and return), by their "type".
        builder.registerTypeAdapter(com.raltatia.cobalt.model.BigInfoCardItem.class,
                new com.syvafen.android.data.model.serialization.BigInfoCardDeserializer());
    }

    /**
     * One client for all repositories, made with the first context given; without one, a client
     * without the context's parts is made for this call.
     */
    private static synchronized OkHttpClient getClient(Context context) {
        if (sharedClient != null) {
            return sharedClient;
        }
        SyvafenHttpClientBuilder builder = new SyvafenHttpClientBuilder().withApiSignatureSupport().withTimeoutLogSupport()
                .withServerErrorSupport();
        if (context == null) {
            return builder.build();
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        builder.withCacheSupport(appContext).withUserAuthSupport(appContext).withCarTokenDownloadSupport(appContext);
        // The experiment a response names is kept in the app's experiment repository, which
        // DRApplication sets up as it starts.
        if (appContext instanceof DRApplication) {
            builder.withExperimentSupport(appContext);
        }
        sharedClient = builder.build();
        return sharedClient;
    }
}
