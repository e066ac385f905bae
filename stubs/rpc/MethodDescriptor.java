/*
 * Stand-in for gRPC's MethodDescriptor: the full name of a remote method.
 */
package rpc;

public final class MethodDescriptor {
    public final String fullMethodName;

    public MethodDescriptor(String fullMethodName) {
        this.fullMethodName = fullMethodName;
    }
}
