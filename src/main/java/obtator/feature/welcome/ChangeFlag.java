package obtator.feature.welcome;

/**
 * Thread-safe boolean that reports whether each set actually changed it.
 */
class ChangeFlag {
    private boolean flag;

    /**
     * @param value
     *            the new value
     * @return true if the value changed
     */
    public synchronized boolean setFlag(final boolean value) {
        final boolean old = flag;
        flag = value;
        return old != flag;
    }

}
