/*
 * Stand-in for the dependency-injection library's Provider: hands out an instance.
 */
package support;

public interface InstanceProvider {
    Object get();
}
