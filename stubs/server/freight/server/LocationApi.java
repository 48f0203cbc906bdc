/* The stand-in server's calls for location (issue 11). */
package freight.server;

class LocationApi {
	static void register(FreightServer server) {
	}
}
