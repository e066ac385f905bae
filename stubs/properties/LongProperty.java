/*
 * Stand-in for App Center's long event property.
 */
package properties;

public class LongProperty extends Property {
    public long value;

    @Override
    public String getType() {
        return "long";
    }
}
