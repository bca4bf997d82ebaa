// Stand-in for MaterialIntroView's Focus: how large the spotlight around the target is.
package co.mobiwise.materialintro.shape;

public enum Focus {
    /**
     * Only MINIMUM; the library also has NORMAL and ALL.
     */
    MINIMUM
}
