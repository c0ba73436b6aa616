/*
 * Shows HTML content in a JavaFX web view inside a Swing panel and exposes Java objects to the
 * page's scripts. updateContent builds the embedding panel on the Swing thread and creates and
 * loads the web view on the JavaFX thread. When loading succeeds, it installs the script bridge
 * and then swaps the panel's child back on the Swing thread. A status-change handler watches
 * status text for web URLs and hooks the shared click handler onto the anchor whose href matches.
 * Each step reads the static contextId shared by all instances and does its main work only while
 * that value is null.
 */
package obtator.gstat;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

import obtator.jutils.StringUtils;

/**
 * Swing panel that shows HTML content in a JavaFX web view.
 */
public class GstatMessagePanel extends JPanel {

	static final Logger LOG=LogManager.getLogger(GstatMessagePanel.class);
	
	private static final String ANCHOR_TAG="A";
	private static final String HREF_ATTR="HREF";
	private static final String CLICK_EVENT="click";
	
	private static final String JAVASCRIPT_PREFIX="javascript:";
	
	private static final String HTTP_PREFIX="http://";
	private static final String HTTPS_PREFIX="https://";
	
	private static final String JSON_OBJECT="JSON";
	private static final String WINDOW_OBJECT="window";
	private static final String APP_OBJECT="$app";
	private static final String CONSOLE_OBJECT="console";

	/**
	 * One handler instance is shared by every panel and every link it is attached to, so any state
	 * it holds is shared across them.
	 */
	private static final LinkClickHandler linkListener=new LinkClickHandler();

	/**
	 * Shown size range: minimum and preferred 250x110, maximum 600x110, so a layout may widen the
	 * panel but not make it taller.
	 */
	private final Dimension compactSize=new Dimension(250, 110);
	private final Dimension expandedSize=new Dimension(600, 110);
	private final Dimension emptySize=new Dimension(0, 0);
	private final NativeProcessor bridgeHolder=new NativeProcessor();
	
	/**
	 * Created on the first successful bridge install and kept for later loads, so every reloaded
	 * page sees the same Java object.
	 */
	private JsBridge appBridge;
	private JsConsole consoleBridge;
	/**
	 * Static, so one value governs every panel; each step reads it again rather than capturing it
	 * once.
	 */
	private static String contextId;
	
	static {
		setContextId(null);
	}

	/**
	 * Create a new content panel
	 */
	public GstatMessagePanel() {
		super(new BorderLayout());
		String ctxId=getContextId();

		// Starts hidden with zero sizes, so it takes no layout space until loaded content is
		// shown.
		hidePanel();
		if(ctxId!=null) {
			StringUtils.setArgs(new String[2]);
		}
	}
	
	/**
	 * Returns at once; the work runs later on the Swing and JavaFX threads. Each call builds a new
	 * web view and replaces the previous child only after the new page has loaded.
	 */
	public void updateContent(String jsonContent) {
		String ctxId=getContextId();
		boolean traceEnabled=LOG.isTraceEnabled();
		
		if(ctxId==null) {
			if(traceEnabled) {
				LOG.trace("Updating content: {}", jsonContent);
			}
			traceEnabled=false;
		}
		// With contextId null the flag is forced false, so the JavaFX runtime keeps running after
		// its last window closes and later runLater calls still execute.
		Platform.setImplicitExit(traceEnabled);
		StringUtils.runOnSwingThread(
		()->{
			//*****************************************
			// Creating the panel starts the JavaFX runtime
			//*****************************************
			InputSafePanel panelContent=new InputSafePanel();
			
			Platform.runLater(
			()->{
				// The WebView and Scene must be created on the JavaFX thread, which is why this
				// block is posted with runLater.
				WebView browser=new WebView();
				WebEngine webEngine=browser.getEngine();
				Worker loadWorker=webEngine.getLoadWorker();
				Scene scene=new Scene(browser);
				
				loadWorker
				.stateProperty()
				.addListener(
							(observable, oldValue, newValue)
							->{
								String id=getContextId();
								boolean stateMatches=Worker.State.SUCCEEDED.equals(newValue);
								
								if(id==null) {
									if(stateMatches) {
										//**********************
										// Content loaded
										//**********************
										installBridge(webEngine);			
										StringUtils.runOnSwingThread(
										()->{
											String ctxIdLcl=getContextId();

											if(ctxIdLcl==null) {
												// Dropping the old child first keeps repeated
												// updates from stacking views in the BorderLayout.
												removeAll();
												// Null or empty content hides the panel instead of
												// showing a blank page.
												if(StringUtils.isNotEmpty(jsonContent)) {
													add(panelContent);
													panelContent.setScene(scene);
													showPanel();
													if(ctxIdLcl!=null) {
														hidePanel();
													}
												}
												else {
													hidePanel();
												}
											}
											else {
												hidePanel();
											}
											revalidate();
											repaint();
										});
										// Stops after success so the FAILED check below is
										// skipped.
										if(id==null) {
											return;
										}
									}
									stateMatches=Worker.State.FAILED.equals(newValue);
								}
								if(stateMatches) {
									Throwable t=loadWorker.getException();
									GstatMessagePanel.LOG.catching(t);
								}
							}
				);
	
				
				EventHandler<WebEvent<String>> statusChangeHandler=
				event->{
					//////////////
					// Step 2. Status-change
					//////////////
					
					String id=getContextId();
					Document doc=webEngine.getDocument();
					String data=null;
					String contentLcl=null;
					
					if(id==null) {
						if(doc==null) {
							return;
						}
						data=event.getData();
					}
					contentLcl=data;
					if(id==null) {
						if(contentLcl==null) {
							return;
						}
					}
					boolean b=contentLcl.contains(HTTP_PREFIX);
					if(id==null) {
						if(b) {
							attachLinkListeners(doc, data);
							return;
						}
						b=contentLcl.contains("https://");
					}
					if(b) {
						attachLinkListeners(doc, data);
					}
				};
				webEngine
				.onStatusChangedProperty()
				.setValue(statusChangeHandler);
	
				//////////////
				// Step 1. Load the content
				//////////////
				webEngine.setJavaScriptEnabled(true);
				webEngine.loadContent(jsonContent);
			});
		});
		
	}
	
	/**
	 * Reads the page's window and JSON objects, checks that both are script objects, and sets
	 * appBridge and consoleBridge as window members. The bridges are built once per panel, but the
	 * members are set again on each new page's window.
	 */
	private void installBridge(WebEngine webEngine) {
		String id=getContextId();
		Object winRef=webEngine;
		Object jsonRef=null;

		if(id==null) {
			if(webEngine==null) {
				return;
			}
			winRef=webEngine.executeScript(WINDOW_OBJECT);
		}
		jsonRef=webEngine.executeScript(JSON_OBJECT);
		boolean b=winRef instanceof JSObject;
		if(id==null) {
			if(b==false) {
				LOG.error("GstatMessagePanel: unexpected object came from JS");
				return;
			}
			b=jsonRef instanceof JSObject;
		}
		if(b==false) {
			LOG.error("GstatMessagePanel: unexpected object came from JS");
			return;
		}
		// Breaking out when appBridge exists skips creating both bridges, so the first pair is
		// reused.
		bridgeSetup:{
			if(id==null) {
				if(appBridge!=null) {
					LOG.info("GstatMessagePanel: bridge already created");
					break bridgeSetup;
				}
				appBridge=new JsBridge(bridgeHolder, (JSObject)jsonRef);
			}
			consoleBridge=new JsConsole();
			if(id!=null) {
				LOG.info("GstatMessagePanel: bridge already created");
			}
		}
		((JSObject)winRef).setMember(APP_OBJECT, appBridge);
		((JSObject)winRef).setMember(CONSOLE_OBJECT, consoleBridge);
		LOG.info("GstatMessagePanel: setup web app is done");
	}
	
	
    /**
     * Attaches the click handler to the first anchor, in document order, whose href text equals
     * content exactly, then stops. Anchors without an href are skipped, and if nothing matches,
     * the document is left unchanged.
     */
    private void attachLinkListeners(Document doc, String content) {
    	String id=getContextId();
    	NodeList links=null;
    	Node hrefRef=null;
    	String contentLcl=null;
    	
    	links=doc.getElementsByTagName(ANCHOR_TAG);
    	contentLcl=id;
    	for(int i=0; i<links.getLength(); i++) {
    		Node link=links.item(i);
    		NamedNodeMap nnm=link.getAttributes();
    		
    		hrefRef=nnm.getNamedItem(HREF_ATTR);
    		if(contentLcl==null && hrefRef!=null) {
    			String href=hrefRef.getTextContent();
        	
	        	if(href.equals(content)) {
	        		EventTarget linkClick=(EventTarget)link;
	        
					linkClick.addEventListener(CLICK_EVENT, linkListener, false);
					LOG.trace("GstatMessagePanel: setup link listener: {}", content);
					return;
				}
    		}
    		if(contentLcl!=null) {
    			break;
    		}
		}
    }

    /**
     * Show panel
     */
    private void showPanel() {
        /* Set sizes */
        setMinimumSize(compactSize);
        setMaximumSize(expandedSize);
        setPreferredSize(compactSize);
        setVisible(true);
    }

    /**
     * Zero minimum, maximum and preferred sizes keep layouts from reserving space for the hidden
     * panel.
     */
    private void hidePanel() {
        setVisible(false);
        /* Set empty sizes */
        setMinimumSize(emptySize);
        setMaximumSize(emptySize);
        setPreferredSize(emptySize);
    }

	/**
	 * @param context the contextId to set
	 */
	public static void setContextId(String context) {
		contextId=context;
	}

	/**
	 * @return the contextId
	 */
	public static String getContextId() {
		return contextId;
	}

	
}
