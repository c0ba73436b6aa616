/*
 * Data and total counts are long; header, length and MAC counts are int.
 */
package obtator.jutils.ibgzenc;

/**
 * Byte counts of an encrypted stream read so far, by part of the format.
 */
public interface StreamStats {
	int getHeaderBytes();

	int getLengthBytes();

	long getDataBytes();

	int getMacBytes();

	long getTotalBytes();
}
