/*
 * Holds one shared in-memory index of accounts, a uuid map plus an ordered list. It is built from
 * the stored comma-separated "account_uuids" value and kept in step with each Account's own save
 * and remove. Listeners are told about removals and default-account changes, and the default is
 * stored separately under "default_account_uuid".
 */
package com.yb315.ct.account;

import com.yb315.ct.storage.PreferenceStore;
import com.yb315.ct.storage.SharedStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountManager {
	private static String TAG = "AccountManager";

	private static AccountManager instance;

	private Map<String, Account> accountsByUuid = null;
	private List<Account> accountList = null;

	/**
	 * Copy-on-write, so listeners can be added or removed while callbacks are being delivered.
	 */
	private Set<AccountListener> listeners = new CopyOnWriteArraySet<AccountListener>();
	private SharedStore storageHolder;
	private PreferenceStore prefs;

	public AccountManager() {
		storageHolder = SharedStore.getInstance();
		prefs = storageHolder.getPrefs();
		load();
	}

	public Set<AccountListener> getListeners() {
		return listeners;
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null)
			instance = new AccountManager();

		return instance;
	}

	public PreferenceStore getPrefs() {
		return prefs;
	}

	/**
	 * Replaces both collections with fresh Account objects read from the store; Account references
	 * handed out earlier are not updated.
	 */
	public void load() {
		synchronized (this) {
			accountsByUuid = new HashMap<String, Account>();
			accountList = new LinkedList<Account>();
			String uuids = getPrefs().getString(
					"account_uuids", null);
			if (uuids != null && uuids.length() != 0) {
				String[] uuidArray = uuids.split(",");
				for (String uuid : uuidArray) {
					Account account = new Account(prefs, uuid);

					accountsByUuid.put(uuid, account);
					accountList.add(account);
				}
			}
		}
	}

	/**
	 * Duplicate uuids are ignored. The account is listed before save so the numbering in save sees
	 * it.
	 */
	public synchronized void addAccount(Account account) {
		if (!accountsByUuid.containsKey(account.getUuid())) {
			accountsByUuid.put(account.getUuid(), account);
			accountList.add(account);
			account.save();
		}
	}

	public synchronized List<Account> getAccounts() {
		if (accountsByUuid == null) {
			this.load();
		}
		return Collections.unmodifiableList(accountList);
	}

	public synchronized Account getAccount(String uuid) {
		if (accountsByUuid == null) {
			this.load();
		}
		return accountsByUuid.get(uuid);
	}

	/**
	 * Order matters: listeners are warned first, then memory and storage are cleared, and only
	 * then do listeners get the removed account.
	 */
	public void removeAccount(Account account) {
		synchronized (this) {
			for (AccountListener l : getListeners()) {
				l.onAccountRemoving();
			}
			if (accountsByUuid != null) {
				accountsByUuid.remove(account.getUuid());
			}
			if (accountList != null) {
				accountList.remove(account);
			}
			account.remove();
			for (AccountListener l : getListeners()) {
				l.onAccountRemoved(account);
			}
		}

	}

	/**
	 * Returns null when no default is stored or its uuid is not among the loaded accounts.
	 */
	public Account getDefaultAccount() {
		return getAccount(getPrefs().getString("default_account_uuid",
				null));
	}

	public void setDefaultAccount(Account account) {
		getPrefs().edit().putString("default_account_uuid", account.getUuid())
				.apply();
		for (AccountListener l : getListeners()) {
			l.onDefaultAccountChanged(account);
		}
	}

	/**
	 * If the uuid is unknown, listeners receive null.
	 */
	public void setDefaultAccountUuid(String uuid) {
		getPrefs().edit().putString("default_account_uuid", uuid).apply();
		Account account = getAccount(uuid);
		for (AccountListener l : getListeners()) {
			l.onDefaultAccountChanged(account);
		}
	}

	public synchronized boolean hasAccount(String uuid) {
		boolean hasAccount = false;
		List<Account> accounts = this.getAccounts();
		for (Account account : accounts) {
			if (account.getUuid().equals(uuid)) {
				hasAccount = true;
				break;
			}
		}
		return hasAccount;
	}

}
