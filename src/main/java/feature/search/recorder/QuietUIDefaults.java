package feature.search.recorder;

import javax.swing.UIDefaults;

/**
 * Defaults table for JtsMultiLookAndFeel that drops reports of UI delegates that cannot be
 * created.
 */
class QuietUIDefaults extends UIDefaults
{

  // Suppresses the errors reported when a UI delegate cannot be created.
  @Override
  protected void getUIError(String msg)
  {
  }
}
