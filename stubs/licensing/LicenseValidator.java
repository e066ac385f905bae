/*
 * Stand-in for the Play licensing library's LicenseValidator: turns the licensing service's
 * answer into the policy's answer and tells the callback. With no key there is no signed answer
 * to verify, so nothing here grants a licence.
 */
package licensing;

import limits.DeviceLimiter;

public class LicenseValidator {
    public final Policy policy;
    public final LicenseCheckerCallback callback;
    public final String packageName;

    public LicenseValidator(Policy policy, DeviceLimiter deviceLimiter, LicenseCheckerCallback callback,
            int nonce, String packageName, String versionCode) {
        this.policy = policy;
        this.callback = callback;
        this.packageName = packageName;
    }

    /** responseCode is the licensing service's answer: 0x1 NOT_LICENSED, anything else a retry. */
    public void verify(int responseCode) {
        // Even the service's LICENSED code 0x0 becomes RETRY here. The library verifies the signed
        // answer and can give Policy.LICENSED.
        int response = responseCode == 0x1 ? Policy.NOT_LICENSED : Policy.RETRY;
        policy.processServerResponse(response);
        if (policy.allowAccess()) {
            callback.allow(response);
        } else {
            callback.dontAllow(response);
        }
    }
}
