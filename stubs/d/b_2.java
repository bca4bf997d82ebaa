// Stand-in for RootTools' user/group entry: an id and the name it belongs to.
package d;

public class b_2 {

    private final String id;
    private final String name;

    public b_2(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The numeric id, as text. */
    public String a() {
        return id;
    }

    /** The user or group name. */
    public String b() {
        return name;
    }
}
