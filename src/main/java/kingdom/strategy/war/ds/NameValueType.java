package kingdom.strategy.war.ds;

// The name of a parameter that an enums.WkService sends; ServiceUtil pairs it with its value.
public class NameValueType {
    private String name;

    public NameValueType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
