/*
 * Keeps one user account's profile and session fields and stores them in a shared PreferenceStore,
 * each under a key made of the account's uuid, a dot and a field name. The protected constructor
 * reads an existing account back through loadFields. The public constructor starts an unsaved
 * account numbered -1. The first save appends the uuid to the comma-separated "account_uuids" list
 * and picks a number, and every save writes all fields; remove takes the uuid out of that list and
 * deletes the account's keys.
 */
package com.yb315.ct.account;

import com.yb315.ct.storage.PreferenceStore;
import com.yb315.ct.storage.PrefsEditor;
import com.yb315.ct.storage.SharedStore;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.encoding.Base64Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Account {
	private String saasId;
	private String saasName;
	private int isHeadQuarters;
	private int restaurantId;
	private String restaurantName;
	private String memberName;
	private String memberRealname;
	private String memberAvatar;
	private String authKey;
	private String token;
	private String memberAllBonus;
	private String memberWalletMoney;
	private String authRule;
	private String clbTel;
	private int roleCate;
	private int isOpenWxpay;
	private String userId;
	private int isBindAccount;
	private String saasSsis = "";

	/**
	 * Slot number: -1 for an account made by the public constructor until its first save, which
	 * replaces it with a value picked from the other accounts' numbers.
	 */
	private int number;
	private PreferenceStore store;

	private String uuid;
	/**
	 * The uuid followed by a dot, prepended to every per-account key so several accounts can share
	 * one store and remove can clear them all by prefix.
	 */
	private String keyPrefix;

	/**
	 * Rebuilds an account already in the store; AccountManager.load calls it for each uuid in the
	 * saved list.
	 */
	protected Account(PreferenceStore store, String uuid) {
		this.store = store;
		this.uuid = uuid;
		this.keyPrefix = keyPrefix();
		loadFields();
	}

	/**
	 * Creates an account that is not yet in the store: fields other than saasSsis stay unset until
	 * the setters run, and number -1 lets save assign a slot.
	 */
	public Account(String uuid) {
		this.store = SharedStore.getInstance().getPrefs();
		this.uuid = uuid;
		this.keyPrefix = keyPrefix();
		this.number = -1;
	}

	private String keyPrefix() {
		return uuid + ".";
	}

	/**
	 * Missing keys fall back to defaults: -1 for the head-quarters flag and the restaurant id, 0
	 * for the other ints including number, and empty strings elsewhere. saasSsis is kept
	 * Base64-encoded in the store and decoded here, matching the encode in save.
	 */
	private synchronized void loadFields() {
		this.saasId = store.getString(keyPrefix + "account_saas_id", "");
		this.saasName = store.getString(keyPrefix + "account_saas_name", "");
		this.isHeadQuarters = store.getInt(keyPrefix
				+ "account_is_head_quarters", -1);
		this.restaurantId = store.getInt(keyPrefix + "account_restaurant_id", -1);
		this.restaurantName = store.getString(keyPrefix + "account_restaurant_name", "");
		this.memberName = store.getString(keyPrefix + "account_member_name", "");
		this.memberRealname = store.getString(keyPrefix
				+ "account_member_realname", "");
		this.memberAvatar = store.getString(keyPrefix
				+ "account_member_avatar", "");
		this.saasSsis = Base64Helper.decode(store.getString(keyPrefix
				+ "accout_saas_ssis", ""));
		this.token = store.getString(keyPrefix + "account_token", "");
		this.authKey = store.getString(keyPrefix + "account_auth_key", "");
		this.memberAllBonus = store.getString(keyPrefix
				+ "account_member_all_bonus", "");
		this.memberWalletMoney = store.getString(keyPrefix
				+ "account_member_wallet_money", "");
		this.authRule = store.getString(keyPrefix + "account_auth_rule", "");
		this.clbTel = store.getString(keyPrefix + "account_clb_tel", "");
		this.roleCate = store.getInt(keyPrefix + "account_role_cate", 0);
		this.isOpenWxpay = store.getInt(keyPrefix + "account_is_open_wxpay", 0);
		this.userId = store.getString(keyPrefix + "account_user_id", "");
		this.isBindAccount = store.getInt(keyPrefix + "account_is_bind_account", 0);
		this.number = store.getInt(keyPrefix + "account_number", 0);
	}

	public void save() {
		synchronized (this) {
			PrefsEditor editor = store.edit();

			// The uuid list is one comma-joined string; an empty stored value splits into a single
			// empty element, so a first account is still treated as new and gets numbered.
			if (!Arrays
					.asList(store.getString("account_uuids", "").split(","))
					.contains(uuid)) {

				// getAccounts may already contain this account, because addAccount lists it before
				// saving; its own -1 lands first after sorting and leaves the scan below
				// unchanged.
				List<Account> accounts = AccountManager.getInstance()
						.getAccounts();

				// pick the lowest account number not yet taken
				int[] numbers = new int[accounts.size()];
				for (int i = 0; i < accounts.size(); i++) {
					numbers[i] = accounts.get(i).getNumber();
				}
				Arrays.sort(numbers);

				// Walks the sorted numbers while they stay contiguous with the current value and
				// stops at the first gap. Example with number -1 and numbers [0, 1, 3]: 0 and 1
				// are taken, 3 > 2 breaks, and the increment below gives 2. With [1, 2], 1 > 0
				// breaks at once and the result is 0. Duplicates only repeat the same assignment.
				for (int num : numbers) {
					if (num > number + 1)
						break;
					number = num;
				}
				number++;

				// Appends the uuid, adding a comma only when the list already has entries.
				String uuids = store.getString("account_uuids", "");
				editor.putString(
						"account_uuids",
						uuids + (uuids.length() != 0 ? "," : "") + uuid);
			}

			// Every field is rewritten on each save, not only the ones that changed.
			editor.putString(keyPrefix + "account_saas_id", this.saasId);
			editor.putString(keyPrefix + "account_saas_name",	this.saasName);
			editor.putInt(keyPrefix + "account_is_head_quarters",	this.isHeadQuarters);
			editor.putInt(keyPrefix + "account_restaurant_id",	this.restaurantId);
			editor.putString(keyPrefix + "account_restaurant_name",this.restaurantName);
			editor.putString(keyPrefix + "account_member_name",	this.memberName);
			editor.putString(keyPrefix + "account_member_realname",	this.memberRealname);
			editor.putString(keyPrefix + "account_member_avatar",this.memberAvatar);
			editor.putString(keyPrefix + "accout_saas_ssis",Base64Helper.encode(this.saasSsis));
			editor.putString(keyPrefix + "account_token",this.token);
			editor.putString(keyPrefix + "account_auth_key",	this.authKey);
			editor.putString(keyPrefix + "account_member_all_bonus",this.memberAllBonus);
			editor.putString(keyPrefix + "account_member_wallet_money",this.memberWalletMoney);
			editor.putString(keyPrefix + "account_auth_rule",this.authRule);
			editor.putString(keyPrefix + "account_clb_tel",this.clbTel);
			editor.putInt(keyPrefix + "account_role_cate",this.roleCate);
			editor.putInt(keyPrefix + "account_is_open_wxpay",this.isOpenWxpay);
			editor.putString(keyPrefix + "account_user_id",this.userId);
			editor.putInt(keyPrefix + "account_is_bind_account",this.isBindAccount);
			editor.putInt(keyPrefix + "account_number",this.number);
			
			editor.apply();
		}
	}

	/**
	 * Called by AccountManager.removeAccount after it has dropped the account from its in-memory
	 * map and list.
	 */
	protected void remove() {
		synchronized (this) {
			PrefsEditor editor = store.edit();

			String[] uuids = store.getString("account_uuids", "").split(",");
			List<String> newList = new ArrayList<String>(uuids.length);
			for (String u : uuids) {
				if (!u.equals(uuid)) {
					newList.add(u);
				}
			}

			// The list is rewritten only when the uuid was actually present. The per-account keys
			// below are deleted either way.
			if (newList.size() < uuids.length) {
				editor.putString(
						"account_uuids",
						StringUtils.join(newList.toArray(), ','));
			}
			editor.removeWithPrefix(keyPrefix);
			editor.apply();
		}

	}

	public String getUuid() {
		return uuid;
	}

	public String getSaasId() {
		return saasId;
	}

	public void setSaasId(String saasId) {
		this.saasId = saasId;
	}

	public String getSaasName() {
		return saasName;
	}

	public void setSaasName(String saasName) {
		this.saasName = saasName;
	}

	public int getIsHeadQuarters() {
		return isHeadQuarters;
	}

	public void setIsHeadQuarters(int isHeadQuarters) {
		this.isHeadQuarters = isHeadQuarters;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberRealname() {
		return memberRealname;
	}

	public void setMemberRealname(String memberRealname) {
		this.memberRealname = memberRealname;
	}

	public String getMemberAvatar() {
		return memberAvatar;
	}

	public void setMemberAvatar(String memberAvatar) {
		this.memberAvatar = memberAvatar;
	}

	public String getSaasSsis() {
		return saasSsis;
	}

	public void setSaasSsis(String saasSsis) {
		this.saasSsis = saasSsis;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMemberAllBonus() {
		return memberAllBonus;
	}

	public void setMemberAllBonus(String memberAllBonus) {
		this.memberAllBonus = memberAllBonus;
	}

	public String getMemberWalletMoney() {
		return memberWalletMoney;
	}

	public void setMemberWalletMoney(String memberWalletMoney) {
		this.memberWalletMoney = memberWalletMoney;
	}

	public String getAuthRule() {
		return authRule;
	}

	public void setAuthRule(String authRule) {
		this.authRule = authRule;
	}

	public String getClbTel() {
		return clbTel;
	}

	public void setClbTel(String clbTel) {
		this.clbTel = clbTel;
	}

	public int getRoleCate() {
		return roleCate;
	}

	public void setRoleCate(int roleCate) {
		this.roleCate = roleCate;
	}

	public int getIsOpenWxpay() {
		return isOpenWxpay;
	}

	public void setIsOpenWxpay(int isOpenWxpay) {
		this.isOpenWxpay = isOpenWxpay;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIsBindAccount(int isBindAccount) {
		this.isBindAccount = isBindAccount;
	}

	/**
	 * Holds a real slot only after save; see the number field.
	 */
	public int getNumber() {
		return number;
	}

}
