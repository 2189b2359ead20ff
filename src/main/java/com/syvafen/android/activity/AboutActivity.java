/*
 * Shows the app and device version on an about screen and offers three actions: opening the terms
 * page, emailing a device report, and a hidden camera check. The camera check starts on the
 * seventh tap of the Android version row. It opens a single-shot camera, then a walkaround camera,
 * then a share chooser with the photos, chained through onActivityResult by request codes 1 and 2.
 * The photo files and the report file are kept in fields, saved across recreation in the instance
 * state bundle, and released in onDestroy.
 */
package com.syvafen.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.data.model.Report;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.helper.ReportHelper;
import com.syvafen.android.helper.SharedProviderHelper;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.camera.CameraActivity;
import com.syvafen.android.presentation.camera.WalkaroundCameraActivity;
import com.syvafen.android.presentation.common.TwoLinesTextView;
import com.syvafen.android.util.BuildUtils;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.StringUtils;
import com.syvafen.android.util.URLUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * AboutActivity displays various information about the current application,
 * like version, terms of use ...
 */
public class AboutActivity extends BaseActivity {
  private static final String TAG = LogUtil.makeLogTag(AboutActivity.class);

  /**
   * Fixed recipient of the device reports sent from onSendReportClick.
   */
  private static final String DROPBOX_EMAIL = "android-logs@mail.example";

  /**
   * Saved-state keys: the report file is stored as one absolute path, the test files as a list of
   * paths.
   */
  private static final String EXTRA_REPORT_FILE = "AboutActivity.REPORT_FILE";
  private static final String EXTRA_TEST_FILES = "AboutActivity.TEST_FILES";

  @BindView(R.id.about_version_text)
  protected TwoLinesTextView mVersionTextView;

  @BindView(R.id.about_android_version_text)
  protected TwoLinesTextView mAndroidVersionTextView;

  @BindView(R.id.developers_options)
  protected View mDevelopersOptions;

  /**
   * Every photo file the camera check may write, both the single shot and each walkaround step;
   * onDestroy deletes them, and shareCameraCheckPhotos attaches only those that exist.
   */
  private final List<File> mTestFiles = new ArrayList<>();

  /**
   * Report file recorded when buildReport emits; onDestroy passes it to closeSharedFile but does
   * not delete it.
   */
  private File mReportSharedFile;
  private SharedProviderHelper mSharedProviderHelper;
  /**
   * Kept so onDestroy can unsubscribe a report build that is still running.
   */
  private Subscription mReportSubscription;

  /**
   * Counts taps on the Android version row; it is not saved in the bundle, so recreation restarts
   * the count.
   */
  private int mCameraCheckClickCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    ButterKnife.bind(this);

    mSharedProviderHelper = new SharedProviderHelper(this);

    // Restores state only on recreation, so files listed before the system destroyed the activity
    // are still shared and cleaned up later.
    if (savedInstanceState != null) {
      // restore test files names
      ArrayList<String> sharedFileNames = savedInstanceState.getStringArrayList(EXTRA_TEST_FILES);
      if (sharedFileNames != null) {
        mTestFiles.clear();
        for (String fileName : sharedFileNames) {
          mTestFiles.add(new File(fileName));
        }
      }

      // restore report file name
      String reportFileName = savedInstanceState.getString(EXTRA_REPORT_FILE);
      if (reportFileName != null) {
        mReportSharedFile = new File(reportFileName);
      }
    }

    initUI();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stores absolute paths because the bundle holds strings; onCreate turns them back into File
    // objects.
    ArrayList<String> sharedFileNames = new ArrayList<>(mTestFiles.size());
    for (File testFile : mTestFiles) {
      sharedFileNames.add(testFile.getAbsolutePath());
    }
    outState.putStringArrayList(EXTRA_TEST_FILES, sharedFileNames);

    if (mReportSharedFile != null) {
      outState.putString(EXTRA_REPORT_FILE, mReportSharedFile.getAbsolutePath());
    }
  }

  @Override
  protected void onDestroy() {
    // Unsubscribing first stops onNext from starting a chooser for a destroyed activity.
    if (mReportSubscription != null) {
      mReportSubscription.unsubscribe();
    }
    // One try covers the whole loop and the report close, so an IOException on one file skips the
    // files after it and the report file.
    try {
      for (File testFile : mTestFiles) {
        mSharedProviderHelper.deleteSharedFile(testFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        testFile.delete();
      }
      mTestFiles.clear();
      if (mReportSharedFile != null) {
        mSharedProviderHelper.closeSharedFile(mReportSharedFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage(), e);
    }

    super.onDestroy();
  }

  private void initUI() {
    final String versionName = "7.6.0";
    final int versionCode = 4851;
    // For example "7.6.0 (4851) prod" when isProductionBuild() is true; otherwise the last part
    // is empty.
    final String versionText = String.format(
        "%s (%d) %s",
        versionName,
        versionCode,
        BuildUtils.isProductionBuild() ? "prod" : ""
    );
    mVersionTextView.setSubtitle(versionText);

    // Release, capitalized manufacturer and model, e.g. "13 (Acme X1)" for release 13,
    // manufacturer Acme and model X1.
    final String androidVersionText = String.format(
        "%s (%s %s)",
        Build.VERSION.RELEASE,
        StringUtils.capitalize(Build.MANUFACTURER),
        Build.MODEL
    );
    mAndroidVersionTextView.setSubtitle(androidVersionText);

    // The developer options row is always hidden here, so its click handler is not reached from
    // this screen.
    mDevelopersOptions.setVisibility(View.GONE);
  }

  @SuppressWarnings("UnusedDeclaration")
  @OnClick(R.id.about_android_version_text)
  public void onAndroidVersionClick() {
    // Every seventh tap starts a check and resets the count, so taps 7, 14 and so on each start
    // one.
    mCameraCheckClickCount++;
    if (mCameraCheckClickCount == 7) {
      mCameraCheckClickCount = 0;
      Toast.makeText(this, "Starting camera check...", Toast.LENGTH_SHORT).show();

      final File cameraCheckFolder = getCameraCheckFolder();
      File checkSingleFile = new File(cameraCheckFolder, "syvafen-single.jpg");
      // Tracked before launch so the file is cleaned up even if the camera never writes it.
      mTestFiles.add(checkSingleFile);
      // Request code 1 makes onActivityResult continue with the walkaround camera.
      startActivityForResult(CameraActivity.createIntent(this, checkSingleFile, "Camera Check", 0), 1);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  @OnClick(R.id.about_cgu)
  public void onCguClick() {
    String cguUrl = URLUtils.getSyvafenUrl(this, R.string.cgu_url_path);
    // Logged-in users go through OneTimeTokenActivity with the terms URL; other users get the
    // plain URL in a custom tab.
    if (SessionManager.getInstance().isLoggedIn()) {
      Intent intent = OneTimeTokenActivity.openUrlWithTott(this, cguUrl, 1, R.string.about_cgu);
      startActivity(intent);
    } else {
      URLUtils.openUrlInCustomTab(this, cguUrl);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  @OnClick(R.id.about_send_report)
  public void onSendReportClick() {
    // Builds the report on the I/O scheduler and handles it on the main thread, where the chooser
    // is started; doOnNext stores the file before onNext runs, so onDestroy can close it.
    mReportSubscription = new ReportHelper().buildReport(this)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(report -> mReportSharedFile = report.getFile())
        .subscribe(new Subscriber<Report>() {
          @Override
          public void onCompleted() {
            // ignore
          }

          @Override
          public void onError(Throwable e) {
            // A failed build is only logged, and no chooser is shown.
            Log.e(TAG, e.getMessage(), e);
          }

          @Override
          public void onNext(Report report) {

            // The subject is "[Device report] Unknown" when no one is logged in; a logged-in user
            // with id 42 gets the full name followed by "(#42)".
            String userInfo = "Unknown";

            final SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.isLoggedIn()) {
              User user = sessionManager.getUser();
              userInfo = String.format("%s (#%d)", user.getFullName(), user.getId());
            }

            final String message = report.getContent();

            final String subject = String.format("[Device report] %s", userInfo);

            // open mailing intent with log as text.
            @SuppressWarnings("deprecation")
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(AboutActivity.this)
                .setChooserTitle(R.string.report_bug)
                .setType("message/rfc822")
                    // add the logs address
                .addEmailTo(DROPBOX_EMAIL)
                    // add a subject to the message with the user info
                .setSubject(subject)
                .setText(message);

            // Built only to collect the flags below; the chooser that is actually started is built
            // again at the end.
            Intent emailChooserIntent = intentBuilder.createChooserIntent();

            emailChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailChooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            emailChooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File file = report.getFile();
            // With no file, or if sharing it fails, the email still carries the report text as its
            // body.
            if (file != null) {
              try {
                // The Uri from createSharedFile is attached as a stream, with read permission
                // requested on the builder's intent.
                intentBuilder.addStream(mSharedProviderHelper.createSharedFile(file, intentBuilder.getIntent(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION));
              } catch (IOException e) {
                CrashlyticsUtils.logException(e);
                Log.e(TAG, e.getMessage(), e);
              }
            }

            // Rebuilt after addStream so the chooser wraps the intent that holds the attachment,
            // then given the flags collected above.
            startActivity(intentBuilder.createChooserIntent().addFlags(emailChooserIntent.getFlags()));
          }
        });
  }

  @SuppressWarnings("UnusedDeclaration")
  @OnClick(R.id.developers_options)
  public void onDeveloperOptionsClick() {
    startActivity(new Intent(this, DeveloperOptionsActivity.class));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultCode is not checked, so a cancelled camera still moves on to the next step.
    if (requestCode == 1) {
      // Request code 2 sends control to shareCameraCheckPhotos once the walkaround ends.
      startActivityForResult(
          WalkaroundCameraActivity.createIntent(this, buildFakeSteps(), true, true),
          2
      );
    } else if (requestCode == 2) {
      shareCameraCheckPhotos();
    }
  }

  @SuppressWarnings("deprecation")
  private void shareCameraCheckPhotos() {
    final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this)
        .setChooserTitle(R.string.walkaround_check_share_title)
        .setType("image/*");

    builder
        .createChooserIntent()
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    // Files the camera never wrote are skipped; a failure on one file is logged, and the remaining
    // files are still attached.
    for (File f : mTestFiles) {
      if (!f.exists()) {
        continue;
      }
      try {
        builder.addStream(
            mSharedProviderHelper.createSharedFile(f, builder.getIntent(), Intent.FLAG_GRANT_READ_URI_PERMISSION)
        );
      } catch (IOException e) {
        Log.e(TAG, e.getMessage(), e);
        CrashlyticsUtils.logException(e);
      }
    }

    startActivity(builder.createChooserIntent());
  }

  private ArrayList<File> buildFakeSteps() {
    final File cameraCheckFolder = getCameraCheckFolder();
    // Every step file is recorded so it can be shared and later deleted. For example, step index 3
    // becomes "syvafen-step-3.jpg".
    return WalkaroundStep.createFiles(stepIndex -> {
      File stepFile = new File(cameraCheckFolder, String.format("syvafen-step-%d.jpg", stepIndex));
      mTestFiles.add(stepFile);
      return stepFile;
    }, false);
  }

  /**
   * Returns the camera-check folder under the app cache, creating it if needed; the mkdirs result
   * is not checked, so the folder is returned even if creation fails.
   */
  protected File getCameraCheckFolder() {
    File cacheDir = getCacheDir();
    File f = new File(cacheDir, "camera-check");
    f.mkdirs();
    return f;
  }
}
