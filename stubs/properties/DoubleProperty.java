/*
 * Stand-in for App Center's double event property.
 */
package properties;

public class DoubleProperty extends Property {
    public double value;

    @Override
    public String getType() {
        return "double";
    }
}
