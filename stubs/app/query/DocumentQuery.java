/*
 * Stand-in for Firestore's query of one document, by path.
 */
package app.query;

public final class DocumentQuery {
    public final String path;

    private DocumentQuery(String path) {
        this.path = path;
    }

    public static DocumentQuery of(String path) {
        return new DocumentQuery(path);
    }
}
