// Part of the GDPR consent dialog replacement: the ad networks a setup names.
package i3;

public enum e_2 {
    a, w, h, c
}
