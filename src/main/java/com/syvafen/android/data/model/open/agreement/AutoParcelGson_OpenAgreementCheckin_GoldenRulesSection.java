/*
 * Holds an immutable golden-rules section of a check-in (title, subtitle, a rules ItemsSection and
 * a list of GenericSection entries) that Gson fills from the JSON keys on its fields and that
 * Android can pass through a Parcel. Writing to and reading from the Parcel go field by field in
 * the same order. equals and hashCode use the same four values, so equal objects hash alike.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.common.GenericSection;
import com.syvafen.android.data.model.common.ItemsSection;
import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection extends OpenAgreementCheckin.GoldenRulesSection {

  public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection> CREATOR = new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection>() {
    @Override
    public AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection createFromParcel(Parcel in) {
      return new AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection(in);
    }

    @Override
    public AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection[] newArray(int size) {
      return new AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection[size];
    }
  };

  /**
   * Passed to each Parcel.readValue call so that nested values such as the ItemsSection and the
   * list entries can be resolved to their classes when the parcel is read back.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection.class.getClassLoader();

  @SerializedName("title")
  private final String title;

  @SerializedName("subtitle")
  private final String subtitle;

  @SerializedName("rules_section")
  private final ItemsSection rulesSection;

  @SerializedName("sections")
  private final List<GenericSection> sections;

  AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection(
      String title,
      String subtitle,
      ItemsSection rulesSection,
      List<GenericSection> sections) {
    this.title = title;
    this.subtitle = subtitle;
    this.rulesSection = rulesSection;
    this.sections = sections;
  }

  @Deprecated
  @Override
  public String title() {
    return title;
  }

  @Deprecated
  @Override
  public String subtitle() {
    return subtitle;
  }

  @Deprecated
  @Override
  public ItemsSection rulesSection() {
    return rulesSection;
  }

  @Override
  public List<GenericSection> sections() {
    return sections;
  }

  @Override
  public String toString() {
    return "GoldenRulesSection{"
        + "title=" + title
        + ", subtitle=" + subtitle
        + ", rulesSection=" + rulesSection
        + ", sections=" + sections
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any GoldenRulesSection, not just this class, because the other side is read through
    // its accessors; a null field only equals a null on the other side.
    if (o instanceof OpenAgreementCheckin.GoldenRulesSection) {
      OpenAgreementCheckin.GoldenRulesSection that = (OpenAgreementCheckin.GoldenRulesSection) o;
      return (this.title == null ? that.title() == null : this.title.equals(that.title()))
           && (this.subtitle == null ? that.subtitle() == null : this.subtitle.equals(that.subtitle()))
           && (this.rulesSection == null ? that.rulesSection() == null : this.rulesSection.equals(that.rulesSection()))
           && (this.sections == null ? that.sections() == null : this.sections.equals(that.sections()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each step multiplies by 1000003 and then XORs in the next field's hash, using 0 for null,
    // and int overflow wraps silently; the first step gives 1 * 1000003 = 1000003, which is then
    // XORed with the title's hash.
    h *= 1000003;
    h = h ^ (title == null ? 0 : title.hashCode());
    h *= 1000003;
    h = h ^ (subtitle == null ? 0 : subtitle.hashCode());
    h *= 1000003;
    h = h ^ (rulesSection == null ? 0 : rulesSection.hashCode());
    h *= 1000003;
    h = h ^ (sections == null ? 0 : sections.hashCode());
    return h;
  }

  /**
   * Reads the four values in the exact order writeToParcel wrote them. Changing the order on only
   * one side would cast a value to the wrong type and throw ClassCastException. The list cast is
   * unchecked.
   */
  private AutoParcelGson_OpenAgreementCheckin_GoldenRulesSection(Parcel in) {
    this(
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (ItemsSection) in.readValue(CL),
        (List<GenericSection>) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(title);
    dest.writeValue(subtitle);
    dest.writeValue(rulesSection);
    dest.writeValue(sections);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
