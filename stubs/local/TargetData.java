/*
 * Stand-in for Firestore's TargetData: a target's id and last sequence number.
 */
package local;

public final class TargetData {
    public final int targetId;
    public final long sequenceNumber;

    public TargetData(int targetId, long sequenceNumber) {
        this.targetId = targetId;
        this.sequenceNumber = sequenceNumber;
    }
}
