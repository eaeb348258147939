/*
 * Pairs a document id with an unread count in public mutable fields, with no validation of either.
 */
package mc.bluewave.cmap.models;

/**
 * The unread count of one catalog document (its URLSuffix).
 */
public class DocumentNotification {

	public String documentId;
	public int count;

	public DocumentNotification(String documentId, int count) {
		this.documentId = documentId;
		this.count = count;
	}
}
