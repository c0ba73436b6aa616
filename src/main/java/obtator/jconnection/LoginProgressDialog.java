/*
 * Parentless progress window shown while a login attempt runs, with a status message, a login-help
 * link, an initially hidden next-connect label and a Cancel button. Cancelling does not close the
 * window: it changes the message and sets a volatile flag that the login code reads through
 * `isCanceled`. `setMessage` and `showNextConnect` let the login process update the text while the
 * dialog is open.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ji18n.Messages;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jutils.ServerTimeCalendar;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.MessageTags;

/**
* LoginProgressDialog informs user that a login attempt is in progress.
 * This also provides Cancel functionality.
**/
public class LoginProgressDialog extends JDialog implements ActionListener
{
	private static final Logger logger = LogManager.getLogger(LoginProgressDialog.class);

	private final JLabel messageLabel = new JLabel(Messages.getString("Login_in_progress"));
	private final JButton cancelButton = new JButton( Messages.getString( "Cancel"));
	private final JLabel nextConnectLabel = new JLabel();
	/**
	 * Volatile so a thread polling `isCanceled` sees the change made on the event thread.
	 */
	private volatile boolean canceled = false;

	public LoginProgressDialog()
	{
		// Casting null to Frame selects the owner-less Frame constructor.
		super((Frame)null, Messages.getString("Login"));
		 // The close box is ignored by default; the `WindowClosingHandler` receives closing events
		 // instead.
		 setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE);
	    addWindowListener(new WindowClosingHandler(this));
	    final boolean suspended = ShutdownAction.isSuspended();
	   
		JPanel f=new JPanel();
		f.add( messageLabel );
		
	    final JPanel m=new JPanel();
	    m.add( createHtmlPane() );
	    m.add( nextConnectLabel );
	    final JPanel s=new JPanel();
	    s.add( cancelButton );

	    cancelButton.addActionListener( this);
	    nextConnectLabel.setVisible( false);
	    
	    getContentPane().add( f,BorderLayout.NORTH);	
	    getContentPane().add( m,BorderLayout.CENTER);	
	    getContentPane().add( s,BorderLayout.SOUTH);
	    
	    // Given a fixed size of 250 by 135 instead of being packed, so longer messages are not
	    // given more room.
	    setSize( 250, 135);
	    StringUtils.centerWindow( this);
	 
		if (suspended) {
			StringUtils.processArgs(new String[3]);
		}
	}

	@Override
	public void actionPerformed( final ActionEvent e)
	{
        onCancel();
    }
	
	/**
	 * One-way: nothing shown ever resets `canceled` to false, and the window stays open.
	 */
	final void onCancel() {
    	logger.info( "User canceled login");
    	messageLabel.setText( Messages.getString("Cancel_pending"));
    	canceled = true;
    }

	public void setMessage(String text)
	{
		this.messageLabel.setText(text);
	}

	/**
	 * A time of zero or less still makes the label visible but leaves it empty; a positive time
	 * shows the "next connect" text followed by the time as hh:mm:ss.
	 */
	public void showNextConnect(ServerTimeCalendar t)
	{
		String text = "";
		if (t.getTimeInMillis() > 0)
			text = Messages.getString("Next_connect_at") + " " + t.toHhMmSs();
		nextConnectLabel.setText(text);
		nextConnectLabel.setVisible(true);
		// Revalidates so the newly visible label is laid out inside the fixed-size window.
		validate();
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * The help link's clicks go to a `ShowUrlListener` tied to this dialog.
	 */
	private JComponent createHtmlPane() {
		return HtmlPaneFactory.getInstance()
				.createLink2(MessageTags.LOGIN_HELP.getDisplayName(), new ShowUrlListener(LoginProgressDialog.this));
	}
}
