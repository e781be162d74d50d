// Stand-in for the camera library (not served here): a mutable options bundle; p makes an empty one.
package O;

public final class n0_2 extends q0_2 implements m0 {
    public static n0_2 p() {
        return new n0_2();
    }

    @Override
    public <T> void v(g_2<T> option, T value) {
        s(option, U_2.OPTIONAL, value);
    }

    @Override
    public <T> void s(g_2<T> option, U_2 priority, T value) {
        values.put(option, value);
        priorities.put(option, priority);
    }
}
