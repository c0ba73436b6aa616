/*
 * Paints an on/off switch icon: a rounded gradient track, an optional text label, and a round knob
 * with an optional shadow. Height, width, colors and font are fixed in the constructor from the
 * check box and schema. paintIcon translates to the icon origin and saves the hints, color and
 * font. It then draws the track, the label and the knob in that order, so the knob covers the
 * track, and restores the saved state before returning.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;

import javax.swing.Icon;

class OnOffIcon implements Icon {
   private Font labelFont;

   private final int switchHeight;
   private final int switchWidth;
   private final int knobInset;
   private final AbstractOnOffCheckBox.State state;
   private final boolean pointerShadow;
   private final Color[] borderColors;
   private final Color[] backgroundColors;
   private final Color textColor;

   final ModernOnOffCheckBoxBase checkBox;

   public OnOffIcon(ModernOnOffCheckBoxBase checkBox, AbstractOnOffCheckBox.State state, AbstractOnOffCheckBox.Schema schema) {
      this.checkBox = checkBox;
      // The icon is exactly one font size high, and the knob is a circle of that same diameter.
      this.switchHeight = checkBox.getFontSize();
      // An explicit font on the check box wins. Otherwise the label font is shrunk by a fixed
      // factor.
      this.labelFont = this.checkBox.font != null?this.checkBox.font:this.checkBox.getLabelFont().deriveFont(this.checkBox.getLabelFont().getSize() * 0.9F * 0.7647059F);
      this.switchWidth = this.checkBox.scaleSize(this.switchHeight);
      this.pointerShadow = schema.drawPointershadow();
      // the knob's shadow is shifted by a seventh of the switch height
      this.knobInset = this.pointerShadow?this.switchHeight / 7:0;
      this.state = state;
      Color selectorBorder = state.colorSelectorBorder(schema);
      // The four colors line up with SHADE_FRACTIONS: the first two stops use the selector color
      // and the last two use the state's selector border.
      this.borderColors = new Color[]{schema.colorSelector(), schema.colorSelector(), selectorBorder, selectorBorder};
      this.backgroundColors = new Color[]{this.state.colorBgUpper(schema), this.state.colorBgUpper(schema), this.state.colorBgLower(schema), this.state.colorBgLower(schema)};
      this.textColor = schema.colorText();
   }

   @Override
   public void paintIcon(Component component, Graphics g, int x, int y) {
      Graphics2D g2d = (Graphics2D)g;
      // All later drawing uses icon-local coordinates. This translate is undone at the end, so the
      // caller's Graphics ends up where it started.
      g2d.translate(x, y);
      Object oldAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      Object oldTextAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
      Color oldColor = g2d.getColor();
      Font oldFont = g2d.getFont();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB);
      this.paintTrack(g2d);
      g.setColor(this.textColor);
      g2d.setFont(this.labelFont);
      // The on text is drawn to the right of the knob's left slot. It starts at switchHeight and
      // is switchWidth minus four thirds of the height wide. For width 30 and height 12, that is x
      // 12 and width 14.
      if(this.state.drawOn() && this.checkBox.isFontMissing()) {
         ModernOnOffCheckBoxBase.drawCenteredString(g2d, this.switchHeight, 0, this.switchWidth - this.switchHeight - this.switchHeight / 3, this.switchHeight, this.checkBox.onText, this.labelFont);
      }

      if(this.state.drawOff() && this.checkBox.isFontMissing()) {
         ModernOnOffCheckBoxBase.drawCenteredString(g2d, 0, 0, this.switchWidth - this.switchHeight, this.switchHeight, this.checkBox.offText, this.labelFont);
      }

      // With width 30, height 12 and inset 1, travel is 17. Position 4 puts the knob at 17,
      // position 0 puts it at 8 (the middle), and any other value puts it at 0.
      int travel = this.switchWidth - this.switchHeight - this.knobInset;
      int knobX = this.knobPosition() == 4?travel:(this.knobPosition() == 0?travel / 2:0);
      this.paintKnob(g2d, knobX);
      g2d.setFont(oldFont);
      g2d.setColor(oldColor);
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldTextAntialiasing);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
      g2d.translate(-x, -y);
   }

   /**
    * When the settings reverse on and off, positions 4 and 2 are swapped. Position 0, the middle,
    * and any other value are left unchanged.
    */
   private int knobPosition() {
      int position = this.state.switchPosition();
      if(this.checkBox.settings.reverseOnOffPosition()) {
         if(position == 4) {
            position = 2;
         } else if(position == 2) {
            position = 4;
         }
      }

      return position;
   }

   private void paintTrack(Graphics2D g2d) {
      // The gradient runs vertically from 0 to switchHeight, so the upper background colors sit at
      // the top and the lower ones at the bottom.
      g2d.setPaint(new LinearGradientPaint(0.0F, 0.0F, 0.0F, (float)this.switchHeight, ModernOnOffCheckBoxBase.TRACK_GRADIENT_FRACTIONS, this.backgroundColors));
      // The track is filled as a top half and a bottom half, both with the same gradient paint.
      ModernOnOffCheckBoxBase.fillTopRoundRect(g2d, 0, 0, this.switchWidth, this.switchHeight);
      ModernOnOffCheckBoxBase.fillBottomRoundRect(g2d, 0, 0, this.switchWidth, this.switchHeight);
   }

   private void paintKnob(Graphics2D g2d, int x) {
      // The shadow gradient is centered one inset to the right of the knob. Its paint is set every
      // time, but the oval is filled only when pointerShadow is on.
      g2d.setPaint(new RadialGradientPaint((float)(x + this.knobInset + this.switchHeight / 2), (float)(this.switchHeight / 2), (float)(this.switchHeight / 2), ModernOnOffCheckBoxBase.ON_OFF_FRACTIONS, ModernOnOffCheckBoxBase.SHADOW_COLORS));
      if(this.pointerShadow) {
         g2d.fillOval(this.knobInset + x, 0, this.switchHeight, this.switchHeight);
      }

      // The knob is drawn after the shadow, so it sits on top and the shadow shows only on its
      // right side.
      g2d.setPaint(new RadialGradientPaint((float)(x + this.switchHeight / 2), (float)(this.switchHeight / 2), (float)(this.switchHeight / 2), ModernOnOffCheckBoxBase.SHADE_FRACTIONS, this.borderColors));
      g2d.fillOval(x, 0, this.switchHeight, this.switchHeight);
   }

   @Override
   public int getIconWidth() {
      // The reported size matches what is painted, so layouts reserve exactly the switch's area.
      return this.switchWidth;
   }

   @Override
   public int getIconHeight() {
      return this.switchHeight;
   }
}
