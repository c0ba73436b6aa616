package feature.search.recorder;

/**
 * A window whose user actions can be recorded.
 */
public interface RecorderHost {
}
