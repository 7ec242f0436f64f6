// Replacement for the app's backend, written from the app's calls: the endpoints of knowledge base, forum, announcements and pictures.
package backend;

final class KnowledgeApi {

	private KnowledgeApi() {
	}

	static void routes(BackendServer s) {
	}
}
