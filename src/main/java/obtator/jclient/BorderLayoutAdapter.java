/*
 * Keeps BorderLayout's size calculations but hands every layoutContainer call to the owning
 * LanguageMenu's layoutContents, skipping BorderLayout's own placement of components.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Container;

class BorderLayoutAdapter extends BorderLayout {
    final LanguageMenu owner;
    BorderLayoutAdapter(LanguageMenu lm) {
        this.owner = lm;
    }
    @Override
    public void layoutContainer(Container target) {
        owner.layoutContents(target);
    }
}
