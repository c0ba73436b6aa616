/*
 * Builds the login screen as a horizontal split: a decorative left panel with an optional bottom
 * panel from the workspace, and beside it two scroll panes holding the login form (with its
 * keyboard panel) and the login fields. The constructor runs buildLayout, which creates the models
 * first, then the scroll panes, split pane and left panel, registers the three panels with the
 * workspace and finally applies the workspace options. applyOptions switches between a wide mode
 * (showLeftPane) and a compact mode (showRightPane) by resizing, hiding and moving the zero-width
 * divider. The fields are only filled in by buildLayout, so the getters return null until it has
 * run.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import trader.common.PanelView;

public class DualScrollPanel extends JPanel implements PanelView, LoginPanelView
{
	/**
	 * Scroll step given to the vertical scroll bar of both scroll panes.
	 */
	private static final int	SCROLL_UNIT_INCREMENT	= 10;

	protected final BaseLoginWindow		workspace;

	private LoginFieldsPanel rightModel;
	private LoginFormPanel leftModel;
	private JPanel bottomPanel;
	private JPanel leftPanel;

	protected JScrollPane rightScroll;
	protected JScrollPane leftScroll;
	protected JSplitPane splitPane;

	@Override
	public AbstractLoginPanel getLeftPanel()
	{
		return leftModel;
	}

	@Override
	public LoginFieldsPanel getRightPanel()
	{
		return rightModel;
	}

	@Override
	public JScrollPane getScrollPane()
	{
		return rightScroll;
	}

	@Override
	public void refresh()
	{
	}

	public DualScrollPanel(BaseLoginWindow workspace)
	{
		super();
		this.workspace = workspace;
		buildLayout();
	}

	/**
	 * Called first from buildLayout so that leftModel and rightModel exist before they are placed
	 * in the scroll panes and registered; subclasses may override it to supply other models.
	 */
	protected void initModels()
	{
		leftModel = new LoginFormPanel(workspace);
		rightModel = new LoginFieldsPanel(workspace);
	}

	protected void buildLayout()
	{
		initModels();
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		rightScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightScroll.setOpaque(false);
		rightScroll.getVerticalScrollBar().setUnitIncrement(SCROLL_UNIT_INCREMENT);
		rightScroll.setViewportView(getRightPanel());
		leftScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		leftScroll.setOpaque(false);
		leftScroll.getVerticalScrollBar().setUnitIncrement(SCROLL_UNIT_INCREMENT);
		// The left scroll pane shows the form wrapped with its keyboard panel rather than the bare
		// form.
		leftScroll.setViewportView(leftModel.withKeyboardPanel(leftModel));
		JPanel wrapPanel = new JPanel();
		wrapPanel.setLayout(new BoxLayout(wrapPanel, BoxLayout.X_AXIS));
		wrapPanel.setOpaque(false);
		wrapPanel.add(leftScroll);
		wrapPanel.add(rightScroll);
		leftPanel = createLeftPanel();
		leftPanel.setOpaque(false);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, wrapPanel);
		// A zero-size divider cannot be dragged, so only showLeftPane and showRightPane move the
		// boundary.
		splitPane.setDividerSize(0);
		splitPane.setOpaque(false);
		add(splitPane, BorderLayout.CENTER);
		workspace.registerComponent((JComponent) getLeftPanel());
		workspace.registerComponent((JComponent) getRightPanel());
		workspace.registerComponent((JComponent) leftPanel);
		// One-pixel line on the left edge of the fields panel, in the splash colour, separating it
		// from the form beside it.
		getRightPanel().setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, SplashScreen.DEFAULT_COLOR));
		// Runs last because showLeftPane and showRightPane need leftPanel, both scroll panes and
		// splitPane to exist.
		applyOptions(workspace);
	}

	private JPanel createLeftPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setAlignmentX(LEFT_ALIGNMENT);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weighty = 1.0;
		// The empty image panel takes all vertical weight inside fixed margins, pushing the bottom
		// panel to the foot of the column.
		constraints.insets = new Insets(50, 35, 50, 35);
		JPanel imagePanel = new JPanel();
		imagePanel.setOpaque(false);
		panel.add(imagePanel, constraints);
		bottomPanel = workspace.getBottomPanel();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0.5;
		// The workspace may return no bottom panel, in which case only the image panel is added.
		if (null != bottomPanel) {
			bottomPanel.setOpaque(false);
			panel.add(bottomPanel, constraints);
		}
		return panel;
	}

	/**
	 * Wide mode: the left panel and divider take the scaled panel width, and the fields pane is
	 * hidden and given zero width.
	 */
	public void showLeftPane()
	{
		leftPanel.setPreferredSize(new Dimension(SplashScreen.scaledPanelWidth(), SplashScreen.scaledHeight()));
		leftScroll.setPreferredSize(new Dimension(SplashScreen.scaledContentWidth(), SplashScreen.scaledHeight()));
		rightScroll.setPreferredSize(new Dimension(0, SplashScreen.scaledHeight()));
		leftPanel.setVisible(true);
		leftScroll.setVisible(true);
		rightScroll.setVisible(false);
		splitPane.setDividerLocation(SplashScreen.scaledPanelWidth());
	}

	/**
	 * Compact mode: the left panel is hidden with zero width and the divider moves to 0, so the
	 * form and fields panes fill the split.
	 */
	public void showRightPane()
	{
		leftPanel.setPreferredSize(new Dimension(0, SplashScreen.scaledHeight()));
		leftScroll.setPreferredSize(new Dimension(SplashScreen.scaledContentWidth(), SplashScreen.scaledHeight()));
		rightScroll.setPreferredSize(new Dimension(SplashScreen.scaledPanelWidth(), SplashScreen.scaledHeight()));
		leftScroll.setVisible(true);
		rightScroll.setVisible(true);
		leftPanel.setVisible(false);
		splitPane.setDividerLocation(0);
	}

	@Override
	public void applyOptions(BaseLoginWindow opt)
	{
		if (!opt.isCompact()) {
			showLeftPane();
		}
		else {
			showRightPane();
		}
	}
}
