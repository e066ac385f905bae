/*
 * Stand-in for Firestore's kinds of user data: a whole-document set or a merge.
 */
package client;

public enum UserDataSource {
    Set,
    MergeSet
}
