/*
 * Stand-in for the Play Core app-update library's service configuration: the package whose
 * update the service is asked about.
 */
package app.pending;

public final class ServiceConfig {
    public final String packageName;

    public ServiceConfig(String packageName) {
        this.packageName = packageName;
    }
}
