/*
 * Stand-in for the Play Core app-update library's manager factory (its shrunk name happens to
 * be KeyboardKey; it is not the app's keyboard-key enum): builds the update manager on the
 * service client.
 */
package app.pending;

import support.InstanceProvider;

public final class KeyboardKey implements InstanceProvider {
    private final InstanceProvider client;

    public KeyboardKey(InstanceProvider client, InstanceProvider registry, ModuleProvider module, int kind) {
        this.client = client;
    }

    @Override
    public Object get() {
        return new UpdateManager((ServiceClient) client.get());
    }
}
