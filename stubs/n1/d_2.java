// Stand-in for Play in-app update's update options (obfuscated name kept as the code calls it):
// d_2.d(updateType).a().
package n1;

public class d_2 {
    public static Builder d(int updateType) {
        // Drops updateType, which Play's options keep.
        return new Builder();
    }

    public static class Builder {
        public d_2 a() {
            return new d_2();
        }
    }
}
