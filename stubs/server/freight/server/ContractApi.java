/* The stand-in server's calls for contracts and orders (issues 6 and 7). */
package freight.server;

class ContractApi {
	static void register(FreightServer server) {
	}
}
