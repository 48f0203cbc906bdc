/*
 * Callback signalled once a remote refresh has finished.
 */
package com.elrotro.freight.network;

public interface ReadRemoteListener {
	public void onRefreshComplete();
}
