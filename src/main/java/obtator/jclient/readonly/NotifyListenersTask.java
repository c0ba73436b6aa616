/*
 * Runnable that the controller posts to the Swing event thread to tell registered listeners the
 * controller's current effective read-only state.
 */
package obtator.jclient.readonly;

import java.util.HashSet;

class NotifyListenersTask implements Runnable {

	final ReadOnlyLaunchController controller;

	NotifyListenersTask(ReadOnlyLaunchController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		boolean isRo = !ReadOnlyUiUtils.isReadOnlyInactive();
		boolean effectivelyRo = controller.isEffectivelyReadOnly();
		// Notify over a copy of the listener set.
		for(ReadOnlyListener listener : new HashSet<>(controller.listeners)) {
			listener.onReadOnlyChanged(effectivelyRo);
			// With read-only support inactive, only the first listener in the set's unordered
			// iteration is notified.
			if(!isRo) {
				break;
			}
		}
	}
}
