/* The stand-in server's calls for the wallet (issue 9). */
package freight.server;

class WalletApi {
	static void register(FreightServer server) {
	}
}
