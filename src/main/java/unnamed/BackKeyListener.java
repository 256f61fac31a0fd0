/*
 * Watches keys on a shown ad view and consumes only the release of the back key, posting a
 * BackKeyCloseTask for it. The press itself and all other keys return false and pass on.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
	
	final KeyListenerTask task;
	private boolean keyHandled;

	BackKeyListener(KeyListenerTask task) {
		this.task = task;
		keyHandled = false;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				task.manager.getHandler().post(new BackKeyCloseTask(this));
				return true;
			}
		}
		return false;
	}

}
