// Stand-in for the camera library (not served here): the surface processor that draws through the GL renderer a; b runs work on the renderer's GL
// executor.
package Y;

public final class c_2 {
    public final Z.e_2 a;

    public c_2(Z.e_2 renderer) {
        this.a = renderer;
    }

    public void b(Runnable work, Runnable onFailure) {
        a.b(work, onFailure);
    }
}
