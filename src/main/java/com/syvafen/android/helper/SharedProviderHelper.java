package com.syvafen.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Lends one of the app's files to the apps an intent reaches (a camera writing a photo, a mail
 * app attaching a report) through the app's FileProvider, and takes the permission back after.
 */
public class SharedProviderHelper {

    private final Context mContext;
    private final String mAuthority;

    public SharedProviderHelper(Context context) {
        mContext = context.getApplicationContext();
        mAuthority = mContext.getPackageName() + ".fileprovider";
    }

    /**
     * Creates the file if needed and grants the apps that can handle the intent the given
     * permissions on it.
     *
     * @return the content URI to hand to those apps
     */
    public Uri createSharedFile(File file, Intent intent, int flags) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Unable to create " + file);
        }
        Uri uri = getUri(file);
        intent.addFlags(flags);
        List<ResolveInfo> activities = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : activities) {
            mContext.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
        return uri;
    }

    /**
     * Takes back the permissions given on the file; the file stays.
     */
    public void closeSharedFile(File file, int flags) throws IOException {
        mContext.revokeUriPermission(getUri(file), flags);
    }

    /**
     * Takes back the permissions given on the file and deletes it.
     */
    public void deleteSharedFile(File file, int flags) throws IOException {
        closeSharedFile(file, flags);
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    private Uri getUri(File file) throws IOException {
        try {
            return FileProvider.getUriForFile(mContext, mAuthority, file);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a shareable file: " + file, e);
        }
    }
}
