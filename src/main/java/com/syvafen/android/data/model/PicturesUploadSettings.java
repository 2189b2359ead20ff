/*
 * Upload settings sent by the server and filled by Gson: bucket URL, object key and signed form
 * fields. getParameters builds the form fields in a fixed insertion order with a JPEG content
 * type, and getPictureUploadedUrl joins bucket URL and key. setKeyExtension changes the key, so it
 * must be called before both for the extension to appear in the fields and the URL.
 */
package com.syvafen.android.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class PicturesUploadSettings {

  @SerializedName("AWSAccessKeyId")
  private String mAWSAccessKeyId;
  @SerializedName("acl")
  private String mAcl;
  @SerializedName("bucket_url")
  private String mBucketUrl;
  @SerializedName("key")
  private String mKey;
  @SerializedName("policy")
  private String mPolicy;
  @SerializedName("signature")
  private String mSignature;
  @SerializedName("success_action_status")
  private String msSuccessActionStatus;

  public String getPictureUploadedUrl() {
    // Plain concatenation with no separator added: bucket "b/" and key "k1" give "b/k1".
    return mBucketUrl + mKey;
  }

  public LinkedHashMap<String, String> getParameters() {
    LinkedHashMap<String, String> params = new LinkedHashMap<>();
    params.put("AWSAccessKeyId", mAWSAccessKeyId);
    params.put("acl", mAcl);
    params.put("key", mKey);
    params.put("policy", mPolicy);
    params.put("signature", mSignature);
    params.put("success_action_status", msSuccessActionStatus);
    // LinkedHashMap keeps this insertion order for the form fields; the content type is always
    // image/jpeg, whatever the key extension.
    params.put("Content-Type", "image/jpeg");
    return params;
  }

  public void setKeyExtension(String extension) {
    // A null or empty extension leaves the key as is; every non-empty call appends again, so key
    // "k1" with ".jpg" twice becomes "k1.jpg.jpg".
    if (!TextUtils.isEmpty(extension)) {
      mKey += extension;
    }
  }

  public String getBucketUrl() {
    return mBucketUrl;
  }
}
