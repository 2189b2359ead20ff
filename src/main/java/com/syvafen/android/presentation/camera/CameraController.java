/*
 * Runs the device's back-facing camera through the legacy android.hardware.Camera API.
 * connectCamera opens the camera on a background thread, then on the main thread applies focus
 * mode, picture size, exposure and white-balance locks and flash before emitting a CameraPair. The
 * flash and orientation listener callbacks push settings into whichever camera is open, and
 * requestFocus plus the focus-moving callback send start and end events to the registered
 * listeners through the shared mFocusing flag. takePicture captures JPEG bytes, re-encodes them
 * into a file with EXIF date and orientation, and emits a downscaled, rotated Bitmap. mPaused and
 * mConnecting coordinate pausing: a pause that arrives during a connection defers the release
 * until the connection ends.
 */
package com.syvafen.android.presentation.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.domain.camera.CameraRatioSizeComparator;
import com.syvafen.android.domain.camera.ExifUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements both controller listeners so flash and orientation changes reach the open camera as
 * soon as they happen.
 */
@SuppressLint("Deprecation")
public class CameraController implements FlashModeController.FlashModeListener, OrientationController.CameraOrientationListener {

  private static final String TAG = "CameraController";

  /**
   * The currently open camera. It is null before the open step of connectCamera and after
   * release(), which is why the public methods check it before touching the hardware.
   */
  private Camera mCamera;
  /**
   * Set in openCamera and not cleared by release(), so it can still hold a released camera;
   * requestFocus checks mCamera as well.
   */
  private CameraPair mCameraPair;
  /**
   * Last flash mode received from the listener, kept even while no camera is open. A null value
   * makes setFlashMode leave the camera's own default in place.
   */
  private String mFlashMode;

  /**
   * Guards only the mFocusing flip. Listener calls happen outside the lock, so a listener never
   * runs while the lock is held.
   */
  private final Object mFocusingLock = new Object();
  /**
   * Collapses repeated start or end events, so listeners see strictly alternating start and end
   * calls.
   */
  private boolean mFocusing;
  private final List<OnAutoFocusListener> mOnAutoFocusListeners = new ArrayList<>();

  /**
   * True from subscription until termination or unsubscription of the connect chain. It is
   * volatile because the chain's threads write it and the pause path reads it.
   */
  private volatile boolean mConnecting;
  /**
   * Set before the host's pause work and cleared by connectCamera. Preview, size and flash queries
   * return early while it is set.
   */
  private volatile boolean mPaused;

  /**
   * Played at the start of takePicture and released in clearListeners, after which it should not
   * be played again.
   */
  private final MediaActionSound mShutterSound = new MediaActionSound();

  /**
   * Target size for both preview and picture sizes. With the MAX_VALUE default no size passes the
   * coverage checks in getOptimalSize, so the first size after sorting is used.
   */
  private int mPhotoMaxWidth = Integer.MAX_VALUE;
  private int mPhotoMaxHeight = Integer.MAX_VALUE;

  // Rotation in degrees
  private int mCurrentOrientation = 0;

  /**
   * Affects only sizes computed later: the picture size on the next connectCamera and the preview
   * size on the next setPreviewSize.
   */
  public void setPhotoMaxSize(int width, int height) {
    mPhotoMaxWidth = width;
    mPhotoMaxHeight = height;
  }

  @Override
  public void onCameraOrientationChange(int orientation) {
    // Unknown readings are dropped so the last valid rotation stays available for the EXIF tag.
    if (mCamera == null || mCameraPair == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
      return;
    }
    // Stored before setParameters so writeExifToFile uses the new rotation even if the camera
    // rejects the parameters.
    mCurrentOrientation = orientation;
    try {
      Camera.Parameters parameters = mCamera.getParameters();
      // The Camera API lets the driver either rotate the JPEG pixels or only record the rotation
      // in EXIF; writeExifToFile checks which one happened.
      parameters.setRotation(orientation);
      mCamera.setParameters(parameters);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }

  @Override
  public void onFlashModeChange(String flashMode) {
    // Stored before the null check so a later connectCamera applies the mode even when it changed
    // while no camera was open.
    mFlashMode = flashMode;
    if (mCamera == null) {
      return;
    }
    try {
      Camera.Parameters parameters = mCamera.getParameters();
      parameters.setFlashMode(flashMode);
      mCamera.setParameters(parameters);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }

  public void addOnAutoFocusListener(OnAutoFocusListener listener) {
    mOnAutoFocusListeners.add(listener);
  }

  /**
   * Clears the preview and error callbacks before releasing. Does nothing once mCamera is null, so
   * repeated calls have no effect.
   */
  public void release() {
    if (mCamera != null) {
      mCamera.stopPreview();
      mCamera.setPreviewCallback(null);
      mCamera.setErrorCallback(null);
      mCamera.release();
      mCamera = null;
    }
  }

  public void onPauseBeforeSuper() {
    mPaused = true;
  }

  /**
   * During a connection the release is skipped here; onConnectionEnd performs it once the chain
   * finishes, because mPaused is already set.
   */
  public void onPauseAfterSuper() {
    if (!mConnecting) {
      doReleaseCamera();
    }
  }

  /**
   * Cancels autofocus, then stops the preview (which also ends any focus notification), and only
   * then releases the camera.
   */
  private void doReleaseCamera() {
    if (mCamera != null) {
      mCamera.cancelAutoFocus();
    }
    stopPreview();
    release();
  }

  /**
   * Meant for final teardown, because the shutter sound cannot be played after this.
   */
  public void clearListeners() {
    mOnAutoFocusListeners.clear();
    // Called from the activity's onDestroy, so the shutter sound is released with it.
    mShutterSound.release();
  }

  /**
   * Ends any current focus event and cancels autofocus, then on the main thread switches to
   * FOCUS_MODE_AUTO, sets focus and metering areas to focusRect at the maximum weight of 1000, and
   * runs autoFocus. focusRect must be in the Camera.Area space of -1000 to 1000 on each axis. The
   * mode stays AUTO until setSupportedFocusMode runs again.
   */
  public void requestFocus(final Rect focusRect) {
    // Clearing mFocusing first is what lets the dispatchOnAutoFocusStart below fire for this new
    // request.
    dispatchOnAutoFocusEnd();
    if (mCamera == null || mCameraPair == null) {
      return;
    }
    mCamera.cancelAutoFocus();
    Observable.just(mCameraPair)
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<CameraPair, CameraPair>() {
          @Override
          public CameraPair call(CameraPair cameraPair) {
            setAutoFocusMode().call(cameraPair);
            return cameraPair;
          }
        })
        .map(new Func1<CameraPair, CameraPair>() {
          @Override
          public CameraPair call(CameraPair cameraPair) {
            try {
              Camera camera = cameraPair.camera;
              List<Camera.Area> focusAreas = new ArrayList<>();
              focusAreas.add(new Camera.Area(focusRect, 1000));
              Camera.Parameters params = camera.getParameters();
              // Areas are set only when the device reports support; otherwise the focus mode
              // change and autoFocus still go ahead.
              if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(focusAreas);
              }

              if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(focusAreas);
              }
              // A failure here is logged and reported but does not stop the chain, so autoFocus is
              // still attempted.
              camera.setParameters(params);
            } catch (Exception e) {
              Log.e(TAG, e.getMessage(), e);
              Crashlytics.logException(e);
            }
            return cameraPair;
          }
        }).flatMap(new Func1<CameraPair, Observable<CameraPair>>() {
          @Override
          public Observable<CameraPair> call(final CameraPair cameraPair) {
            return Observable.create(new Observable.OnSubscribe<CameraPair>() {
              @Override
              public void call(final Subscriber<? super CameraPair> subscriber) {
                final Camera camera = cameraPair.camera;
                // The start event is sent just before autoFocus so listeners can show the tapped
                // area while the lens moves.
                dispatchOnAutoFocusStart(focusRect);
                try {
                  camera.autoFocus(
                      new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean b, Camera camera) {
                          // The success flag is ignored: a failed focus ends the event exactly
                          // like a successful one.
                          subscriber.onNext(cameraPair);
                          subscriber.onCompleted();
                          dispatchOnAutoFocusEnd();
                        }
                      }
                  );
                } catch (RuntimeException e) {
                  // Ends the event on failure as well, so listeners do not stay in the focusing
                  // state.
                  Log.e(TAG, e.getMessage(), e);
                  dispatchOnAutoFocusEnd();
                  subscriber.onError(e);
                }
              }
            });
          }
        })
        .subscribe(new Subscriber<CameraPair>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(CameraPair cameraPair) {
          }
        });
  }

  /**
   * The caller must subscribe to start it. The back camera opens on a new thread, the parameter
   * steps run on the main thread in this order, and the result arrives on the main thread. The
   * flash mode is read when this method is called, not when the chain runs. onConnectionEnd can
   * run twice (terminate and unsubscribe); the second run finds mCamera null and releases nothing.
   */
  public Observable<CameraPair> connectCamera() {
    mPaused = false;
    return openCamera()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(setSupportedFocusMode())
        .doOnNext(setBestSupportedPictureSize())
        .doOnNext(setAutoSupportedParameters())
        .doOnNext(setFlashMode(mFlashMode))
        .observeOn(Schedulers.io())
        .doOnSubscribe(onConnecting())
        .doOnTerminate(onConnectionEnd())
        .doOnUnsubscribe(onConnectionEnd())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  private Action0 onConnecting() {
    return new Action0() {
      @Override
      public void call() {
        mConnecting = true;
      }
    };
  }

  /**
   * If a pause arrived during the connection, this performs the release that onPauseAfterSuper
   * skipped.
   */
  private Action0 onConnectionEnd() {
    return new Action0() {
      @Override
      public void call() {
        mConnecting = false;
        if (mPaused) {
          doReleaseCamera();
        }
      }
    };
  }

  /**
   * The shutter sound plays when this is called, before anyone subscribes. The chain uses
   * mCameraPair as it is at call time: the picture is taken on a new thread, written to file, then
   * decoded into a Bitmap. The Camera API leaves preview stopped after a picture, which
   * takePictureAndReconnect restores.
   */
  public Observable<Bitmap> takePicture(File file) {
    mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
    return Observable.just(mCameraPair)
        .observeOn(Schedulers.io())
        .flatMap(cameraToBytes())
        .observeOn(Schedulers.io())
        .map(saveToFile(file))
        .map(bytesToBitmap());
  }

  /**
   * After the picture completes, reapplies the preferred focus mode (undoing AUTO left by
   * requestFocus) and restarts preview on the main thread.
   */
  public Observable<Bitmap> takePictureAndReconnect(File photo) {
    return takePicture(photo)
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            Observable.just(mCameraPair)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(setSupportedFocusMode())
                .doOnNext(doStartPreview())
                .subscribe();
          }
        });
  }

  public void stopPreview() {
    // Ends any focus event first so listeners do not stay in the focusing state once preview
    // stops.
    dispatchOnAutoFocusEnd();
    try {
      if (mCamera != null) {
        mCamera.stopPreview();
      }
    } catch (final Exception e) {
      Log.e(TAG, "Error stopping camera preview: " + e.getMessage(), e);
    }
  }

  /**
   * Both steps run on the main thread. The focus-moving callback is installed only when
   * continuous-picture focus is active.
   */
  public void startPreview() {
    if (mCamera == null || mPaused) {
      return;
    }
    Observable.just(mCameraPair)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(doStartPreview())
        .doOnNext(setAutoFocusMovingCallback())
        .subscribe();
  }

  private static Action1<CameraPair> doStartPreview() {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        try {
          cameraPair.camera.startPreview();
        } catch (final Exception e) {
          Log.e(TAG, "Error starting camera preview: " + e.getMessage(), e);
        }
      }
    };
  }

  /**
   * Preview size is chosen from the same maximum width and height as the picture size. The Camera
   * API expects preview to be stopped when this changes, so call it before startPreview.
   */
  public void setPreviewSize() {
    if (mCamera == null || mPaused) {
      return;
    }
    if (mCamera == null) {
      return;
    }
    try {
      // Null when no camera is open, when paused, or when the device lists no preview sizes.
      final Camera.Size previewSize = getOptimalPreviewSize();
      if (previewSize == null) {
        Log.e(TAG, "No preview size found.");
        return;
      }
      final Camera.Parameters params = mCamera.getParameters();
      params.setPreviewSize(previewSize.width, previewSize.height);
      mCamera.setParameters(params);
    } catch (final Exception e) {
      Log.w(TAG, "Error setting camera preview: " + e.getMessage(), e);
    }
  }

  public Camera.Size getOptimalPreviewSize() {
    final List<Camera.Size> sizes = getSupportedPreviewSizes();
    return getOptimalSize(mPhotoMaxWidth, mPhotoMaxHeight, sizes);
  }


  /**
   * Sorts the list in place with a comparator built from the target, then takes the first size
   * that covers the target in either axis order. If none does, it falls back to the first sorted
   * size. Example with target 720x1280 and candidate 1920x1080: 1080>=1280 fails, but the swapped
   * check 1920>=1280 and 1080>=720 passes, so 1920x1080 is chosen.
   */
  private Camera.Size getOptimalSize(int width, int height, List<Camera.Size> sizes) {
    if (sizes == null || sizes.isEmpty()) {
      return null;
    }
    Collections.sort(sizes, new CameraRatioSizeComparator(width, height));
    Camera.Size result = sizes.get(0);
    for (Camera.Size size : sizes) {
      if (size.height >= height && size.width >= width) {
        result = size;
        break;
      } else if (size.width >= height && size.height >= width) {
        result = size;
        break;
      }
    }
    return result;
  }

  public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
    if (mCamera == null || mPaused) {
      return;
    }
    try {
      mCamera.setPreviewDisplay(surfaceHolder);
    } catch (final Exception e) {
      Log.e(TAG, "Error setting camera preview: " + e.getMessage(), e);
    }
  }

  /**
   * Returns an empty list when no camera is open or on error; the Camera API itself returns null
   * when flash is unsupported.
   */
  public List<String> getSupportedFlashModes() {
    if (mCamera == null || mPaused) {
      return new ArrayList<>(0);
    }
    try {
      return mCamera.getParameters().getSupportedFlashModes();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
    return new ArrayList<>(0);
  }


  private List<Camera.Size> getSupportedPreviewSizes() {
    if (mCamera == null || mPaused) {
      return new ArrayList<>(0);
    }
    try {
      return mCamera.getParameters().getSupportedPreviewSizes();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
    return new ArrayList<>(0);
  }

  /**
   * A null mode returns without touching the camera.
   */
  private static Action1<CameraPair> setFlashMode(final String flashMode) {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        if (flashMode == null) {
          return;
        }
        try {
          Camera camera = cameraPair.camera;
          Camera.Parameters params = camera.getParameters();
          params.setFlashMode(flashMode);
          camera.setParameters(params);
        } catch (RuntimeException e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }
    };
  }

  /**
   * Prefers continuous-picture focus, then auto. If neither is supported, the current mode is left
   * unchanged.
   */
  private static Action1<CameraPair> setSupportedFocusMode() {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        try {
          Camera camera = cameraPair.camera;

          String[] modes = new String[] {
              Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
              Camera.Parameters.FOCUS_MODE_AUTO,
          };

          Camera.Parameters params = camera.getParameters();

          List<String> supportedFocusModes = params.getSupportedFocusModes();

          String focusMode = null;

          for (String mode : modes) {
            if (supportedFocusModes.contains(mode)) {
              focusMode = mode;
              break;
            }
          }
          if (focusMode != null) {
            params.setFocusMode(focusMode);
            camera.setParameters(params);
          }
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
          Crashlytics.logException(e);
        }
      }
    };
  }

  private static Action1<CameraPair> setAutoFocusMode() {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        try {
          Camera camera = cameraPair.camera;
          Camera.Parameters params = camera.getParameters();
          params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
          camera.setParameters(params);
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }
    };
  }

  /**
   * JPEG format and quality 80 are applied even when no picture size is found, in which case the
   * device's current size is kept.
   */
  private Action1<CameraPair> setBestSupportedPictureSize() {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        try {
          Camera camera = cameraPair.camera;
          Camera.Parameters params = camera.getParameters();
          List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
          Camera.Size size = getOptimalSize(mPhotoMaxWidth, mPhotoMaxHeight, supportedPictureSizes);
          params.setPictureFormat(ImageFormat.JPEG);
          params.setJpegQuality(80);
          if (size != null) {
            params.setPictureSize(size.width, size.height);
          }
          camera.setParameters(params);
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
          Crashlytics.logException(e);
        }
      }
    };
  }

  /**
   * Sends the camera two parameter sets, first with the supported locks on and then with them off,
   * so the camera ends with both exposure and white balance unlocked.
   */
  private static Action1<CameraPair> setAutoSupportedParameters() {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        try {
          Camera camera = cameraPair.camera;
          Camera.Parameters params = camera.getParameters();
          if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(true);
          }
          if (params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(true);
          }
          camera.setParameters(params);
          if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(false);
          }
          if (params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(false);
          }
          camera.setParameters(params);
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
          Crashlytics.logException(e);
        }
      }
    };
  }

  /**
   * Available from API 16 and skipped unless the current mode is continuous-picture. Focus
   * movement becomes start events with a null rect and end events.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private Action1<CameraPair> setAutoFocusMovingCallback() {
    return new Action1<CameraPair>() {
      @Override
      public void call(CameraPair cameraPair) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          Camera camera = cameraPair.camera;
          if (!hasAutoFocusContinuous(camera)) {
            return;
          }
          camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
            @Override
            public void onAutoFocusMoving(boolean b, Camera camera) {
              if (b) {
                dispatchOnAutoFocusStart(null);
              } else {
                dispatchOnAutoFocusEnd();
              }
            }
          });
        }
      }
    };
  }

  /**
   * Runs under a class-wide lock, so overlapping opens do not interleave, and any previous camera
   * is released first. If a pause arrived during the open, the camera is released at once. With no
   * back-facing camera nothing is emitted and no parameter steps run.
   */
  private Observable<CameraPair> openCamera() {
    return getBackFacingCameraId()
        .observeOn(Schedulers.newThread())
        .map(new Func1<Integer, CameraPair>() {
          @Override
          public CameraPair call(Integer cameraId) {
            synchronized (CameraController.class) {
              if (mCamera != null) {
                mCamera.release();
              }
              mCamera = Camera.open(cameraId);
              mCameraPair = new CameraPair(cameraId, mCamera);

              if (mPaused) {
                doReleaseCamera();
              }
            }
            return mCameraPair;
          }
        });
  }

  /**
   * Emits the index of the first back-facing camera found, then completes; it completes without a
   * value if there is none.
   */
  private Observable<Integer> getBackFacingCameraId() {
    return Observable.create(
        new Observable.OnSubscribe<Integer>() {
          @Override
          public void call(Subscriber<? super Integer> subscriber) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
              Camera.getCameraInfo(i, info);
              if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                subscriber.onNext(i);
                break;
              }
            }
            subscriber.onCompleted();
          }
        }
    ).subscribeOn(Schedulers.newThread());
  }

  private Func1<CameraPair, Observable<byte[]>> cameraToBytes() {
    return new Func1<CameraPair, Observable<byte[]>>() {
      @Override
      public Observable<byte[]> call(final CameraPair cameraPair) {
        return Observable.create(
            new Observable.OnSubscribe<byte[]>() {
              @Override
              public void call(final Subscriber<? super byte[]> subscriber) {
                Camera camera = cameraPair.camera;
                takePicture(camera, subscriber);
              }
            }
        ).subscribeOn(Schedulers.newThread());
      }
    };
  }

  /**
   * Passes null shutter and raw callbacks, so only the JPEG callback delivers data. A failing call
   * reports the error to the subscriber.
   */
  private void takePicture(Camera camera, final Subscriber<? super byte[]> subscriber) {
    try {
      camera.takePicture(
          null,
          null,
          new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
              subscriber.onNext(bytes);
              subscriber.onCompleted();
            }
          }
      );
    } catch (final Exception e) {
      subscriber.onError(e);
      subscriber.onCompleted();
    }
  }

  /**
   * Fires only if a start was dispatched before. Listeners run on the caller's thread, which may
   * be a camera callback or the main thread.
   */
  private void dispatchOnAutoFocusEnd() {
    synchronized (mFocusingLock) {
      if (!mFocusing) {
        return;
      }
      mFocusing = false;
    }
    for (OnAutoFocusListener listener : mOnAutoFocusListeners) {
      listener.onAutoFocusEnd();
    }
  }

  private void dispatchOnAutoFocusStart(Rect focusRect) {
    synchronized (mFocusingLock) {
      if (mFocusing) {
        return;
      }
      mFocusing = true;
    }
    for (OnAutoFocusListener listener : mOnAutoFocusListeners) {
      listener.onAutoFocusStart(focusRect);
    }
  }

  /**
   * Checks the mode currently set, not the supported list, so it is false after requestFocus
   * switches to AUTO.
   */
  private static boolean hasAutoFocusContinuous(Camera camera) {
    try {
      Camera.Parameters params = camera.getParameters();
      return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(params.getFocusMode());
    } catch (Exception e) {
      Log.w(TAG, e.getMessage(), e);
      return false;
    }
  }

  /**
   * A bounds-only decode first detects undecodable data and returns null. The real decode uses
   * inSampleSize 2, so a 4000x3000 JPEG becomes 2000x1500, and the result is rotated by the
   * orientation read from the bytes, used as degrees. Errors such as running out of memory are
   * wrapped in RuntimeException so they reach the subscriber through onError.
   */
  private static Func1<byte[], Bitmap> bytesToBitmap() {
    return new Func1<byte[], Bitmap>() {
      @Override
      public Bitmap call(byte[] bytes) {
        Bitmap bitmap = null;
        try {
          int exifOrientation = ExifUtils.getOrientation(bytes);

          Matrix matrix = new Matrix();
          matrix.postRotate(exifOrientation);

          final BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
          if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            return null;
          }
          options.inSampleSize = 2;
          options.inJustDecodeBounds = false;
          options.inDither = false;
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
          // The rotated copy replaces the decoded bitmap; the saved file keeps the full
          // resolution.
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (final Error e) {
          if (bitmap != null) {
            bitmap.recycle();
          }
          throw new RuntimeException(e);
        }
        return bitmap;
      }
    };
  }

  /**
   * Decodes the JPEG and re-encodes it at quality 80 into the file, which does not carry the
   * original EXIF over; writeExifToFile adds date and orientation back afterwards. Returns the
   * original bytes unchanged for the Bitmap step.
   */
  private Func1<byte[], byte[]> saveToFile(final File file) {
    return new Func1<byte[], byte[]>() {
      @Override
      public byte[] call(byte[] bytes) {
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
          bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
          out = new FileOutputStream(file);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
          throw new RuntimeException(e);
        } finally {
          if (bitmap != null) {
            bitmap.recycle();
          }
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
              // Ignore
            }
          }
        }
        // Runs after the stream is closed, because ExifInterface reopens the file by path.
        writeExifToFile(bytes, file);
        return bytes;
      }
    };
  }

  /**
   * The date uses the EXIF "yyyy:MM:dd HH:mm:ss" layout, with Locale.ENGLISH keeping the digits
   * ASCII. The orientation tag is written only when the captured bytes carry a non-zero
   * orientation, meaning the driver did not rotate the pixels. Failures are only logged, so the
   * picture chain continues.
   */
  private void writeExifToFile(byte[] bytes, File file) {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
    try {
      boolean hasExifOrientation = ExifUtils.getOrientation(bytes) != 0;
      ExifInterface exif = new ExifInterface(file.getAbsolutePath());
      exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, sdf.format(new Date()));
      if (hasExifOrientation) {
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, getOrientationTag(mCurrentOrientation));
      }
      exif.saveAttributes();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }

  /**
   * Only exact right angles map to a rotation; any other value, such as 45, maps to
   * ORIENTATION_UNDEFINED. For example, 90 gives ORIENTATION_ROTATE_90.
   */
  private String getOrientationTag(int currentOrientation) {
    switch (currentOrientation) {
      case 0:
        return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
      case 90:
        return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
      case 180:
        return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
      case 270:
        return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
      default:
        return String.valueOf(ExifInterface.ORIENTATION_UNDEFINED);
    }
  }

  /**
   * Pairs the opened camera with its index so each chained step receives the camera as an argument
   * instead of reading fields.
   */
  public static class CameraPair {
    public int id;
    public Camera camera;

    public CameraPair(int id, Camera camera) {
      this.id = id;
      this.camera = camera;
    }
  }

  /**
   * The rect is the tapped area for requestFocus, and null for continuous-focus movement.
   */
  public interface OnAutoFocusListener {
    void onAutoFocusStart(Rect rect);

    void onAutoFocusEnd();
  }
}
