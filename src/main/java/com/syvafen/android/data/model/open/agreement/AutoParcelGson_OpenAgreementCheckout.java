/*
 * Holds a checkout record made of an optional sent time and a required steps value. Gson reads it
 * under the keys sent_at and steps, and it can pass between Android components as a Parcelable.
 * Every instance comes from the private constructor, reached either from Builder.build or from
 * CREATOR through the Parcel constructor. That constructor rejects a null steps. toBuilder seeds a
 * new Builder with the current values so a changed copy can be built.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.Date;

final class AutoParcelGson_OpenAgreementCheckout extends OpenAgreementCheckout {

  @SerializedName("sent_at")
  private final Date sentAt;
  @SerializedName("steps")
  private final Steps steps;

  private AutoParcelGson_OpenAgreementCheckout(
      Date sentAt,
      Steps steps) {
    this.sentAt = sentAt;
    // sentAt may be null but steps may not; this also fires when a parcel carried a null steps,
    // since the Parcel constructor ends up here.
    if (steps == null) {
      throw new NullPointerException("Null steps");
    }
    this.steps = steps;
  }

  @Override
  public Date sentAt() {
    return sentAt;
  }

  @Override
  public Steps steps() {
    return steps;
  }

  @Override
  public String toString() {
    return "OpenAgreementCheckout{"
        + "sentAt=" + sentAt
        + ", steps=" + steps
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementCheckout) {
      OpenAgreementCheckout that = (OpenAgreementCheckout) o;
      // Compares through the accessors of any OpenAgreementCheckout, so another subclass holding
      // equal values counts as equal; steps needs no null guard because the constructor forbids
      // null.
      return (this.sentAt == null
          ? that.sentAt() == null
          : this.sentAt.equals(that.sentAt()))
          && this.steps.equals(that.steps());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes each field into h by multiplying by 1000003 and XOR-ing its hash, letting int overflow
    // wrap; a null sentAt adds 0, so with sentAt null the first round leaves h at 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.sentAt == null ? 0 : this.sentAt.hashCode();
    h *= 1000003;
    h ^= this.steps.hashCode();
    return h;
  }

  public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout> CREATOR =
      new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout>() {
        @Override
        public AutoParcelGson_OpenAgreementCheckout createFromParcel(Parcel in) {
          return new AutoParcelGson_OpenAgreementCheckout(in);
        }

        @Override
        public AutoParcelGson_OpenAgreementCheckout[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementCheckout[size];
        }
      };

  private AutoParcelGson_OpenAgreementCheckout(Parcel in) {
    // Reads in the order writeToParcel writes, sentAt then steps; swapping either side would cast
    // a Steps to Date and fail.
    this(
        (Date) in.readValue(CL),
        (Steps) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(sentAt);
    dest.writeValue(steps);
  }

  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckout.class.getClassLoader();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public OpenAgreementCheckout.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementCheckout.Builder(this);
  }

  static final class Builder extends OpenAgreementCheckout.Builder {
    private Date sentAt;
    private Steps steps;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    Builder(OpenAgreementCheckout source) {
      sentAt(source.sentAt());
      steps(source.steps());
    }

    @Override
    public OpenAgreementCheckout.Builder sentAt(Date sentAt) {
      this.sentAt = sentAt;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Builder steps(Steps steps) {
      this.steps = steps;
      // Marks steps as supplied even when the argument is null, so build then passes its check and
      // the constructor throws NullPointerException instead.
      set$.set(0);
      return this;
    }

    @Override
    public OpenAgreementCheckout build() {
      // Bit 0 stands for steps, the only required property; if it was never set, the loop names it
      // and the message reads "Missing required properties: steps".
      if (set$.cardinality() < 1) {
        String[] mandatoryAttributes = {"steps"};
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < mandatoryAttributes.length; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(mandatoryAttributes[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_OpenAgreementCheckout(
          this.sentAt,
          this.steps);
    }
  }

}
