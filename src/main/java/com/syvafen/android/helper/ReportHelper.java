/*
 * Gathers a diagnostic report: a text summary of app, device and Play services details, plus a zip
 * of local data files. buildReport returns a deferred Observable. On subscription it builds the
 * text and collects the database, the newest open agreement files and a listing of the app's
 * folder tree. It zips them under the files directory and emits one Report before completing. The
 * private static helpers each append or return one piece of this.
 */
package com.syvafen.android.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.syvafen.android.data.model.Report;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.util.FileTreeUtils;
import com.syvafen.android.util.ZipUtils;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import rx.Observable;

public class ReportHelper {

    /**
     * Nothing runs until a subscriber subscribes, and each subscription repeats the whole build
     * using the same output paths.
     */
    public Observable<Report> buildReport(Context context) {
        final Context applicationContext = context.getApplicationContext();

        return Observable.create(subscriber -> {
            try {
                Report report = new Report();
                report.setContent(buildContentReport(applicationContext));
                // The capacity of 1 is only an initial size; the list grows as agreements and the
                // tree file are added.
                List<File> filesToZip = new ArrayList<>(1);

                File outputDir = new File(applicationContext.getFilesDir(), "agreements");
                // Creates the output folder when it is absent; an existing folder is left as is.
                outputDir.mkdirs();

                File dbFile = applicationContext.getDatabasePath("data.db");
                // The database is included only when present, so the zip can lack it.
                if (dbFile.exists()) {
                    filesToZip.add(dbFile);
                }
                filesToZip.addAll(getLatestOpenAgreements(applicationContext));

                // write file tree
                File treeFile = new File(outputDir, "files.txt");
                // Write errors are only printed inside writeTreeFile, so the zip step still runs
                // with this path.
                writeTreeFile(context, treeFile);
                filesToZip.add(treeFile);

                File reportFile = new File(outputDir, "report.zip");
                // The zip receives, in order, the database if any, up to 20 agreement files and
                // files.txt.
                ZipUtils.compressSync(reportFile, filesToZip);
                report.setFile(reportFile);
                subscriber.onNext(report);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Sections come in the order App info, Device info, Google Play Services, each under a
     * three-line dashed heading.
     */
    private static String buildContentReport(Context context) {
        StringBuilder builder = new StringBuilder();

        // for debug purpose useful to know the version
        appendAppInfo(context, builder);

        appendDeviceInfo(context, builder);

        appendPlayServicesInfo(context, builder);

        return builder.toString();
    }

    private static void appendPlayServicesInfo(Context context, StringBuilder builder) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The numeric status is written as the text getErrorString gives for it, followed by the
        // installed version.
        int playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(context);

        builder.append("----------------------------\n");
        builder.append("Google Play Services\n");
        builder.append("----------------------------\n");
        builder.append("State : ");
        builder.append(googleApiAvailability.getErrorString(playServicesStatus));
        builder.append("\n");
        builder.append("Version : ");
        builder.append(getPlayServicesVersion(context));
        builder.append("\n");
    }

    private static void appendDeviceInfo(Context context, StringBuilder builder) {
        builder.append("----------------------------\n");
        builder.append("Device info\n");
        builder.append("----------------------------\n");
        builder.append("Android version : ");
        builder.append(Build.VERSION.RELEASE);
        builder.append("\n");
        builder.append("Device name : ");
        builder.append(Build.MODEL);
        builder.append("\n");
        builder.append("Brand : ");
        builder.append(Build.BRAND);
        builder.append("\n");
        builder.append("Device locale : ");
        builder.append(Locale.getDefault());
        builder.append("\n");
        builder.append("WebView version : ");
        builder.append(getWebViewVersion(context));
        builder.append("\n");
        builder.append("VM version : ");
        builder.append(System.getProperty("java.vm.version"));
        builder.append("\n");
        builder.append("Device version : ");
        builder.append(Build.DEVICE);
        builder.append("\n");
        builder.append("Hardware : ");
        builder.append(Build.HARDWARE);
        builder.append("\n");
        builder.append("Manufacturer : ");
        // No newline follows the manufacturer; the append below ends this line before the
        // free-space entry.
        builder.append(Build.MANUFACTURER);

        // Free space
        builder.append("\n");
        builder.append("Free Disk Space : ");
        // Usable space on the data partition, written as a human-readable size by Formatter.
        builder.append(Formatter.formatFileSize(context, Environment.getDataDirectory().getUsableSpace()));

        builder.append("\n");
        builder.append("Free Device Ram : ");
        builder.append(getDeviceRamInfo(context));

        builder.append("\n");
        builder.append("Free App Ram : ");
        builder.append(getAppRamInfo(context));

        builder.append("\n");
    }

    /**
     * System-wide memory from ActivityManager, written as available over total, for example "1.2
     * GB / 3.8 GB".
     */
    private static String getDeviceRamInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        String availMem = Formatter.formatFileSize(context, mi.availMem);
        String totalMem = Formatter.formatFileSize(context, mi.totalMem);
        return availMem + " / " + totalMem;
    }

    /**
     * Only this process's heap: free space within the currently reserved heap over that reserved
     * size. If the Runtime calls throw, both values stay 0 and are formatted as zero sizes.
     */
    private static String getAppRamInfo(Context context) {
        long freeMem = 0;
        long totalMem = 0;

        try {
            final Runtime runtime = Runtime.getRuntime();
            freeMem = runtime.freeMemory();
            totalMem = runtime.totalMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String availMem = Formatter.formatFileSize(context, freeMem);
        String totalAppMem = Formatter.formatFileSize(context, totalMem);
        return availMem + " / " + totalAppMem;
    }

    private static void appendAppInfo(Context context, StringBuilder builder) {
        builder.append("----------------------------\n");
        builder.append("App info\n");
        builder.append("----------------------------\n");
        builder.append("App version : ");
        // The version comes from fixed literals, giving "7.6.0.4851-release"; UserAuthInterceptor
        // repeats the same numbers, so both must change together.
        builder.append("7.6.0");
        builder.append(".");
        builder.append(4851);
        builder.append("-");
        builder.append("release");
        builder.append("\n");
        builder.append("App locale : ");
        builder.append(LanguageUtils.getCurrentLanguage());
        builder.append("\n");
    }

    private static void writeTreeFile(@NonNull Context context, @NonNull File targetFile) {
        // The tree starts at the parent of the files directory, so sibling folders such as the
        // databases folder are listed too.
        String fileTree = FileTreeUtils.getFileTree(context, context.getFilesDir().getParentFile());
        try {
            // On IOException the stack trace is printed and the method returns normally.
            FileUtils.writeStringToFile(targetFile, fileTree, Charset.forName("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static List<File> getLatestOpenAgreements(@NonNull Context context) {
        List<File> latestAgreements = new ArrayList<>();

        File destinationFolder = OpenRentalRepository.getOpenAgreementFolder(context);
        // Only names made solely of digits pass, because each name is parsed below as an agreement
        // id.
        File[] files = destinationFolder.listFiles((dir, name) -> dir.isDirectory() && TextUtils.isDigitsOnly(name));

        // b is parsed first and compared against a, which gives descending id order: names 3, 12,
        // 7 sort to 12, 7, 3.
        Arrays.sort(files, (a, b) -> {
            long firstId = Long.parseLong(b.getName());
            long secondId = Long.parseLong(a.getName());

            return firstId < secondId ? -1 : (firstId == secondId ? 0 : 1);
        });

        for (File folder : files) {
            // The repository maps each id to its agreement file; folders whose file is missing are
            // skipped and do not count toward the limit.
            File agreementFile = OpenRentalRepository.getOpenAgreementFile(context, Long.parseLong(folder.getName()));

            if (agreementFile.exists()) {
                latestAgreements.add(agreementFile);
            }

            // Stops at 20 files, so at most the 20 highest-id existing agreements go into the zip.
            if (latestAgreements.size() >= 20) {
                break;
            }
        }

        return latestAgreements;
    }

    private static String getWebViewVersion(Context context) {
        return getExternalPackageVersion(context, "com.google.android.webview");
    }

    private static String getPlayServicesVersion(Context context) {
        return getExternalPackageVersion(context, "com.google.android.gms");
    }

    /**
     * Returns "unknown" when the package is not installed, because the lookup exception is
     * swallowed.
     */
    private static String getExternalPackageVersion(Context context, String packageName) {
        String version = "unknown";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return version;
    }
}
