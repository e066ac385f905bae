/*
 * Stand-in for gRPC's Channel (no channel is opened here).
 */
package rpc;

public interface Channel {
    ClientCall newCall(MethodDescriptor method, Object callOptions);
}
