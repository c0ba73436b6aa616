/*
 * A runnable download step that reports its total size and how many bytes are done so far.
 */
package obtator.download.util;

interface DownloadTask extends Runnable
{
    long getSize();
    
    long getBytesDone();
}
