package in.pm.android.chat.ui;

import android.app.PendingIntent;

/**
 * The answer to a request made through XmppConnectionService.
 */
public interface UiCallback<T> {
	void success(T object);

	void error(int errorCode, T object);

	void userInputRequried(PendingIntent pi, T object);
}
