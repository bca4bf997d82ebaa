// Stand-in for MaterialIntroView's FocusGravity: where the spotlight sits on the target view.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    /**
     * Only CENTER; the library also has LEFT and RIGHT.
     */
    CENTER
}
