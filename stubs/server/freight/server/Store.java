/* The stand-in server's state: accounts, sessions, SMS codes and devices. Calls run one at a time under it. */
package freight.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Store {
	public static final int SHIPPER = 1;
	public static final int DRIVER = 2;
	public static final int AUTH_NONE = 0;
	public static final int AUTH_PENDING = 1;
	public static final int AUTH_APPROVED = 2;
	public static final int AUTH_REFUSED = 3;
	/** Message kinds, as the app asks for them. */
	public static final String ORDER_MSG = "PC_ORDER_MSG";
	public static final String SYSTEM_MSG = "PC_SYSTEM_MSG";
	public static final String AUTH_MSG = "PC_AUTH_MSG";
	/** How long a login lasts. */
	static final long SESSION_MILLIS = 7L * 24 * 3600 * 1000;

	public static class Account {
		public final long id;
		public final String mobile;
		public final int role;
		String passwordHash;
		String inviter;
		String pushId;
		String token;
		String refreshToken;
		long expires;
		String avatar = "";
		String realName = "";
		/** The driver's certification: AUTH_NONE until submitted, then pending, approved or refused. */
		public int authState = AUTH_NONE;
		/** The wallet balance in yuan. */
		public double balance;
		/** Completed deals: orders whose receipt the shipper confirmed. */
		public int deals;
		/** The frequent cities, in the picker's data form (province_id, province_name, city_id, city_name). */
		public JSONArray cities = new JSONArray();

		Account(long id, String mobile, int role, String passwordHash) {
			this.id = id;
			this.mobile = mobile;
			this.role = role;
			this.passwordHash = passwordHash;
		}
	}

	/** A message to a driver, written as things happen to his orders and certification. */
	public static class Message {
		public final long id;
		public final long accountId;
		public final String type;
		public final long createTime = System.currentTimeMillis();
		public final String content;
		public final String contractId;
		public final String orderId;
		public boolean read;

		Message(long id, long accountId, String type, String content, String contractId, String orderId) {
			this.id = id;
			this.accountId = accountId;
			this.type = type;
			this.content = content;
			this.contractId = contractId;
			this.orderId = orderId;
		}
	}

	final Map<String, Account> byMobile = new HashMap<String, Account>();
	final Map<Long, Account> byId = new HashMap<Long, Account>();
	/** The last SMS code sent to each mobile: the gateway sends nothing, a run or a test reads it here. */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Device posts (activation, the guide's device info), as received. */
	final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	/** Uploaded files by id, served back under files/. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final List<Message> messages = new ArrayList<Message>();
	private long nextId = 1000;
	private long tokens;

	Account addAccount(String mobile, int role, String passwordHash) {
		Account account = new Account(nextId++, mobile, role, passwordHash);
		byMobile.put(mobile, account);
		byId.put(account.id, account);
		return account;
	}

	public Message addMessage(Account account, String type, String content, String contractId, String orderId) {
		Message message = new Message(nextId++, account.id, type, content, contractId, orderId);
		messages.add(message);
		return message;
	}

	String addFile(byte[] content) {
		String id = "f" + (nextId++) + ".jpg";
		files.put(id, content);
		return id;
	}

	/** A new session for the account; the old token stops working. */
	void newSession(Account account) {
		account.token = Long.toHexString(System.nanoTime()) + "t" + (++tokens);
		account.refreshToken = "r" + account.token;
		account.expires = System.currentTimeMillis() + SESSION_MILLIS;
	}

	/** A shipper, as the shipper's side registers one. */
	public synchronized Account addShipper(String mobile, String name) {
		Account shipper = addAccount(mobile, SHIPPER, null);
		shipper.realName = name;
		return shipper;
	}

	/** A driver registered with the given password hash, as the registration call makes one. */
	public synchronized Account addDriver(String mobile, String passwordHash) {
		return addAccount(mobile, DRIVER, passwordHash);
	}

	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Ends a driver's session on the server's side, as a login elsewhere or a timeout does. */
	public synchronized void endSession(String mobile) {
		byMobile.get(mobile).token = null;
	}
}
