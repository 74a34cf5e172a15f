// Part of the GDPR consent dialog replacement: the data for a new question, a() the user's
// location (0: unknown, as no location service can be had here).
package j3;

public class a_2 {
    private final int location;

    public a_2(int location) {
        this.location = location;
    }

    public int a() {
        return location;
    }
}
