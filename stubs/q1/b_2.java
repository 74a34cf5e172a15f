// Stand-in for Play Core's state listener (obfuscated name kept as the code calls it).
package q1;

public interface b_2<T> {
    void a(T state);
}
