package obtator.feature.welcome;

/**
 * Owner of a welcome splash that an exit action is run for.
 */
interface SplashOwner {
}
