/*
 * Stand-in for the Play licensing library's LicenseCheckerCallback (MainActivity.LicenseCallback
 * implements it).
 */
package licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
