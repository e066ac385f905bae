/*
 * Stand-in for the OAuth library's token request, of which the billing manager only reads
 * whether its builder is enabled (it is not).
 */
package oauth;

public final class TokenRequest {
    private TokenRequest() {
    }

    public static final class Builder {
        public static boolean enabled;

        public Builder() {
        }
    }
}
