/*
 * Stand-in for App Center's boolean event property.
 */
package properties;

public class BooleanProperty extends Property {
    public boolean value;

    @Override
    public String getType() {
        return "boolean";
    }
}
