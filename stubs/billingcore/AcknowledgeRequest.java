/*
 * Stand-in for the Play Billing library's AcknowledgePurchaseParams: the purchase token.
 */
package billingcore;

public final class AcknowledgeRequest {
    public String token;
}
