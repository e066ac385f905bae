/*
 * Stand-in for the Play licensing library's device limiter, which the validator is given.
 */
package limits;

public class DeviceLimiter {
}
