/*
 * Watches phone calls and, when one ends, offers to save its number if no contact matches it. Each
 * broadcast records its Context, and the first one of a call registers a call-state listener kept
 * in a static field. On the idle state the listener unregisters itself, clears that field, looks
 * up the last non-empty number it was given and starts MockActivity for an unknown one.
 */
package in.pm.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UnknownCallReceiver extends BroadcastReceiver {
    private String phoneNumber;
    private Context mContext;
    private boolean isContactExists = false;
    /** The listener of the call under way; the later broadcasts of that call add no other. */
    private static PhoneStateListener callListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        try{
            TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            mContext = context;
            // Later broadcasts of the same call find the field set, so the listener, and the
            // receiver instance whose phoneNumber and mContext it uses, stay those of the first
            // broadcast.
            if (callListener == null) {
                MyPhoneStateListener PhoneListener = new MyPhoneStateListener();
                callListener = PhoneListener;
                tmgr.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    public boolean isContactExists(Context context, String number) {
        // Uri.encode keeps characters such as "+" and "#" from being read as URI syntax; any
        // returned row counts as a match.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;


            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }



    private class MyPhoneStateListener extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            Log.d("MyPhoneListener",state+"   incoming no:"+incomingNumber);
            // A null or empty number never overwrites one already seen.
            if((incomingNumber != null ) && (!incomingNumber.isEmpty())){
                phoneNumber = incomingNumber;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {

                //disconnected call
                Log.d("CallReceiver","CALL_STATE_IDLE");
                // The call's listener stops at its end, or it would ask again on every later call,
                // even with the setting off; the next call's first broadcast registers a new one.
                ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, LISTEN_NONE);
                callListener = null;
                //if contact not exist in contractList
                if((phoneNumber!=null) && (!isContactExists(mContext, phoneNumber))){

                    Intent intent = new Intent(mContext, MockActivity.class);
                    // Needed because the start comes from the receiver's Context rather than an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("unknown_number",phoneNumber);
                    mContext.startActivity(intent);
                }


            }



        }



    }

}
