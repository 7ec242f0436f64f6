// Replacement for the app's backend, written from the app's calls: the endpoints of blood pressure and case notes.
package backend;

final class CaseApi {

	private CaseApi() {
	}

	static void routes(BackendServer s) {
	}
}
