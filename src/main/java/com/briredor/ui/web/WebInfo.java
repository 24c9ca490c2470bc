/*
 * Carries a page title and URL as a Parcelable so they can travel inside an Intent extra.
 * writeToParcel and the Parcel constructor handle the two strings in the same order, title then
 * url. Changing one without the other would swap or misread the fields.
 */
package com.briredor.ui.web;

import android.os.Parcel;
import android.os.Parcelable;

public class WebInfo implements Parcelable {
  private String title;
  private String url;

  public WebInfo(String title, String url) {
    this.title = title;
    this.url = url;
  }

  // Example:
  // An WebInfo instance can passed between activities through intent:
  // Intent intent = new Intent(this, TargetActivity.class);
  // intent.putExtra("web_info", webInfo);
  // startActivity(intent);
  private WebInfo(Parcel in) {
    title = in.readString();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(url);
  }

  /**
   * Used by the platform to rebuild single instances and arrays when the extra is read back.
   */
  public static final Creator<WebInfo> CREATOR = new Creator<WebInfo>() {
    @Override
    public WebInfo createFromParcel(Parcel in) {
      return new WebInfo(in);
    }

    @Override
    public WebInfo[] newArray(int size) {
      return new WebInfo[size];
    }
  };

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }
}
