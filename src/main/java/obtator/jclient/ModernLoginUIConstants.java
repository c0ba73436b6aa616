/*
 * Lists size steps as multiples of the medium size; XL is four times M, so a base of 16 gives 64.
 */
package obtator.jclient;

public class ModernLoginUIConstants {

    /**
     * Scale factors relative to M: L is double, S half.
     */
    public enum Size {
        S(0.5),
        M(1.0),
        L(2.0),
        XL(4.0);

        double m_size;

        public double size() {
            return m_size;
        }

        Size(double m_size) {
            this.m_size = m_size;
        }
    }
}
