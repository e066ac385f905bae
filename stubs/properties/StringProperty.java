/*
 * Stand-in for App Center's string event property.
 */
package properties;

public class StringProperty extends Property {
    public String value;

    @Override
    public String getType() {
        return "string";
    }
}
