// Stand-in for the support library's DialogFragment: a Fragment shown in a platform Dialog.
// onCreateDialog creates the dialog, the fragment's view becomes its content, and the dialog is shown
// while the fragment is started. show(FragmentManager, String) shows it, setCancelable sets whether
// back/outside taps cancel it, dismiss() dismisses it; a dismissed dialog removes its fragment.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    private Dialog dialog;
    private boolean cancelable = true;

    /** Adds this fragment to the manager under tag; the dialog shows once the fragment starts. */
    public void show(FragmentManager manager, String tag) {
        manager.platform.beginTransaction().add(this, tag).commit();
    }

    /** Creates the dialog that shows this fragment's view. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** Whether back and outside taps close the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** Closes the dialog and removes this fragment. */
    public void dismiss() {
        // This throws NullPointerException when no dialog exists, whereas the support library
        // checks for one and still removes the fragment.
        dialog.dismiss();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // The dialog is created here, before onCreateView, so the view is inflated for its window.
        dialog = onCreateDialog(savedInstanceState);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(this);
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // The support library throws IllegalStateException when the view already has a parent and
        // restores the dialog's saved state; this stub does neither.
        if (dialog != null && view != null) {
            dialog.setContentView(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            Dialog closing = dialog;
            dialog = null;
            closing.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface closed) {
        if (closed == dialog && isAdded() && !isRemoving()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
