// Stand-in for Firebase Remote Config's config-update listener (obfuscated name kept as the code
// calls it): a(update) on an update, b(error) on a failure.
package d3;

public interface c {
    void a(b_2 configUpdate);

    void b(j_2 error);
}
