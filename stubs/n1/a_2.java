// Stand-in for Play in-app update's update info (obfuscated name kept as the code calls it):
// d() availability 1 (no update), a() the install status, b(type) no update type allowed.
package n1;

public class a_2 {
    private final int installStatus;

    a_2(int installStatus) {
        this.installStatus = installStatus;
    }

    public int d() {
        // Always 1 here, unlike Play's reported availability.
        return 1;
    }

    public int a() {
        return installStatus;
    }

    public boolean b(int updateType) {
        return false;
    }
}
