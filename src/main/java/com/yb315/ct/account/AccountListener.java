/*
 * No-op callbacks that AccountManager calls around account removal and default-account changes.
 */
package com.yb315.ct.account;

public class AccountListener {
	public void onAccountRemoving() {
		return;
	};

	public void onDefaultAccountChanged(Account defAc) {
		return;
	};

	public void onAccountRemoved(Account oldAc) {
		return;
	};
}
