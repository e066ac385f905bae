/*
 * Stand-in for App Center's dateTime event property.
 */
package properties;

public class DateTimeProperty extends Property {
    public java.util.Date value;

    @Override
    public String getType() {
        return "dateTime";
    }
}
