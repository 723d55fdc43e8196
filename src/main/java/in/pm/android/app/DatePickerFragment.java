package in.pm.android.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that opens on today and hands the picked date, as dd/MM/yyyy (e.g. "05/03/2017"),
 * to its target fragment, which must implement DateSetListner.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSetListner {
        void onDateSet(String date);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based
        String date = String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year);
        if (getTargetFragment() instanceof DateSetListner) {
            ((DateSetListner) getTargetFragment()).onDateSet(date);
        }
    }
}
