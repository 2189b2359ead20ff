/*
 * Orders photo presentables so that every CarPhotos sorts after every other kind. Two CarPhotos
 * use their own compareTo, and any two non-CarPhotos compare equal, so a stable sort such as
 * Collections.sort keeps their original order.
 */
package com.syvafen.android.comparator;

import com.syvafen.android.data.model.PhotoPresentable;
import com.syvafen.android.data.model.car.CarPhotos;

import java.util.Comparator;

public class PhotoPresentableComparator implements Comparator<PhotoPresentable> {

  @Override
  public int compare(PhotoPresentable carPhotos, PhotoPresentable carPhotos2) {
    if (carPhotos instanceof CarPhotos && carPhotos2 instanceof CarPhotos) {
      return ((CarPhotos) carPhotos).compareTo(((CarPhotos) carPhotos2));
    } else if (carPhotos instanceof CarPhotos) {
      return 1;  // move carPhotos to the back
    } else if (carPhotos2 instanceof CarPhotos) {
      return -1; // move carPhotos2 to the back
    }
    return 0;
  }

}
