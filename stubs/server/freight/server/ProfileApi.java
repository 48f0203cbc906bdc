/* The stand-in server's calls for the personal centre (issue 8). */
package freight.server;

class ProfileApi {
	static void register(FreightServer server) {
	}
}
