/*
 * Account record that is written to a Parcel and read back field by field. writeToParcel and the
 * private Parcel constructor must keep the same field order, and CREATOR is the only way in from a
 * parcel. vcode starts as an empty list so the read side has a list to fill.
 */
package com.calmeto.smartclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An account under the vendor (plant owner or distributor), handed between the account screens as
 * a Parcelable.
 */
public class Jingxiaoshangbean implements Parcelable {

	/**
	 * uid and role are ints and enable is a boolean; the rest are text.
	 */
	private int uid;
	private String user;
	private String qname;
	private boolean enable;
	private int role;
	private String groupId;
	private String groupName;
	private String mobile;
	private String email;
	private String desc;
	/**
	 * qname, groupId, photo and vcode have setters but no getters, yet all of them travel through
	 * the parcel.
	 */
	private String photo;
	private String typle;
	/**
	 * Starts as an empty list because readStringList fills an existing list rather than making
	 * one.
	 */
	private List<String> vcode = new ArrayList<String>();

	public Jingxiaoshangbean() {
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setQname(String qname) {
		this.qname = qname;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTyple() {
		return typle;
	}

	public void setTyple(String typle) {
		this.typle = typle;
	}

	/**
	 * The list is stored as given, replacing the empty one.
	 */
	public void setVcode(List<String> vcode) {
		this.vcode = vcode;
	}

	@Override
	public int describeContents() {
		// Nothing here is a file descriptor, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in the Parcel constructor exactly; a new field
		// goes in at the same place in both, or every later field is read from the wrong slot.
		out.writeInt(uid);
		out.writeString(user);
		out.writeString(qname);
		// The boolean goes as an int, 1 or 0, and the reader turns it back with == 1.
		out.writeInt(enable ? 1 : 0);
		out.writeInt(role);
		out.writeString(groupId);
		out.writeString(groupName);
		out.writeString(mobile);
		out.writeString(email);
		out.writeString(desc);
		out.writeString(photo);
		out.writeString(typle);
		// The list goes last, after all the strings, matching the read order.
		out.writeStringList(vcode);
	}

	/**
	 * Private, so beans come from a parcel only through CREATOR.
	 */
	private Jingxiaoshangbean(Parcel in) {
		uid = in.readInt();
		user = in.readString();
		qname = in.readString();
		enable = in.readInt() == 1;
		role = in.readInt();
		groupId = in.readString();
		groupName = in.readString();
		mobile = in.readString();
		email = in.readString();
		desc = in.readString();
		photo = in.readString();
		typle = in.readString();
		// The field initializer runs before this body, so vcode is an empty list here and
		// readStringList fills it.
		in.readStringList(vcode);
	}

	public static final Parcelable.Creator<Jingxiaoshangbean> CREATOR = new Parcelable.Creator<Jingxiaoshangbean>() {

		@Override
		public Jingxiaoshangbean createFromParcel(Parcel in) {
			return new Jingxiaoshangbean(in);
		}

		@Override
		public Jingxiaoshangbean[] newArray(int size) {
			// Gives an array of nulls of the requested size, as Parcelable.Creator expects.
			return new Jingxiaoshangbean[size];
		}
	};
}
