// Stand-in for Firebase Remote Config's config update (obfuscated name kept as the code calls it).
package d3;

public class b_2 {
}
