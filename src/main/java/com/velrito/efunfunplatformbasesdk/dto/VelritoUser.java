/*
 * Account record filled by toDto from login and registration replies and passed between components
 * as a Parcelable.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class VelritoUser implements Parcelable {
	private String loginId;
	private String name;
	private String value;
	private String state;
	private String sessionid;

	public String getLoginId() {
		return loginId;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getState() {
		return state;
	}

	public String getSessionid() {
		return sessionid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel, field for field. A change
		// to one without the other shifts every later value.
		dest.writeString(loginId);
		dest.writeString(name);
		dest.writeString(value);
		dest.writeString(state);
		dest.writeString(sessionid);
	}

	public static final Parcelable.Creator<VelritoUser> CREATOR = new Parcelable.Creator<VelritoUser>() {
		@Override
		public VelritoUser createFromParcel(Parcel in) {
			// Uses the no-argument constructor, which toDto also relies on.
			VelritoUser o = new VelritoUser();
			o.loginId = in.readString();
			o.name = in.readString();
			o.value = in.readString();
			o.state = in.readString();
			o.sessionid = in.readString();
			return o;
		}

		@Override
		public VelritoUser[] newArray(int size) {
			return new VelritoUser[size];
		}
	};
}
