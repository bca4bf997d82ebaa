// Stand-in for MaterialIntroView's listener: told the usage id of an intro the user tapped away.
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
