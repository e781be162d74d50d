// Stand-in for Kotlin's Function0 (kotlin-stdlib), whose invoke is a().
package f3;

public interface a_2 {
    Object a();
}
