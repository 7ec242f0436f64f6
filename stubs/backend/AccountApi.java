// Replacement for the app's backend, written from the app's calls: the endpoints of account, registration and passwords, the doctor's profile.
package backend;

final class AccountApi {

	private AccountApi() {
	}

	static void routes(BackendServer s) {
	}
}
