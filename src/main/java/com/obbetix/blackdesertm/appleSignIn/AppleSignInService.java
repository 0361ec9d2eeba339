package com.obbetix.blackdesertm.appleSignIn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the data AppleSingInWebViewDialogFragment takes through its arguments.
 */
public class AppleSignInService {
    /**
     * The sign-in page to open, the redirect that carries the result, and the state the redirect
     * must echo back.
     */
    public static class AppleLoginBundleData implements Parcelable {
        public String _url = "";
        public String _redirectionUrl = "";
        public String _state = "";

        protected AppleLoginBundleData(Parcel in) {
            _url = in.readString();
            _redirectionUrl = in.readString();
            _state = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_url);
            dest.writeString(_redirectionUrl);
            dest.writeString(_state);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AppleLoginBundleData> CREATOR = new Creator<AppleLoginBundleData>() {
            @Override
            public AppleLoginBundleData createFromParcel(Parcel in) {
                return new AppleLoginBundleData(in);
            }

            @Override
            public AppleLoginBundleData[] newArray(int size) {
                return new AppleLoginBundleData[size];
            }
        };
    }
}
