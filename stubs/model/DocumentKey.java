/*
 * Stand-in for Firestore's DocumentKey: the document's path (b), "collection/id".
 */
package model;

public final class DocumentKey {
    public final String b;

    public DocumentKey(String path) {
        this.b = path;
    }
}
