// Stand-in for the futures library's resolver (not served here): h takes the completer and returns a
// label for the future.
package h0;

public interface i_2 {
    Object h(h_2 completer);
}
