/*
 * Gives chat screens a bound XmppConnectionService from onStart to onStop. When the service
 * connects, the activity stores it, registers itself for each listener interface it implements,
 * then calls onBackendConnected. onStop removes those listeners and unbinds. startService
 * alongside bindService keeps the service running after the last activity unbinds.
 */
package in.pm.android.chat.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import in.pm.android.callbacks.OnConversationUpdated;
import in.pm.android.chat.services.XmppConnectionService;

/**
 * An activity that starts and binds XmppConnectionService while it is shown, calls
 * onBackendConnected once bound, and registers itself for account and conversation updates
 * when it implements OnAccountUpdate or OnConversationUpdated.
 */
public abstract class XmppActivity extends AppCompatActivity {

	/**
	 * Null until the first bind. It is not cleared on unbind, so after onStop it still refers to
	 * the service.
	 */
	public XmppConnectionService xmppConnectionService;
	protected boolean xmppConnectionServiceBound = false;

	protected ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			xmppConnectionService = ((XmppConnectionService.XmppConnectionBinder) service).getService();
			xmppConnectionServiceBound = true;
			// Listeners are registered before onBackendConnected runs, so updates during it reach
			// the activity.
			if (XmppActivity.this instanceof XmppConnectionService.OnAccountUpdate) {
				xmppConnectionService.addOnAccountUpdateListener((XmppConnectionService.OnAccountUpdate) XmppActivity.this);
			}
			if (XmppActivity.this instanceof OnConversationUpdated) {
				xmppConnectionService.addOnConversationUpdateListener((OnConversationUpdated) XmppActivity.this);
			}
			onBackendConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The flag is reset so the next onStart binds again.
			xmppConnectionServiceBound = false;
		}
	};

	protected abstract void onBackendConnected();

	@Override
	protected void onStart() {
		super.onStart();
		// The flag prevents binding twice when the activity is started again while still bound.
		if (!xmppConnectionServiceBound) {
			Intent intent = new Intent(this, XmppConnectionService.class);
			startService(intent);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (xmppConnectionServiceBound) {
			if (this instanceof XmppConnectionService.OnAccountUpdate) {
				xmppConnectionService.removeOnAccountUpdateListener((XmppConnectionService.OnAccountUpdate) this);
			}
			if (this instanceof OnConversationUpdated) {
				xmppConnectionService.removeOnConversationUpdateListener((OnConversationUpdated) this);
			}
			unbindService(mConnection);
			// Unbinding does not call onServiceDisconnected, so the flag is reset here.
			xmppConnectionServiceBound = false;
		}
	}
}
