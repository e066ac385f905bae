/*
 * Stand-in for App Center Analytics, which the application starts through the service registry.
 */
package com.microsoft.appcenter.analytics;

/**
 * No methods, unlike App Center's Analytics, which has trackEvent.
 */
public final class Analytics {
    private Analytics() {
    }
}
