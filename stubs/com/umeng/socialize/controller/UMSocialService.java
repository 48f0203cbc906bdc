/*
 * Stand-in for the share SDK's UMSocialService: the share controller, holding the text a share
 * posts and the listeners told of each share's result. There is no share service here, so nothing
 * is ever posted and no listener is called.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private String shareContent;
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void registerListener(SnsPostListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
