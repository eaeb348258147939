/*
 * Pairs a user with a document id and a displayed flag that starts false on every new instance.
 */
package mc.bluewave.cmap.models;

/**
 * Whether a user has already seen the "get started" document docId.
 */
public class GetStartedDocument {

	public String user;
	public String docId;
	public boolean displayed = false;

	public GetStartedDocument(String user, String docId) {
		this.user = user;
		this.docId = docId;
	}
}
