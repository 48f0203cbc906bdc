/* The stand-in server's calls for certification (issue 10). */
package freight.server;

class AuthApi {
	static void register(FreightServer server) {
	}
}
