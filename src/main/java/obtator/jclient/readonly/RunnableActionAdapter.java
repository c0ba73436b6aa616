/*
 * Button action that runs the wrapped Runnable on each action event, passing the given string to
 * the TwsButtonAction constructor.
 */
package obtator.jclient.readonly;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsButtonAction;

class RunnableActionAdapter extends TwsButtonAction {

	final Runnable action;

	RunnableActionAdapter(String s, Runnable action) {
		super(s);
		this.action = action;
	}

	@Override
	public void handleAction(ActionEvent event) {
		action.run();
	}
}
