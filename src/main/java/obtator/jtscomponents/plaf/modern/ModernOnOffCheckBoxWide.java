package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

/** On/off check box whose size is scaled from a separate label font. */
 class ModernOnOffCheckBoxWide extends ModernOnOffCheckBoxBase {
	
	/**
	 * Still null while the base constructor runs applySettings; the constructor applies the
	 * settings again once it is set.
	 */
	final Font labelFont;
	final ModernComponentStyler owner;
	
	ModernOnOffCheckBoxWide(ModernComponentStyler owner, String text, AbstractOnOffCheckBox.Settings settings, Font font, Font labelFont) {
		super(text, settings, font);
		this.owner = owner;
		this.labelFont = labelFont;
		// the icons the base constructor made were sized before labelFont was set
		applySettings(settings);
	}

	/**
	 * Ignores size: every scaled size is twice the label font size, so a 14pt label font gives 28.
	 */
	@Override
	protected int scaleSize(int size)
	{
		return (labelFont != null ? labelFont : font).getSize() * 2; 
	}


	@Override
	public Font getLabelFont() {
		return labelFont;
	}

}
