// Stand-in for Firebase Remote Config's exception (obfuscated name kept as the code calls it).
package d3;

public class j_2 extends Exception {
}
