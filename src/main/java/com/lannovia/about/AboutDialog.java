/*
 * Shows a cancellable about dialog with no title bar. It fills in a version message and wires
 * three buttons; each button opens a fixed web address and then closes the dialog. A caller
 * creates the dialog with newInstance and displays it through show, which adds it to the
 * activity's support fragment manager. The framework then calls onCreateDialog for the window
 * settings and onCreateView for the content.
 */
package com.lannovia.about;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannovia.explorer.ultimate.R;
import com.lannovia.util.LinkOpener;

public class AboutDialog extends DialogFragment {
    private TextView messageView;
    private Button gplusButton;
    private Button wwwButton;
    private Button twitterButton;


    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    /**
     * The class name serves as the fragment tag, so every call shows the dialog under the same
     * tag.
     */
    public void show(FragmentActivity fa) {
        show(fa.getSupportFragmentManager(), AboutDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set on the window, so the request
        // is made here, before the fragment attaches its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_about, container);

        messageView = (TextView) view.findViewById(R.id.tv_message);
        // The format string gets three arguments in order: the app name, a version string and a
        // number.
        messageView.setText(getString(R.string.about_version_message,
            getString(R.string.app_name),
            "5.3.0",
            148));

        gplusButton = (Button) view.findViewById(R.id.bt_gplus);
        gplusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LinkOpener.openUri(v.getContext(), Uri.parse("https://community.example/about-community"));
                // Dismissing after the link opens means the dialog is already closed when the user
                // comes back.
                AboutDialog.this.dismiss();
            }
        });

        wwwButton = (Button) view.findViewById(R.id.bt_www);
        wwwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LinkOpener.openUri(v.getContext(), Uri.parse("https://social.example/app-page"));
                AboutDialog.this.dismiss();
            }
        });

        twitterButton = (Button) view.findViewById(R.id.bt_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LinkOpener.openUri(v.getContext(), Uri.parse("http://microblog.example/app-account"));
                AboutDialog.this.dismiss();
            }
        });

        return view;
    }

}
