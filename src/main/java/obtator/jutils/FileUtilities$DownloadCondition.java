package obtator.jutils;

/** download conditions */
public enum FileUtilities$DownloadCondition {
  /** always download */
  ALWAYS,
  /** download if remote file is newer */
  NEWER_REMOTE,
  /** download if local file timestamp is in future */
  LOCAL_IN_FUTURE,
  /** download if file size differs from remote */
  SIZE_DIFFERS
}
