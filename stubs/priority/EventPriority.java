/*
 * Stand-in for the data-transport library's Priority.
 */
package priority;

public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
