/*
 * Stand-in for AndroidX core's FontRequest: which font provider to ask, for what, with the
 * certificates it must be signed with.
 */
package provider;

import java.util.List;

public final class FontProviderRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;

    public FontProviderRequest(String providerAuthority, String providerPackage, String query,
            List<List<byte[]>> certificates) {
        // FontRequest rejects null arguments; this constructor stores them unchecked.
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
