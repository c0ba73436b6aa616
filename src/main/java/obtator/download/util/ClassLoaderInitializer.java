/*
 * Installs a given class loader, when run, as the running thread's context class loader and as the
 * "ClassLoader" entry in the Swing UI defaults.
 */
package obtator.download.util;

import javax.swing.UIManager;

class ClassLoaderInitializer implements Runnable {

    final ClassLoader loader;

    ClassLoaderInitializer(final ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Thread.currentThread().setContextClassLoader(this.loader);
        UIManager.getDefaults().put("ClassLoader", this.loader);
    }
}
