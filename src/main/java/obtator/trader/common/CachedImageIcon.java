/*
 * Loads named images through an ImageLocator and hands them out as Images or Swing Icons in
 * normal, dimmed, alternate and sized forms. Unsized results are kept in per-instance fields, and
 * sized ones go into the inherited cache under a key built from name, icon type and size. Every
 * render passes through renderImage or applyEffects, which take transparency from a "<name>_alpha"
 * mask when one is found, pull colours toward luminance for a scale other than 1, and can blend in
 * a tint colour. Missing images are marked by the BLANK_IMAGE and BLANK_ICON sentinels, which the
 * public getters turn into null. Call setScale before sized lookups, since the multiplier is read
 * at each call and baked into the cache key.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import trader.common.AbstractImageCache;
import trader.common.CachedImage;
import trader.common.IJtsImage.IconType;
import trader.common.ImageProvider;

import obtator.jutils.ColorUtils;
import obtator.trader.common.BasicImageIcon.ImageType;

public class CachedImageIcon extends AbstractImageCache implements ImageProvider
{
	final static Logger LOGGER = LogManager.getLogger(CachedImageIcon.class);
	/**
	 * Locator used by every constructor that is not given one.
	 */
	public final static ImageLocator DEFAULT_SOURCE = new ExtensionImageLocator(false) ;
	/**
	 * Shared waiter; each render path calls it on the source before reading its size or pixels,
	 * because Image.getWidth returns -1 until the image has loaded.
	 */
	final static ImageWaiter PRELOADER = new ImageWaiter();

	/**
	 * A factor equal to this leaves colours unchanged, and the effect loops skip the luminance
	 * step for it.
	 */
	public static final float DEFAULT_SCALE = 1.f;
	/**
	 * Keeps a quarter of each channel's distance from luminance: red 200 with luminance 100
	 * becomes 100 + 0.25 * 100 = 125.
	 */
	public static final float DIMMED_SCALE = 0.25f;
	public static final String IMAGE_DIR = "images/";

	/**
	 * Multiplier applied to the requested size by getImage(int), getIcon(int), getDimmedIcon(int)
	 * and getAltIcon(int); getIcon(IconType, int) and getScaledImage use the size as given.
	 */
	private double getScale() {
		return scale;
	}

	private final String name;
	private final String dimmedName;
	private final String altName;
	protected final ImageLocator source;
	/**
	 * The locator's fallback when it has one, otherwise the locator itself; used only to find the
	 * alpha mask.
	 */
	private final ImageLocator baseSource;
	/**
	 * Lazily filled caches: null means not yet computed, a blank sentinel means computed and
	 * missing, so the lookup is not repeated.
	 */
	private Image image = null;
	private ImageIcon dimmedIcon = null;
	private ImageIcon normalIcon = null;
	private ImageIcon altIcon = null;
	/**
	 * -1 means natural size; any other value makes the fixed-box paths render into width x height.
	 */
	private final int width;
	private final int height;
	/**
	 * Filled on the first non-null lookup and kept from then on.
	 */
	private Image   alphaImage;

	private ImageProvider fallback;
	private Image largeImage;
	private double scale = 1.0;
	private final ImageType type;

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setFallback(final ImageProvider f) {
		fallback = f;
	}

	@Override
	public void setScale(final double x) {
		// Entries already cached stay under their old scaled size, so a new multiplier produces
		// new keys rather than replacing them.
		scale = x;
	}

	/**
	 * Compared by identity only: loadImage returns it for a null name, and getImage maps it to
	 * null.
	 */
	public final static Image BLANK_IMAGE = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
	/**
	 * Compared by identity only: createIcon and createScaledIcon return it when the locator has no
	 * image.
	 */
	public final static ImageIcon BLANK_ICON = new ImageIcon(new byte[] {});

	public CachedImageIcon(final String name, final ImageType type) {
		this(name, null, null, DEFAULT_SOURCE, -1, -1, type);
	}

	public CachedImageIcon(final String name) {
		this(name, -1);
	}

	/**
	 * Passes height on as both box dimensions, so the default -1 from the one-argument constructor
	 * means natural size and 24 means a 24 x 24 box.
	 */
	public CachedImageIcon(final String name, final int height) {
		this(name, (String) null, height);
	}

	public CachedImageIcon(final String name, final int width, final int height) {
		this(name, (String) null, width, height);
	}

	public CachedImageIcon(final String name, final ImageLocator source, final int width, final int height) {
		this(name, null, null, source, width, height);
	}

	public CachedImageIcon(final String name, final ImageLocator source, final int height) {
		this(name, null, null, source, height, height);
	}

	public CachedImageIcon(final String name, final ImageLocator source) {
		this(name, source, -1);
	}

	public CachedImageIcon(final String name, final String dimmedName, final int width, final int height) {
		this(name, dimmedName, null, DEFAULT_SOURCE, width, height);
	}

	public CachedImageIcon(final String name, final String dimmedName, final int height) {
		this(name, dimmedName, DEFAULT_SOURCE, height, height);
	}

	public CachedImageIcon(final String name, final String dimmedName, final ImageLocator source, final int width,
			final int height) {
		this(name, dimmedName, null, source, width, height);
	}

	public CachedImageIcon(final String name, final String dimmedName, final String altName, final int width,
			final int height) {
		this(name, dimmedName, altName, DEFAULT_SOURCE, width, height);
	}

	public CachedImageIcon(final String name, final String dimmedName, final String altName, final ImageLocator source,
			final int width, final int height) {
		this(name, dimmedName, altName, source, width, height, ImageType.DEFAULT);
	}

	/**
	 * source must be non-null because its fallback is read here; a null type becomes
	 * ImageType.DEFAULT.
	 */
	public CachedImageIcon(final String name, final String dimmedName, final String altName, final ImageLocator source,
			final int width, final int height, final ImageType type) {
		this.name = name;
		this.dimmedName = dimmedName;
		this.altName = altName;

		this.source = source;
		baseSource = source.getFallback() == null ? source : source.getFallback();

		this.width = width;
		this.height = height;
		this.type = type == null ? ImageType.DEFAULT : type;
	}

	/**
	 * The new instance starts with empty per-instance fields, and it does not carry over scale or
	 * fallback.
	 */
	public CachedImageIcon withSize(int size) {
		return new CachedImageIcon(name, dimmedName, altName, source, size, size, type);
	}

	/**
	 * A null from the locator leaves the field null, so the lookup runs again on the next call.
	 */
	@Override
	public Image getImage() {
		if (image == null) {
			image = loadImage(name);
		}
		return image != BLANK_IMAGE ? image : null;
	}

	/**
	 * For size 16 at scale 1.5 the image is loaded and keyed at 24; only results that are neither
	 * null nor blank are stored, so a missing image is looked up again each time.
	 */
	@Override
	public Image getImage(final int size) {
		if (size < 0) {
			return getImage();
		}

		Image val;

		int tint = (int) (size * getScale());
		String cacheKey = cacheKey(name, IconType.IMAGE, tint);
		CachedImage img = (CachedImage) getCache().get(cacheKey);
		if (img == null) {
			val = loadImage(name, tint);
			if (val != null && val != BLANK_IMAGE) {
				getCache().put(cacheKey, new CachedImage(val));
			}
		} else {
			val = img.getImage();
		}
		return val != BLANK_IMAGE ? val : null;
	}

	@Override
	public Icon getIcon(final int size) {
		if (size < 0) {
			return getIcon();
		}
		// A negative size has already been routed to getIcon() above, so this product is never
		// taken for it.
		int tint = (int) (size * getScale());
		// Without a separate dimmed image the icon is drawn dimmed unless missing images are allowed
		if (dimmedName == null && !source.isAllowMissing()) {
			return loadIcon(name, IconType.DIMMED, tint);
		}
		return loadIcon(name, IconType.NORMAL, tint);
	}

	/**
	 * In a fixed box with no dimmed name and missing images not allowed, even the normal icon is
	 * rendered at DIMMED_SCALE; otherwise it is full colour.
	 */
	@Override
	public Icon getIcon() {
		if (normalIcon == null) {
			if (dimmedName == null && width != -1 && !source.isAllowMissing()) {
				normalIcon = createIcon(name, DIMMED_SCALE);
			} else {
				normalIcon = createIcon(name, DEFAULT_SCALE);
			}
		}
		return normalIcon != BLANK_ICON ? normalIcon : null;
	}

	/**
	 * Sizes of zero or less fall back to the unsized icon.
	 */
	public Icon getIcon(final IconType type, final int size) {
		if (size > 0) {
			return loadIcon(name, type, size);
		} else {
			return getIcon();
		}
	}

	/**
	 * The key includes the type, so DIMMED and NORMAL renderings of the same name at the same size
	 * are separate entries; whatever createScaledIcon returns is stored.
	 */
	private Icon loadIcon(final String iconName, final IconType type, final int size) {
		String cacheKey = cacheKey(iconName, type, size);
		CachedImage img = (CachedImage) getCache().get(cacheKey);
		if (img == null) {
			ImageIcon icon = createScaledIcon(iconName,
					(type == IconType.DIMMED) ? DIMMED_SCALE : DEFAULT_SCALE, size);
			getCache().put(cacheKey, new CachedImage(icon));
			return icon;
		}
		return img.getIcon();
	}

	/**
	 * Fixed-box instances always render into the box; natural-size instances keep the locator's
	 * icon for animations and otherwise get effects applied at the image's own size.
	 */
	private ImageIcon createIcon(final String iconName, final float scale) {
		Image im = iconName != null ? source.getImage(iconName) : null;

		if (im == null) {
			return BLANK_ICON;
		}

		if (width != -1) {
			return new ImageIcon(renderImage(im, scale));
		}

		// Animated images are taken as the locator's icon so the animation is kept
		if (type == ImageType.ANIMATED) {
			ImageIcon i = source.getIcon(iconName);
			if (i != null) {
				return i;
			}
		}
		return new ImageIcon(applyEffects(im, scale));
	}

	/**
	 * Effects run at natural size first, and then the result is scaled to the requested width.
	 */
	protected ImageIcon createScaledIcon(final String iconName, final float scale, final int size) {
		Image im = iconName != null ? source.getImage(iconName) : null;

		if (im == null) {
			return BLANK_ICON;
		}
		im = applyEffects(im, scale);

		int width = im.getWidth(null);

		if (width == size) {
			return new ImageIcon(im);
		}

		int height = im.getHeight(null);
		int newHeight = size;
		if (height != width) {
			// Keeps the aspect ratio: a 32 x 16 image asked for at 16 gives 16 / (32 / 16) = 8, so
			// 16 x 8.
			newHeight = (int) Math.round(height / ((double) width / size));
		}

		return new ImageIcon(im.getScaledInstance(size, newHeight, java.awt.Image.SCALE_SMOOTH));
	}

	/**
	 * Uses the plain name at full colour in the same case where getIcon() dims it; otherwise
	 * dimmedName is loaded, and a null dimmedName yields BLANK_ICON and so null.
	 */
	@Override
	public Icon getDimmedIcon() {
		if (dimmedIcon == null) {
			if (dimmedName == null && width != -1 && !source.isAllowMissing()) {
				dimmedIcon = createIcon(name, DEFAULT_SCALE);
			} else {
				dimmedIcon = createIcon(dimmedName, DEFAULT_SCALE);
			}
		}
		return dimmedIcon != BLANK_ICON ? dimmedIcon : null;
	}

	@Override
	public Icon getDimmedIcon(final int x) {
		// Scaled before the sign test; a negative x returns below without using it.
		int size = (int) (x * getScale());
		if (x < 0) {
			return getDimmedIcon();
		}
		String iconName = dimmedName;
		if (iconName == null) {
			iconName = name;
		}
		// Uses type NORMAL, so the dimmed icon at a size is whichever image is chosen, with no
		// desaturation.
		return loadIcon(iconName, IconType.NORMAL, size);
	}

	/**
	 * In the fixed-box case with no alt name, the alt icon is the dimmed icon; when that is null
	 * the field stays null and is recomputed on the next call.
	 */
	@Override
	public Icon getAltIcon() {
		if (altIcon == null) {
			if (altName == null && width != -1 && !source.isAllowMissing()) {
				altIcon = (ImageIcon) getDimmedIcon();
			} else {
				altIcon = createIcon(altName, DEFAULT_SCALE);
			}
		}
		return altIcon != BLANK_ICON ? altIcon : null;
	}

	@Override
	public Icon getAltIcon(final int x) {
		if (x < 0) {
			return getAltIcon();
		}
		int size = (int) (x * getScale());
		// The unscaled x is passed on, because getDimmedIcon applies the multiplier itself.
		if (altName == null) {
			return getDimmedIcon(x);
		}
		return loadIcon(altName, IconType.NORMAL, size);
	}

	private Image loadImage(final String name) {
		return loadImage(name, -1);
	}

	/**
	 * A fixed box overrides size1 and renders into the box; size1 of -1 returns the raw locator
	 * image; any other size gets effects and then goes to the inherited two-argument scaleImage.
	 */
	private Image loadImage(final String name, final int size1) {
		Image im = name != null ? source.getImage(name) : BLANK_IMAGE;
		if (im == BLANK_IMAGE || im == null) {
			return im;
		}
		if (width != -1) {
			return renderImage(im, DEFAULT_SCALE);
		}
		if (size1 == -1) {
			return im;
		}
		return scaleImage(size1, applyEffects(im, DEFAULT_SCALE));
	}

	/**
	 * With no size given, the box dimensions are used; when they are -1 the rendered image keeps
	 * the base icon's own size.
	 */
	public Icon getIcon(final Color adjustment) {
		return getIcon(adjustment, width);
	}

	public Icon getIcon(final Color adjustment, final int width) {
		return getIcon(adjustment, width, height);
	}

	public Icon getIcon(final Color adjustment, final int width, final int height) {
		return getIcon(adjustment, width, height, false, DEFAULT_SCALE);
	}

	/**
	 * Starts from getIcon(), so in the fixed-box case with no dimmed name the tint is laid over an
	 * icon that is already desaturated.
	 */
	public Icon getIcon(final Color adjustment, final int width, final int height, final boolean adjustAlpha,
			final float scale) {
		Icon base = getIcon();
		if (base == null) {
			return null;
		}
		Image im = ((ImageIcon) base).getImage();
		int w = width != -1 ? width : im.getWidth(null);
		int h = height != -1 ? height : im.getHeight(null);
		return new javax.swing.ImageIcon(renderImage(im, w, h, adjustAlpha, scale, adjustment));
	}

	/**
	 * Built once from a fixed width and then reused.
	 */
	@Override
	public Image getLargeImage() {
		if (largeImage == null) {
			largeImage = createLargeImage();
		}
		return largeImage;
	}

	@Override
	public Image createLargeImage() {
		return getSizedImage(36);
	}

	@Override
	public ImageProvider getFallback() {
		return fallback;
	}

	@Override
	public Image getSizedImage(final int width) {
		return getScaledImage(width, DEFAULT_SCALE);
	}

	/**
	 * Natural-size instances delegate to getImage(size) and ignore the scale argument; fixed-box
	 * ones render from the raw locator image with thresholded alpha.
	 */
	@Override
	public Image getScaledImage(final int size, final float scale) {
		if (width == -1) {
			return getImage(size);
		}
		Image originalImage = name != null ? source.getImage(name) : BLANK_IMAGE;
		if (originalImage == null) {
			return null;
		}
		PRELOADER.loadImage(originalImage);
		// Held as a double so the ratio below is not integer division: a 40 x 20 image at size 20
		// gives 20 / (40.0 / 20) = 10.
		double origWidth = originalImage.getWidth(null);
		int origHeight = originalImage.getHeight(null);
		int newHeight = size;
		// Keep the aspect ratio of the source image
		if (origWidth != origHeight) {
			newHeight = (int) Math.round(origHeight / (origWidth / size));
		}
		return renderImage(originalImage, size, newHeight, true, scale);
	}

	public Image scaleImage(Image src) {
		return renderImage(src, width, height, true, DEFAULT_SCALE);
	}

	private Image renderImage(Image src, final float scale) {
		return renderImage(src, width, height, false, scale);
	}

	private Image renderImage(Image src, final int width, final int height, final boolean preserveAlpha,
			final float scale) {
		return renderImage(src, width, height, preserveAlpha, scale, null);
	}

	/**
	 * Stretches both the source and the alpha mask to width x height, so both must be positive, as
	 * BufferedImage rejects sizes of zero or less. The mask always replaces the source's own
	 * transparency here.
	 */
	public Image renderImage(Image src, int width, int height, boolean preserveAlpha, float scale, Color adj) {
		Image source = src;

		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		rh.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		rh.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		rh.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		Image alpha = getAlphaImage();

		// Load the source image
		PRELOADER.loadImage(src);

		// Result image plus a grey image holding the alpha mask
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		BufferedImage alphaGrid = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

		Graphics2D graphics = result.createGraphics();
		Graphics2D alphagraphics = alphaGrid.createGraphics();

		graphics.setRenderingHints(rh);
		alphagraphics.setRenderingHints(rh);

		graphics.drawImage(source, 0, 0, width, height, null);
		alphagraphics.drawImage(alpha, 0, 0, width, height, null);

		// Take the alpha channel from the inverted alpha mask
		WritableRaster resultRast = result.getRaster();
		WritableRaster invertedRast = alphaGrid.getRaster();

		int[] pixel = new int[] { 0, 0, 0, 0 };
		int[] aPixel = new int[] { 0, 0, 0, 0 };

		for (int X = 0; X < width; X++) {
			for (int Y = 0; Y < height; Y++) {
				pixel = resultRast.getPixel(X, Y, pixel);
				aPixel = invertedRast.getPixel(X, Y, aPixel);

				// The mask is inverted: grey 0 gives alpha 255 (opaque) and grey 255 gives alpha
				// 0.
				pixel[3] = 255 - aPixel[0];

				if (preserveAlpha) {
					// Thresholds to hard edges, so alpha 201 becomes 255 and alpha 200 becomes 0.
					pixel[3] = (pixel[3] > 200) ? 255 : 0;
				}
				if (scale != DEFAULT_SCALE) {
					double luminance = ColorUtils.weightedLuminance(pixel);
					// Moves each channel toward the weighted luminance: a scale of 0 gives grey,
					// and a scale of 1 is skipped above.
					pixel[0] = (int) (luminance + (scale * (pixel[0] - luminance)));
					pixel[1] = (int) (luminance + (scale * (pixel[1] - luminance)));
					pixel[2] = (int) (luminance + (scale * (pixel[2] - luminance)));
				}
				// The tint is applied after desaturation, so it blends with the already-pulled
				// colours.
				if (adj != null) {
					Color pixelColor = new Color(pixel[0], pixel[1], pixel[2]);
					Color colorAdjust = ColorUtils.blendByBrightness(pixelColor, adj);

					pixel[0] = colorAdjust.getRed();
					pixel[1] = colorAdjust.getGreen();
					pixel[2] = colorAdjust.getBlue();
				}

				resultRast.setPixel(X, Y, pixel);
			}
		}
		return result;
	}

	/**
	 * Natural-size effects with no thresholding and no tint.
	 */
	protected final Image applyEffects(final Image im, final float scale) {
		return applyEffects(im, scale, false, null);
	}

	/**
	 * The output keeps the input's dimensions, read only after PRELOADER has waited for the image
	 * to load.
	 */
	protected Image applyEffects(final Image im, final float factor, final boolean adjustAlpha, final Color adj) {
		Image target = im;

		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		rh.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		rh.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		rh.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Load the source image
		PRELOADER.loadImage(im);

		int width = im.getWidth(null);
		int height = im.getHeight(null);

		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

		Graphics2D graphics = out.createGraphics();
		graphics.setRenderingHints(rh);
		graphics.drawImage(target, 0, 0, width, height, null);

		WritableRaster resultRast = out.getRaster();

		// Looked up with showDefault false, unlike renderImage, but the field caches whichever
		// call first finds a mask.
		Image srcImage = getAlphaImage(false);

		// Without a mask the image's own alpha channel is kept and only thresholded or recoloured.
		if (srcImage == null) {
			// No alpha mask: keep the image's own alpha channel
			int[] pixel = new int[] { 0, 0, 0, 0 };
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					pixel = resultRast.getPixel(x, y, pixel);

					if (adjustAlpha) {
						pixel[3] = (pixel[3] > 200) ? 255 : 0;
					}
					if (factor != DEFAULT_SCALE) {
						double luminance = ColorUtils.weightedLuminance(pixel);
						pixel[0] = (int) (luminance + (factor * (pixel[0] - luminance)));
						pixel[1] = (int) (luminance + (factor * (pixel[1] - luminance)));
						pixel[2] = (int) (luminance + (factor * (pixel[2] - luminance)));
					}
					if (adj != null) {
						Color pixelColor = new Color(pixel[0], pixel[1], pixel[2]);
						Color colorAdjust = ColorUtils.blendByBrightness(pixelColor, adj);

						pixel[0] = colorAdjust.getRed();
						pixel[1] = colorAdjust.getGreen();
						pixel[2] = colorAdjust.getBlue();
					}

					resultRast.setPixel(x, y, pixel);
				}
			}
		} else {
			// The mask is stretched to the image size and inverted per pixel, as in renderImage.
			BufferedImage alpha = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D alphaGraphics = alpha.createGraphics();

			alphaGraphics.setRenderingHints(rh);
			alphaGraphics.drawImage(srcImage, 0, 0, width, height, null);

			WritableRaster invertedRast = alpha.getRaster();

			int[] pixel = new int[] { 0, 0, 0, 0 };
			int[] aPixel = new int[] { 0, 0, 0, 0 };
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					pixel = resultRast.getPixel(x, y, pixel);
					aPixel = invertedRast.getPixel(x, y, aPixel);

					pixel[3] = 255 - aPixel[0];

					if (adjustAlpha) {
						pixel[3] = (pixel[3] > 200) ? 255 : 0;
					}
					if (factor != DEFAULT_SCALE) {
						double luminance = ColorUtils.weightedLuminance(pixel);
						pixel[0] = (int) (luminance + (factor * (pixel[0] - luminance)));
						pixel[1] = (int) (luminance + (factor * (pixel[1] - luminance)));
						pixel[2] = (int) (luminance + (factor * (pixel[2] - luminance)));
					}
					if (adj != null) {
						Color pixelColor = new Color(pixel[0], pixel[1], pixel[2]);
						Color colorAdjust = ColorUtils.blendByBrightness(pixelColor, adj);

						pixel[0] = colorAdjust.getRed();
						pixel[1] = colorAdjust.getGreen();
						pixel[2] = colorAdjust.getBlue();
					}

					resultRast.setPixel(x, y, pixel);
				}
			}
		}
		return out;
	}

	@Override
	public Image getAlphaImage() {
		return getAlphaImage(true);
	}

	/**
	 * The showDefault flag matters only until a mask is found; after that the cached image is
	 * returned whatever the flag.
	 */
	private Image getAlphaImage(final boolean showDefault) {
		if (alphaImage == null) {
			alphaImage = baseSource.findImage(getAlphaName(), showDefault);
		}
		return alphaImage;
	}

	/**
	 * For a name "chart" the mask is looked up as "chart_alpha".
	 */
	protected String getAlphaName() {
		return name + "_alpha";
	}

	/**
	 * Flushes the pixel data of the normal, dimmed and large images but keeps the fields, so later
	 * getters return the same objects; the base image and the alt icon are left alone.
	 */
	public void flush2() {
		if (normalIcon != null) {
			normalIcon.getImage().flush();
		}
		if (dimmedIcon != null) {
			dimmedIcon.getImage().flush();
		}
		if (largeImage != null) {
			largeImage.flush();
		}
	}
}
