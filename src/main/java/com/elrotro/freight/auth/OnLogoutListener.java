/*
 * Single-method callback interface through which code can be told that a logout happened.
 */
package com.elrotro.freight.auth;

public interface OnLogoutListener {
	void onLogout();
}
