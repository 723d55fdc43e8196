/*
 * Shows a yes/no prompt over a transparent window offering to save a phone number, passed as the
 * "unknown_number" extra, as a customer. Yes opens MainHolderActivity on its add-customer page
 * with the number. Cancel, Back or dismissing the dialog only close this activity. Each path
 * finishes it, so no empty screen stays behind.
 */
package in.pm.android.receiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import in.pm.android.app.MainHolderActivity;

public class MockActivity extends ActionBarActivity {

    String unknownNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() != null){

            // A missing extra leaves the field null, and the message then reads "Save null as a
            // customer ?".
            unknownNumber = getIntent().getStringExtra("unknown_number");

            //make activty to full transparent mode
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AlertDialog.Builder unKnownSaveDialog = new AlertDialog.Builder(this);
            unKnownSaveDialog.setTitle("Property Manager");
            unKnownSaveDialog.setMessage("Save " +unknownNumber+" as a customer ?");
            unKnownSaveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The number goes under the "number" extra and DISPLAY_PAGE picks the
                    // add-customer fragment; finishing here removes the prompt from the back
                    // stack.
                    Intent saveCustomerScreen = new Intent(MockActivity.this, MainHolderActivity.class);
                    saveCustomerScreen.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
                    saveCustomerScreen.putExtra("number", unknownNumber);
                    startActivity(saveCustomerScreen);
                    finish();

                }
            });

            unKnownSaveDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            // Back or a touch outside the dialog ends the activity as Cancel does.
            unKnownSaveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            AlertDialog saveDialog = unKnownSaveDialog.create();

            saveDialog.show();

        }


    }

    @Override
    public void onBackPressed() {
        // While the dialog shows, Back goes to the dialog first, whose cancel listener finishes
        // the activity.
        super.onBackPressed();
        finish();
    }
}
