/*
 * Blocks the caller until an AWT image finishes loading, using one MediaTracker per instance and
 * ids from a counter shared by all instances. loadImage is synchronized, so an instance handles
 * one image at a time; it logs an errored load and then removes the image from the tracker.
 */
package obtator.trader.common;

import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Utility class for image loading.
 *
 */
public class ImageWaiter {

  /** used to load images */
  private final MediaTracker tracker = new MediaTracker(new ImageObserver(this));

  /** used to generate unique image ids. */
  private static int nextId = 0;

  ///////////////////////////////////////////////////////
  // PUBLIC CONSTRUCTORS
  ///////////////////////////////////////////////////////

  public ImageWaiter() {
  }

  ///////////////////////////////////////////////////////
  // PUBLIC METHODS
  ///////////////////////////////////////////////////////

  public synchronized void loadImage(Image image) {
    int id = allocateId();
    tracker.addImage(image, id);
    try {
      // A timeout of 0 waits without limit; on interrupt the flag is restored and the status check
      // still runs.
      tracker.waitForID(id, 0);
    } catch (InterruptedException e) {
      CachedImageIcon.LOGGER.catching(e);
      Thread.currentThread().interrupt();
    }
    // Passing false checks the status without starting another load.
    if (tracker.statusID(id, false) == MediaTracker.ERRORED) {
      CachedImageIcon.LOGGER.info("failed to load last image...");
    }
    tracker.removeImage(image, id);
  }

  private int allocateId() {
    synchronized (tracker) {
      // Ids start at 1 and rise across all instances.
      return ++nextId;
    }
  }

}
