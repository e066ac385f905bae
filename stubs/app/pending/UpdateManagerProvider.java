/*
 * Stand-in for the Play Core app-update library's manager factory: builds the update manager on
 * the service client.
 */
package app.pending;

import support.InstanceProvider;

public final class UpdateManagerProvider implements InstanceProvider {
    private final InstanceProvider client;

    public UpdateManagerProvider(InstanceProvider client, InstanceProvider registry, ModuleProvider module, int kind) {
        this.client = client;
    }

    @Override
    public Object get() {
        return new UpdateManager((ServiceClient) client.get());
    }
}
