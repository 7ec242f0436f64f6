// Replacement for the app's backend, written from the app's calls: the endpoints of wallet, signing, subsidy and the rest of the doctor's own settings.
package backend;

final class WalletApi {

	private WalletApi() {
	}

	static void routes(BackendServer s) {
	}
}
