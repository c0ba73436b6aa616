package obtator.jclient;

class IconLabel extends ThemedLabel {
   final IconifiedAction iconSource;

   IconLabel(IconifiedAction action) {
      this.iconSource = action;
   }

   @Override
   public void updateUI() {
      super.updateUI();
      // Re-read on every UI update so a theme change refreshes the icon.
      this.setIcon(this.iconSource.getSmallIcon());
   }
}
