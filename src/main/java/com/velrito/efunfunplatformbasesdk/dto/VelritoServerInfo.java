/*
 * Game server entry filled by toDto from server replies and passed between components as a
 * Parcelable.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class VelritoServerInfo implements Parcelable {
	private String serverid;
	private String name;
	private String address;
	private int port;
	private String status;

	public String getServerid() {
		return serverid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this order and createFromParcel reads them back in the same order.
		// Adding a field means changing both, or later fields read the wrong values.
		dest.writeString(serverid);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(port);
		dest.writeString(status);
	}

	public static final Parcelable.Creator<VelritoServerInfo> CREATOR = new Parcelable.Creator<VelritoServerInfo>() {
		@Override
		public VelritoServerInfo createFromParcel(Parcel in) {
			// Builds the instance through the no-argument constructor, which toDto also needs.
			VelritoServerInfo o = new VelritoServerInfo();
			o.serverid = in.readString();
			o.name = in.readString();
			o.address = in.readString();
			o.port = in.readInt();
			o.status = in.readString();
			return o;
		}

		@Override
		public VelritoServerInfo[] newArray(int size) {
			return new VelritoServerInfo[size];
		}
	};
}
