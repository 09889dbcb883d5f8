package dk.me.findstog.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import dk.me.findstog.R;

/**
 * Counts down on a label each second and asks for a reload when it reaches zero
 */
public class ReloadCountdown implements Runnable {

	/**
	 * The label shows 5 down to 0, one step per second after schedule(). When it reaches 0 the
	 * handler gets what == 15 instead of another tick.
	 */
	private int remainingSeconds = 5;
	private TextView label;
	private Context context;
	private Handler handler;

	public ReloadCountdown(TextView label, Context context, Handler handler) {
		super();
		this.label = label;
		this.context = context;
		this.handler = handler;
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}

	public void schedule() {
		handler.postDelayed(this, 1000);
	}

	@Override
	public void run() {
		// Get new text and update label
		String text = String.format(context.getResources().getString(R.string.reload_server_msg), remainingSeconds);
		label.setText(text);

		// Reload if no more time left
		if (remainingSeconds == 0) {
			Message m = handler.obtainMessage();
			m.what = 15;
			handler.sendMessage(m);

			// Removes any still-pending post of this runnable, so the countdown stops at 0.
			cancel();
		} else {
			// Count down and reschedule
			remainingSeconds--;
			schedule();
		}
	}

}
