/*
 * Drives the appointment screens against the in-process back end: one test books an appointment
 * from a customer row through the time and date pickers, the other seeds appointments on the
 * server and checks the period filter and the two ways of closing one. Each test signs up a new
 * broker and logs in first, so the server holds only that broker's data. The UI helpers come from
 * CustomerTest, and each step idles the main looper before reading views, because replies, started
 * intents and dialog callbacks are posted there.
 */
package in.pm.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import in.pm.android.app.LandingActivity;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.model.Customer;

import static in.pm.android.CustomerTest.answer;
import static in.pm.android.CustomerTest.customer;
import static in.pm.android.CustomerTest.customers;
import static in.pm.android.CustomerTest.drawer;
import static in.pm.android.CustomerTest.open;
import static in.pm.android.CustomerTest.row;
import static in.pm.android.CustomerTest.settle;
import static in.pm.android.CustomerTest.text;
import static org.junit.Assert.assertEquals;

public class AppointmentTest extends AppTest {

    /**
     * The day/month/year form the back end keeps in apt_date, so dates made here compare as
     * strings with the saved ones.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void appointmentBookedFromACustomerRowIsSavedAndShownOnTheRow() {
        String token = logIn(signUp("book"));
        // Posted before the landing screen is built, so its first fetch already includes this
        // customer and customers(landing, 1) can wait for exactly one row.
        customer(token, "Jaya");
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = controller.get();
        ListView list = customers(landing, 1);
        assertEquals("No appointments booked yet", text(row(list, 0), R.id.aptmentStatusTv));
        // The tap only records a started intent; open below checks that it asks for the manual
        // appointment page and then builds that screen.
        row(list, 0).findViewById(R.id.scheduleAppointmentBtn).performClick();

        MainHolderActivity book = open(landing, MainHolderActivity.MANUAL_APPOINTMENT_FRAGMENT);
        assertEquals("Name : Jaya", text(book.findViewById(R.id.container), R.id.customerNameTv));
        book.findViewById(R.id.selectTimeTv).performClick();
        TimePickerDialog time = (TimePickerDialog) picker(book, "timePicker");
        // Hour 17 and minute 5 come back as 17:05 in the saved apt_time.
        time.updateTime(17, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        book.findViewById(R.id.selectDateTv).performClick();
        DatePickerDialog date = (DatePickerDialog) picker(book, "Available from");
        // The picker's month is zero-based, so the month argument 2 is saved as 03 in the
        // dd/MM/yyyy string.
        date.updateDate(2030, 2, 5);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the picker callbacks write the chosen values into the screen's text views before
        // the schedule button reads them.
        settle();
        ((EditText) book.findViewById(R.id.extraMsgTv)).setText("Bring the deposit");
        book.findViewById(R.id.scheduleBtn).performClick();
        // The screen finishes only after the server's reply, so from here the appointment exists
        // on the back end.
        waitFor(book::isFinishing);
        assertEquals("Appointment added successfully", ShadowToast.getTextOfLatestToast());

        JsonObject saved = appointments(token).get(0).getAsJsonObject();
        // A newly booked appointment comes back with status 1, the same value the second test
        // counts as still open.
        assertEquals("Jaya 05/03/2030 17:05 Bring the deposit 1", saved.get("customer_name").getAsString() + " "
                + saved.get("apt_date").getAsString() + " " + saved.get("apt_time").getAsString() + " "
                + saved.get("message").getAsString() + " " + saved.get("status").getAsString());
        // The landing row shows the booking only after a pause and resume make it fetch the
        // customers again.
        controller.pause().resume();
        assertEquals("Appointment on 05/03/2030 at 17:05", text(row(list, 0), R.id.aptmentStatusTv));
    }

    @Test
    public void appointmentsFromTheServerAreFilteredByPeriodAndClosedWithOrWithoutADeal() {
        String token = logIn(signUp("period"));
        LocalDate today = LocalDate.now();
        // A second date in the same Monday-based week that is never today: Sunday when today is
        // Monday, otherwise that week's Monday.
        LocalDate sameWeek = today.getDayOfWeek() == DayOfWeek.MONDAY ? today.plusDays(6) : today.with(DayOfWeek.MONDAY);
        LocalDate[] dates = {today, sameWeek, today.plusDays(7), LocalDate.of(2001, 3, 5)};
        // Counted at run time because the next-week date, and the week's Monday, may fall in
        // another month; on the 28th of a 30-day month, for example, today plus 7 days lands in
        // the following month.
        int thisMonth = 0;
        for (int i = 0; i < dates.length; i++) {
            appointment(token, "Kavya" + i, dates[i].format(DATE));
            if (dates[i].getMonth() == today.getMonth() && dates[i].getYear() == today.getYear()) thisMonth++;
        }
        // An extra appointment for today that is closed at once with status 0, so every period
        // count below must leave it out.
        String done = appointment(token, "Lata", today.format(DATE));
        post("/api/broker_search/update_appointment", token, "{\"appointment_id\":\"" + done + "\",\"status\":0}");

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Drawer position 5 shows the appointments screen inside the landing activity.
        drawer(landing, 5);
        TextView title = (TextView) landing.findViewById(R.id.apt_title);
        ListView list = (ListView) landing.findViewById(R.id.apt_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Spinner period = (Spinner) landing.findViewById(R.id.apt_time_spinner);
        // Indexed by spinner position: 0 shows 1 (today), 1 shows 2 (today and the same-week
        // date), 2 shows the computed month count and 3 shows all 4 open ones, the past one
        // included.
        int[] expected = {1, 2, thisMonth, 4}; // today, this week, this month, all open
        // Ending on position 3 leaves all four open appointments listed, the count that the
        // closings below take down to 3 and then 2.
        for (int i : new int[]{3, 0, 1, 2, 3}) {
            period.setSelection(i);
            settle();
            assertEquals("Appointments ( " + expected[i] + " )", title.getText().toString());
        }

        FragmentManager dialogs = landing.getSupportFragmentManager();
        // Row order follows the server's reply, so the name is read here to compare with the
        // customer the deal screen receives.
        String first = text(row(list, 0), R.id.customer_name);
        row(list, 0).findViewById(R.id.closeAptBtn).performClick();
        answer(dialogs, "Do you really want to close this appointment ?", R.id.button1);
        // Yes to both dialogs starts the deal screen carrying the appointment's customer, and the
        // row leaves the list at once.
        answer(dialogs, "Deal closed with customer ?", R.id.button1);
        Intent deal = org.robolectric.Shadows.shadowOf(landing).getNextStartedActivity();
        assertEquals(MainHolderActivity.CLOSE_CUSTOMER_DEAL_FRAGMENT, deal.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        assertEquals(first, ((Customer) deal.getSerializableExtra("data")).getName());
        assertEquals("Appointments ( 3 )", title.getText().toString());

        row(list, 0).findViewById(R.id.closeAptBtn).performClick();
        answer(dialogs, "Do you really want to close this appointment ?", R.id.button1);
        // Answering no closes the appointment without a deal: the count drops from 3 to 2 and the
        // customer is recorded as closed on the server.
        answer(dialogs, "Deal closed with customer ?", R.id.button2);
        assertEquals("Appointments ( 2 )", title.getText().toString());
        waitFor(() -> "Customer Closed successfully".equals(ShadowToast.getTextOfLatestToast()));
        int open = 0;
        // Of the five posted appointments one was closed at once and two through the screen, so
        // two remain with status 1.
        for (JsonElement e : appointments(token)) open += "1".equals(e.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
        assertEquals(2, open);
        JsonObject closed = reply("/prop/user/fetchClosedCustomers", token, "{}").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("20000", closed.get("rent").getAsString()); // the appointment's rent
    }

    /**
     * Posts an appointment as the broker app would and returns the server's appointmentId; every
     * one shares the phone, the 10:30 time and rent 20000, so only name and date differ.
     */
    private String appointment(String token, String name, String date) {
        return post("/prop/broker/addAppointment", token, "{\"data\":{\"customer_name\":\"" + name + "\",\"customer_phone\":"
                + "\"9000000005\",\"apt_date\":\"" + date + "\",\"apt_time\":\"10:30\",\"rent\":\"20000\",\"bhk\":\"2\","
                + "\"property_for\":\"Family\",\"appointment_type\":\"customer\",\"brokerMessage\":\"Call first\"}}")
                .get("appointmentId").getAsString();
    }

    private static JsonArray appointments(String token) {
        // The appointments come back as the RSVP array inside the reply object.
        return post("/prop/user/fetch_appointments", token, "{}").getAsJsonArray("RSVP");
    }

    /** The picker dialog that a tap on the schedule screen opened. */
    private static Dialog picker(MainHolderActivity book, String tag) {
        // The tap commits the picker's DialogFragment through the looper, so findFragmentByTag
        // would find nothing before this settle.
        settle();
        return ((DialogFragment) book.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
