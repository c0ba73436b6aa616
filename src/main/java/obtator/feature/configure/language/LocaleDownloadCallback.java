/*
 * Logs the outcome of downloading the locale named at construction: showPercent reports completion
 * or an already-current locale, and showMessage reports errors.
 */
package obtator.feature.configure.language;

import obtator.iserver.ServerBridgeFactory;
import obtator.jutils.AbstractProgressReporter;

class LocaleDownloadCallback extends AbstractProgressReporter {
	
	final String localeName;

	LocaleDownloadCallback(String localeName) {
		this.localeName = localeName;
	}
	
	/**
	 * Logs the result of the download.
	 * @param nPercentCompleted 0 when the locale was already up-to-date
	 */
	@Override
	protected void showPercent(int nPercentCompleted) {
		// Zero means the locale was already up-to-date; any other value is logged as finished.
		if (nPercentCompleted == 0) {
			LocaleManager.logger.info("LOCALE: {} already up-to-date", localeName);
		} else {
			LocaleManager.logger.info("LOCALE: finished downloading {}", localeName);
		}
	}

	@Override
	protected void showMessage(String msg) {
		// In simple error mode, the certificate exception class name is shortened to a plain
		// phrase before logging.
		if (ServerBridgeFactory.getBridge().isSimpleErrorMode()) {
			msg= msg.replace(
				"java.security.cert.CertificateException", "Certificate Error");
		}
			LocaleManager.logger.info("LOCALE: error downloading {}; {}", localeName, msg);
	}
}
