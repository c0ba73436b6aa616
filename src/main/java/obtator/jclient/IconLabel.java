package obtator.jclient;

class IconLabel extends ThemedLabel {
   final IconifiedAction iconSource;

   IconLabel(IconifiedAction action) {
      this.iconSource = action;
      this.updateUI();
   }

   @Override
   public void updateUI() {
      super.updateUI();
      // Re-read on every UI update so a theme change refreshes the icon.
      // The JLabel constructor calls this before iconSource is set.
      if (this.iconSource != null) {
         this.setIcon(this.iconSource.getSmallIcon());
      }
   }
}
