/*
 * Holder for the jar list and download registry shared across syncs.
 */
package obtator.download;

import obtator.download.util.DownloadRegistry;
import obtator.download.util.JarManager;

class DownloadState {
	DownloadRegistry registry;
	JarManager jarList;
}
