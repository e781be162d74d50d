// Stand-in for the camera library (not served here): a config option, known by its id.
package O;

public final class g_2<T> {
    public final String id;

    public g_2(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
