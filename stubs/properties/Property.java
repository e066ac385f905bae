/*
 * Stand-in for App Center's typed event property: its key and type name.
 */
package properties;

public abstract class Property {
    public String key;

    public abstract String getType();
}
