package obtator.jclient;

/**
 * Owner of a list that shows shutdown actions by their labels.
 */
interface ExceptionFactory {
}
