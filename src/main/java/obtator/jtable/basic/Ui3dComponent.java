/*
 * Marks components that report whether they use 3D styling.
 */
package obtator.jtable.basic;

/**
 * A component that can be drawn in the 3D (gradient) style.
 */
public interface Ui3dComponent {
    boolean is3dStyled();
}
