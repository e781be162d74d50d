// Stand-in for Kotlin's Unit (kotlin-stdlib): a is kotlin.Unit itself.
package R2;

public final class m_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private m_2() {
    }
}
