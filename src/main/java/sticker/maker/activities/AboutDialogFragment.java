/*
 * Builds the about dialog from a layout resource and wires its round button to dismiss it, then
 * returns the dialog to the fragment.
 */
package sticker.maker.activities;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import sticker.maker.R;

public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.aboutlayout)
                .create();


        // show() must come before findViewById, because an AlertDialog installs its custom view
        // only when shown; otherwise the lookup returns null and setting the listener throws.
        alertDialog.show();

        AppCompatButton btnRound = alertDialog.findViewById(R.id.btnRound);
        btnRound.setOnClickListener(view -> {
            alertDialog.dismiss();
        });


        return alertDialog;
    }
}
