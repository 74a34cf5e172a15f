// Part of the GDPR consent dialog replacement: the dialog setup, which keeps what it is given
// (networks, D policy URL, A and C flags, B option).
package i3;

public class m_2 {
    final e_2[] networks;
    String policyUrl;
    boolean optionA;
    k_2 optionB;
    boolean optionC;

    public m_2(e_2... networks) {
        this.networks = networks;
    }

    public m_2 D(String policyUrl) {
        this.policyUrl = policyUrl;
        return this;
    }

    public m_2 A(boolean value) {
        this.optionA = value;
        return this;
    }

    public m_2 B(k_2 value) {
        this.optionB = value;
        return this;
    }

    public m_2 C(boolean value) {
        this.optionC = value;
        return this;
    }
}
