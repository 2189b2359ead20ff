/*
 * Opens locations and URLs in other apps. For a location it tries a geo URI first and falls back
 * to a web maps URL. It also builds site URLs from string resources and extracts URL paths. One
 * method starts an intent while leaving this app out of the handlers, using a chooser when needed.
 * URLs can open in an external browser or in a Custom Tab, with a fallback to a plain VIEW intent.
 * The "Tott" variants first fetch a one-time token from ProfileRepository and append it as the
 * "tott" query parameter. They return a Single of the intent instead of starting it, so the caller
 * must subscribe and start the activity.
 */
package com.syvafen.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.Log;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.repository.ProfileRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class URLUtils {

    /**
     * The fallback web URL carries only the coordinates, not the label, and the second
     * startActivity is outside the try, so a failure there propagates to the caller.
     */
    public static void openLocation(Context context, double latitude, double longitude, String label) {
        String geoUrl = getGeoUrl(latitude, longitude, label);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUrl)));
        } catch (ActivityNotFoundException e) {
            geoUrl = "http://maps.google.com/maps?q=@lat,@long".replaceAll("@lat", String.valueOf(latitude))
                    .replaceAll("@long", String.valueOf(longitude));
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUrl)));
        }
    }

    /**
     * Each placeholder is replaced everywhere it appears. For example, latitude 48.85, longitude
     * 2.35 and label "Home" give "geo:48.85,2.35?q=48.85,2.35(Home)".
     */
    public static String getGeoUrl(double latitude, double longitude, String label) {
        return "geo:@lat,@long?q=@lat,@long(@label)".replaceAll("@lat", String.valueOf(latitude))
                .replaceAll("@long", String.valueOf(longitude))
                .replaceAll("@label", ObjectUtils.defaultIfNull(label, ""));
    }

    /**
     * syvafen_base_url is a format string that takes the resolved path resource as its argument.
     */
    public static String getSyvafenUrl(Context context, int pathId) {
        return context.getString(R.string.syvafen_base_url, context.getString(pathId));
    }

    /**
     * Returns only the path component, without query or fragment. For example, a URL whose path is
     * /a/b yields "/a/b". Empty input or a URL without a path yields "".
     */
    public static String getPath(String host) {
        if (TextUtils.isEmpty(host)) return "";
        String path = Uri.parse(host).getPath();
        return TextUtils.isEmpty(path) ? "" : path;
    }

    /**
     * Throws ActivityNotFoundException when nothing resolves the intent or when this app is the
     * only handler.
     */
    public static void startActivityExcludingOwnApp(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        final List<Intent> filteredIntents = new ArrayList<>();
        final Set<String> filteredPackages = new HashSet<>();

        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : infos) {
            // Each external handler gets its own copy of the intent, pinned to that package.
            if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                Intent filteredIntent = new Intent(intent);
                filteredIntent.setPackage(resolveInfo.activityInfo.packageName);
                filteredPackages.add(resolveInfo.activityInfo.packageName);
                filteredIntents.add(filteredIntent);
            }
        }

        ResolveInfo defaultInfo = pm.resolveActivity(intent, 0);
        // no default handler, or no handler other than our app
        if (defaultInfo == null || filteredPackages.isEmpty()) {
            throw new ActivityNotFoundException(intent.getDataString());
        }

        // When the system default handler is an external app, the original intent is started
        // directly. Otherwise the default is this app or some activity outside the list, so a
        // chooser is shown. The first filtered intent becomes the chooser target and the rest
        // become initial intents. For example, with external packages A and B, the chooser targets
        // A and lists B. The remove(0) cannot fail, because filteredPackages is non-empty only
        // when filteredIntents is.
        if (filteredPackages.contains(defaultInfo.activityInfo.packageName)) {
            context.startActivity(intent);
        } else {
            Intent chooserIntent = Intent.createChooser(filteredIntents.remove(0), null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    filteredIntents.toArray(new Parcelable[0]));
            context.startActivity(chooserIntent);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. A missing browser is
     * only logged, and nothing is thrown.
     */
    public static void openUrlInExternalBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("URLUtils", e.getMessage(), e);
        }
    }

    /**
     * The intent carries FLAG_ACTIVITY_NEW_TASK, but the Custom Tab variant below does not.
     */
    public static Single<Intent> openUrlInExternalBrowserWithTott(Context context, String url) {
        return appendOneTimeToken(context, url)
                .map(uri -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                });
    }

    /**
     * If Custom Tabs cannot be launched, it retries with a plain VIEW intent. When both fail, it
     * only logs.
     */
    public static void openUrlInCustomTab(Context context, String url) {
        try {
            Intent intent = getCustomTabBuilder(context).build().intent;
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Log.e("URLUtils", e.getMessage(), e1);
            }
        }
    }

    public static Single<Intent> openUrlInCustomTabWithTott(Context context, String url) {
        return appendOneTimeToken(context, url)
                .map(uri -> {
                    Intent intent = getCustomTabBuilder(context).build().intent;
                    intent.setData(uri);
                    return intent;
                });
    }

    /**
     * Creates a new ProfileRepository on every call. The token request runs on the io scheduler
     * and the mapping runs on the main thread. Existing query parameters of the URL are kept, and
     * "tott" is appended to them.
     */
    @NonNull
    private static Single<Uri> appendOneTimeToken(Context context, String url) {
        ProfileRepository profileRepository = new ProfileRepository(context);
        return profileRepository.getOneTimeToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(tott -> Uri.parse(url).buildUpon()
                        .appendQueryParameter("tott", tott)
                        .build());
    }

    /**
     * The close icon bitmap is decoded from resources on every call.
     */
    private static CustomTabsIntent.Builder getCustomTabBuilder(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_close_connected));
        return builder;
    }
}
