/*
 * Stand-in for Play Core's int mapping function.
 */
package patching;

public interface IntMapper {
    int map(int value);
}
