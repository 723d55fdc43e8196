/*
 * Asks the user, in a custom yes/no layout, whether to keep the property form open. "No" finishes
 * the hosting activity; "Yes" only dismisses the dialog, leaving the activity as it was.
 */
package in.pm.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import in.pm.android.R;

public class SavePropertyDialog extends DialogFragment implements View.OnClickListener {


    Button yes,no;
    View CustomDialogView;


    public SavePropertyDialog() {
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder saveDialog = new AlertDialog.Builder(getActivity());
            // Inflated with a null parent, since the AlertDialog supplies the container once
            // setView is called.
            CustomDialogView=getActivity().getLayoutInflater().inflate(R.layout.save_property_dialog,null);
            saveDialog.setView(CustomDialogView);
            yes=(Button)CustomDialogView.findViewById(R.id.yes_property);
            no=(Button)CustomDialogView.findViewById(R.id.no_property);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
            return saveDialog.create();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.no_property:
                // Finishing the activity also takes this dialog away with it.
                getActivity().finish();
                break;

            case R.id.yes_property:
                // dismiss closes only the dialog, so the user returns to the same screen.
                dismiss();
                break;
        }
    }
}
