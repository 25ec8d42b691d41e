/*
 * Navigation handler for sharing a status text and URL, which shows a login fragment or a share
 * fragment depending on its authenticated flag. The url, status and flag all travel through a
 * Parcel so the handler survives being passed to TwitterActivity.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.os.Parcel;

import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class TwitterHandler extends NavigationHandler {

	public String url = null;
	public String status = null;

	private boolean authenticated = false;

	protected BaseHandlerFragment fragment = null;

	@Override
	public BaseHandlerFragment getFragment() {

		// The fragment is cached, so the choice uses the flag as it was on the first call;
		// resetFragment must be called after setAuthenticated for a change to take effect.
		if (fragment == null)
			fragment = (authenticated ? new TwitterShareFragment(this) : new TwitterLoginFragment(this));

		return fragment;
	}

	@Override
	public Class<?> getTargetActivityClass() {
		return TwitterActivity.class;
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		url = in.readString();
		status = in.readString();
		// A byte of 1 means true; any other value reads as false.
		authenticated = (in.readByte() == 1);
	}

	@Override
	public void resetFragment() {
		fragment = null;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order (url, status, flag byte) must match the read order in readFromParcel.
		super.writeToParcel(out, flags);
		out.writeString(url);
		out.writeString(status);
		out.writeByte((byte) (authenticated ? 1 : 0));
	}

	@Override
	public boolean loadData() {
		// There is nothing to load, so loading always reports success.
		return true;
	}
}
