/*
 * Reads the Communication/testingWebLocks boolean once, when the class loads, defaulting to true.
 */
package obtator.jsetting;

class CommunicationFlags {

    static final boolean testingWebLocks = JtsSettings.getBoolean("Communication", "testingWebLocks", true);

}
