// Part of the GDPR consent dialog replacement: a setup option.
package i3;

public enum k_2 {
    g
}
