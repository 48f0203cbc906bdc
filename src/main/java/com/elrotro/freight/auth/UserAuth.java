/*
 * Caches the signed-in user's id, username, real name and avatar in memory. The values are read
 * from the "user_auth" preferences file when the single instance is built, and every save writes
 * all four back. Login state depends only on whether the user id is non-null. Logout saves all
 * four as null, which deletes their keys.
 */
package com.elrotro.freight.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class UserAuth {
	private static UserAuth mUserAuth = null;

	private Context mContext = null;

	private String mUserId = null;
	private String mUsername = null;
	private String mRealName = null;
	private String mAvatar = null;

	/**
	 * Keeps the application context of the first caller, so the singleton holds no screen for the
	 * life of the process.
	 */
	private UserAuth(Context context) {
		mContext = context.getApplicationContext();
		loadProfile();
	}

	private void loadProfile() {
		// Fields are read only here, from the constructor, so memory reflects the file as it stood
		// when the instance was first built.
		SharedPreferences sharedPref = mContext.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
		mUserId = sharedPref.getString("user_id", null);
		mUsername = sharedPref.getString("username", null);
		mRealName = sharedPref.getString("real_name", null);
		mAvatar = sharedPref.getString("avatar", null);
	}

	private void saveProfile() {
		SharedPreferences sharedPref = mContext.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		putValue(editor, "user_id", mUserId);
		putValue(editor, "username", mUsername);
		putValue(editor, "real_name", mRealName);
		putValue(editor, "avatar", mAvatar);
		// commit writes synchronously and blocks the calling thread until the file is written.
		editor.commit();
	}

	/**
	 * A null value removes the key instead of storing null, so the next load gets back its null
	 * default for that field.
	 */
	private void putValue(SharedPreferences.Editor editor, String key, String value) {
		if(value != null) {
			editor.putString(key, value);
		} else {
			editor.remove(key);
		}
	}

	/**
	 * Only the first caller's context is kept; later calls ignore their argument.
	 */
	public static UserAuth getInstance(Context context) {
		if(mUserAuth == null) {
			synchronized (UserAuth.class) {
				if(mUserAuth == null) {
					mUserAuth = new UserAuth(context);
				}
			}
		}
		return mUserAuth;
	}

	public boolean isLogined() {
		return mUserId != null;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getRealName() {
		return mRealName;
	}

	public String getAvatar() {
		return mAvatar;
	}

	/**
	 * All four fields are replaced together, and a null argument erases that field from the file
	 * as well as from memory.
	 */
	public void save(String userId, String username, String realname, String avatar) {
		mUserId = userId;
		mUsername = username;
		mRealName = realname;
		mAvatar = avatar;
		saveProfile();
	}

	public void logout() {
		save(null, null, null, null);
	}
}
