/*
 * Static native entry points that let byte-array contexts from the managed side drive the display
 * system. Each call maps its byte array onto a shared wrapper, locks on LLUIDisplay.Instance,
 * delegates to the display system and flushes the wrapper or array back.
 * initAndGetNextGraphicsContextId must run before the others, because it creates the wrappers,
 * caches, memory manager and display system they all use. Loaded fonts are kept in fontTable under
 * increasing ids. Images loaded from resources without alpha are cached by platform id.
 * refreshContent and flushContent bracket native access to managed arrays.
 */
package com.fenreren.microbsp.microui.natives;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.NativeDisplayHandler;
import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.font.FontAttributes;
import com.fenreren.display.image.ImageRegistryTable;
import com.fenreren.display.image.registry.FrontPanelImageSource;
import com.fenreren.display.image.registry.ImageCacheEntry;
import com.fenreren.display.image.registry.ImageRegistry;
import com.fenreren.render.Launcher;
import com.fenreren.memory.manager.BufferUtils;
import com.fenreren.memory.manager.MemoryManager;
import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Startup;

import ej.fp.Image;
import ej.microui.Log;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIImage;

import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * All state is static, so one display system and one set of wrappers serve every caller of this
 * class.
 */
public class NSystemDisplay implements NativeDisplayHandler {
	/**
	 * Passed as alphaMap to loadImageFromPath, this value becomes alpha byte 0x80 (-128), which
	 * the loaders treat as "no alpha".
	 */
	public static final int IMAGE_INTERNAL = -1;
	/**
	 * getFontFromBuffer adds this to fontIdOffset when it reads a font id from a handle, so it
	 * reads 4 bytes further in than where addInternalFont writes the id.
	 */
	static final int handleOffset = 4;
	static final int fontIdOffset = 0;
	/**
	 * Font id meaning "no font"; getFont and getFontFromBuffer return null for it.
	 */
	private static final int noHandle = -1;
	private static final int noFlag = 0;

	/**
	 * Set once during initialization from the arch.endianness property and read by
	 * createLcdDisplay.
	 */
	private static ByteOrder byteOrder;

	/**
	 * Maps an Integer font id to the NativeBuffer holding that font's data; closeFont stores null
	 * rather than removing the key.
	 */
	private static HashMap fontTable;
	/**
	 * Starts at -1, so the first font added by addInternalFont gets id 0, the next 1, and so on.
	 */
	private static int lastFontIndex;
	/**
	 * Maps a platform id from SpriteHeader to an ImageCacheEntry; filled only for resource images
	 * loaded without alpha.
	 */
	private static HashMap imageCache;

	private static DisplaySystemWrapper.SoftwareDrawer softwareDrawer;

	/**
	 * Each map call re-points the same wrapper instance, so a mapping stays valid only until the
	 * next map of that wrapper.
	 */
	private static SMicroUIImageWrapper imageWrapper;
	private static SMicroUIGraphicsContextWrapper graphicsContextWrapper;
	private static SMicroUIFontWrapper fontWrapper;
	private static SMicroUIRenderableStringWrapper renderableStringWrapper;
	/**
	 * Wrapper that getSource hands out when an LCD read must come from the front buffer.
	 */
	private static SMicroUIImageWrapper lcdSourceWrapper;

	private static LcdDisplayExtended displaySystem;

	/**
	 * Built during initialization from the register buffers and the four image wrappers created
	 * there.
	 */
	public static MemoryManager IceteaMemoryManager;
	/**
	 * End-of-flush event to queue after the next flushScreen; 0 means none is pending.
	 */
	private static int pendingFlushEvent;

	public static int initAndGetNextGraphicsContextId(byte[] graphicsContext, int hardwareFlags, char[] registerBuffers) {
		// Returned unchanged when a display system already exists, so a repeated call does not
		// reinitialize anything.
		int result = -9;

		if (NSystemDisplay.getDisplaySystem() == null) {
			imageWrapper = new SMicroUIImageWrapper();
			graphicsContextWrapper = new SMicroUIGraphicsContextWrapper();
			fontWrapper = new SMicroUIFontWrapper();
			renderableStringWrapper = new SMicroUIRenderableStringWrapper();
			imageCache = new HashMap(10);
			fontTable = new HashMap(10);
			lastFontIndex = -1;
			// Caches, counters and wrappers are created before the display system, because later
			// calls such as registerPendingDrawers may go through them.
			pendingFlushEvent = 0;

			SMicroUIGraphicsContextWrapper displayGC = new SMicroUIGraphicsContextWrapper();
			// wrapper used to read the display's front buffer
			SMicroUIImageWrapper lcdSource = new SMicroUIImageWrapper() {
				protected boolean isImmortal(byte[] bytes) {
					return true;
				}

				public void flush() {
				}

				public boolean isLCD() {
					return true;
				}
			};
			lcdSourceWrapper = lcdSource;
			IceteaMemoryManager = new MemoryManager(registerBuffers, new SMicroUIImageWrapper[]{
					displayGC, lcdSource, imageWrapper, graphicsContextWrapper
					});

			softwareDrawer = new DisplaySystemWrapper.SoftwareDrawer();

			// Must come before createLcdDisplay, which reads byteOrder to choose the display's
			// endianness.
			byteOrder = parseEndianness();

			Startup.initialize(true);
			Launcher.loadHuffmanTables();

			displaySystem = createLcdDisplay();

			// The display fills the mapped graphics context; its return code is the method's
			// result.
			result = getDisplaySystem().initialize(displayGC.map(graphicsContext), hardwareFlags);

			int typeId = ImageRegistryTable.register(displaySystem, displaySystem.getFormat());
			// A clone is mapped so that writing the type id into the sprite header changes the
			// copy held by lcdSource, not the caller's graphicsContext bytes.
			SpriteHeader.setIndex(lcdSource.map(graphicsContext.clone()), typeId);
			ImageRegistry registry = ImageRegistryTable.getRegistry(typeId);
			// Images of the display's registry type resolve to the current front buffer each time
			// getFPImage is called.
			registry.setSource(new FrontPanelImageSource() {
				public Image getFPImage() {
					return NSystemDisplay.getDisplaySystem().getFrontBuffer();
				}
			});

			((DisplaySystemWrapper) LLUIDisplay.Instance).registerPendingDrawers();
			// Writes the display's initialized graphics context back into the caller's byte array.
			displayGC.flush();
		}
		return result;
	}

	public static ByteOrder getEndianness() {
		return byteOrder;
	}


	/**
	 * A missing property makes toLowerCase throw; the catch swallows that, valid stays false and
	 * the RuntimeException below is thrown. Case is ignored, so "LITTLE" gives LITTLE_ENDIAN.
	 */
	private static ByteOrder parseEndianness() {
		boolean bigE = true;
		boolean valid = false;
		String property = System.getProperty("arch.endianness");

		try {
			String str = property.toLowerCase();

			if (str.equals("big")) {
				bigE = true;
				valid = true;
			} else if (str.equals("little")) {
				bigE = false;
				valid = true;
			}
		} catch (Throwable ignored) {
		}

		if (!valid) {
			throw new RuntimeException("Invalid architecture endianness: ${arch.endianness} = \'" + property + "\'");
		} else {
			return bigE ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		}
	}

	public static void setTraceGroupID(int id) {
	}

	/**
	 * Any Exception from the LcdDisplayExtended constructor is turned into an
	 * IllegalStateException with a front-panel message.
	 */
	private static LcdDisplayExtended createLcdDisplay() {
		try {
			return new LcdDisplayExtended(byteOrder == ByteOrder.BIG_ENDIAN);

		} catch (Exception e) {
			throw new IllegalStateException("Front panel initialization error: invalid front panel XML or missing a widget MicroUIDisplay (required by platform construction)");
		}
	}

	/*
	 * Get the bits per pixel of LLUIDisplay
	 * 
	 * @return	bits Number of bits for representing a pixel.
	 */
	public static int getNbBitsPerPixel() {
		// Like the other display-property accessors below, this only delegates while holding the
		// LLUIDisplay.Instance lock.
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getNbBitsPerPixel();
		}

	}

	public static boolean isColor() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().isColor();
		}
	}

	public static int getNumberOfColors() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getNumberOfColors();
		}
	}

	public static boolean isDoubleBuffered() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().isDoubleBuffered();
		}
	}

	public static boolean hasBacklight() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().hasBacklight();
		}
	}

	public static void setContrast(int value) {
		synchronized (LLUIDisplay.Instance) {
			getDisplaySystem().setContrast(value);
		}
	}

	public static int getContrast() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getContrast();
		}
	}

	public static void setBacklight(int value) {
		synchronized (LLUIDisplay.Instance) {
			getDisplaySystem().setBacklight(value);
		}
	}

	public static int getBacklight() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getBacklight();
		}
	}

	public static void linkImage(byte[] graphicsContext, int sharedMemory, boolean select) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper gcWrapper = mapSMicroUIImageWrapper(graphicsContext);
			getDisplaySystem().platformLinkImage(gcWrapper.getSMicroUIImage(), sharedMemory, select);
			// Flushing after the link writes the updated image state back into the caller's byte
			// array.
			gcWrapper.flush();
		}
	}

	public static int openOffScreen(int width, int height, byte[] graphicsContext, byte buffer_id) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			int ret = getDisplaySystem().openOffScreen(width, height, buffer_id, gcWrapper
					.getSMicroUIGraphicsContext());
			gcWrapper.flush();
			return ret;
		}
	}

	public static void closeOffScreen(byte[] graphicsContext) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);

			// Nothing is closed unless the wrapper allows reading; the cache entry goes first, so
			// findCachedImage can no longer return this image's entry.
			if (gcWrapper.requestReading()) {
				imageCache.remove(SpriteHeader.getIndex(gcWrapper.getSMicroUIGraphicsContext()));
				getDisplaySystem().closeOffScreen(gcWrapper.getSMicroUIGraphicsContext());

				gcWrapper.flush();
			}

		}
	}

	/**
	 * The pending event is queued at most once per registration and then cleared. With no event
	 * registered, only the display flush happens.
	 */
	public static void flushScreen(byte[] graphicsContext) {
		synchronized (LLUIDisplay.Instance) {
			getDisplaySystem().flush();
			int flushEvent = pendingFlushEvent;

			if (flushEvent != 0) {
				DisplaySystemWrapper.getEventQueue().enqueudEvent(flushEvent);
				pendingFlushEvent = 0;
			}

		}
	}

	/**
	 * Unlike its neighbours, this call does not take the LLUIDisplay.Instance lock.
	 */
	public static void waitFlush() {
		getDisplaySystem().waitFlush();
	}

	/**
	 * Replaces rather than queues: registering 5 and then 7 before a flush makes the second call
	 * return 5, and only 7 is enqueued.
	 */
	public static int addEndOfFlushEvent(int flushEvent) {
		synchronized (LLUIDisplay.Instance) {
			int ret = pendingFlushEvent;
			pendingFlushEvent = flushEvent;
			return ret;
		}
	}


	/*
	 *
	 *     Graphic operation
	 *
	 */

	public static void drawPolygon(byte[] graphicsContext, int[] x_y, int length) {
		// The array is refreshed before it is wrapped so native code sees the current coordinates.
		// It is released after the lock whether or not drawing took place.
		refreshContent(x_y);
		NativeBuffer direct_coord_x_y = BufferUtils.wrapInts(x_y);

		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			// Drawing is skipped when the context refuses drawing or uses a custom format, leaving
			// the target untouched.
			if (gcWrapper.requestDrawing()
					&& !LLUIDisplay.Instance.isCustomFormat(gcWrapper.getFormat())
					) {
				getDisplaySystem().drawPolygon(gcWrapper.getSMicroUIGraphicsContext(), direct_coord_x_y, length);
			}
		}
		BufferUtils.releaseInts(x_y);
	}

	public static void fillPolygon(byte[] graphicsContext, int[] x_y, int length, byte[] work) {
		refreshContent(x_y);

		// Scratch buffer handed to the display's fill; it is released with the coordinates after
		// the lock.
		NativeBuffer workBuffer = BufferUtils.wrapBytes(work);
		NativeBuffer direct_coord_x_y = BufferUtils.wrapInts(x_y);
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			if (gcWrapper.requestDrawing()
					&& !LLUIDisplay.Instance.isCustomFormat(gcWrapper.getFormat())
					) {
				getDisplaySystem().fillPolygon(gcWrapper.getSMicroUIGraphicsContext(), direct_coord_x_y, length, workBuffer);
			}
		}
		BufferUtils.releaseBytes(work);
		BufferUtils.releaseInts(x_y);
	}

	public static void drawDeformedImage(byte[] graphicsContext, byte[] image, int[] x_y, byte[] matrix) {
		refreshContent(x_y);
		NativeBuffer direct_coord_x_y = BufferUtils.wrapInts(x_y);
		NativeBuffer direct_matrix = BufferUtils.wrapBytes(matrix);

		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			// The image wrapper and the graphics-context wrapper are separate instances, so both
			// mappings are live together here.
			SMicroUIImageWrapper imageModel = mapSMicroUIImageWrapper(image);

			if (gcWrapper.requestDrawing()
					&& !imageModel.isClosed()
					&& !LLUIDisplay.Instance.isCustomFormat(gcWrapper.getFormat())
					&& !LLUIDisplay.Instance.isCustomFormat(imageModel.getFormat())
					) {
				getDisplaySystem().drawDeformedImage(gcWrapper.getSMicroUIGraphicsContext(), imageModel.getSMicroUIImage(), direct_coord_x_y, direct_matrix);
			}
		}
		BufferUtils.releaseInts(x_y);
		BufferUtils.releaseBytes(matrix);

	}

	/**
	 * Returns 0 when the image cannot be read; getSource may redirect an LCD read to the front
	 * buffer.
	 */
	public static int readPixel(byte[] image, int x, int y) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper imageModel = mapSMicroUIImageWrapper(image);

			if (imageModel.requestReading()) {
				return getSource(imageModel).readPixel(x, y);
			} else {
				return 0;
			}
		}
	}

	public static void getARGB(byte[] image, int[] rgbData, int offset, int stride, int x, int y, int width, int height) {
		NativeBuffer direct_rgbData = BufferUtils.wrapInts(rgbData);
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper imageModel = mapSMicroUIImageWrapper(image);

			if (imageModel.requestReading()
					&& !LLUIDisplay.Instance.isCustomFormat(imageModel.getFormat())
					) {
				SMicroUIImageWrapper source = getSource(imageModel);

				// The display gets the raw address of rgbData; flushContent after the lock copies
				// the written pixels back into the managed array.
				getDisplaySystem().getARGB(source.getSMicroUIImage(), direct_rgbData.getAddress(), offset, stride, x, y, width, height);
			}
		}
		flushContent(rgbData);
		BufferUtils.releaseInts(rgbData);
	}

	public static int getDisplayColor(int argbColor) {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getDisplayColor(argbColor);
		}
	}

	public static void resetClip(byte[] graphicsContext) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			GraphicsContextOps gc = gcWrapper.getSMicroUIGraphicsContext();

			// The context is updated before notifyNewClip, so the display sees the new clip.
			GraphicsContextOps.resetClip(gc);
			GraphicsContextOps.update(gc);
			getDisplaySystem().notifyNewClip(gcWrapper);
		}
	}

	public static void setClip(byte[] graphicsContext, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			GraphicsContextOps gc = gcWrapper.getSMicroUIGraphicsContext();

			GraphicsContextOps.setClip(gc, x, y, width, height);
			GraphicsContextOps.update(gc);
			getDisplaySystem().notifyNewClip(gcWrapper);
		}
	}

	public static void notifyDrawingRegion(byte[] graphicsContext) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);

			getDisplaySystem().notifyDrawingRegion();
			// Unlike the clip setters, the display is notified before the context is updated.
			GraphicsContextOps.update(gcWrapper.getSMicroUIGraphicsContext());
		}
	}

	public static void intersectClip(byte[] graphicsContext, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			GraphicsContextOps gc = gcWrapper.getSMicroUIGraphicsContext();

			GraphicsContextOps.intersectClip(gc, x, y, width, height);
			GraphicsContextOps.update(gc);
			getDisplaySystem().notifyNewClip(gcWrapper);
		}
	}

	public static void setForegroundColor(byte[] graphicsContext, int color) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);

			Log.recordEvent(/*type =*/ 63, gcWrapper.getLogIdentifier(), color);


			gcWrapper.setMicroUIColor(color);
		}
	}

	public static void setBackgroundColor(byte[] graphicsContext, int color, boolean opaque) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);

			// An opaque background logs its color; a transparent one logs only the context
			// identifier.
			if (opaque) {
				Log.recordEvent(/*type =*/ 64, gcWrapper.getLogIdentifier(), color);
			} else {
				Log.recordEvent(/*type =*/ 65, gcWrapper.getLogIdentifier());
			}

			GraphicsContextOps gc = gcWrapper.getSMicroUIGraphicsContext();

			GraphicsContextOps.setBackgroundColor(gc, color, opaque);
			GraphicsContextOps.update(gc);
		}
	}

	public static void setEllipsis(byte[] graphicsContext, int new_value) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);
			GraphicsContextOps gc = gcWrapper.getSMicroUIGraphicsContext();

			GraphicsContextOps.setEllipsis(gc, new_value);
			GraphicsContextOps.update(gc);
		}
	}

	public static int getAndClearDrawingLogFlags(byte[] graphicsContext) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper gcWrapper = mapSMicroUIGraphicsContextWrapper(graphicsContext);

			return gcWrapper.getAndClearDrawingLogFlags();
		}
	}

	/*
	 *
	 *     Image 
	 *
	 */
	public static int loadImageFromBytes(byte[] rawData, int offset, int length, int transparentColor, byte[] imageContext) {
		refreshContent(rawData, offset, length);

		// The native buffer covers [address + offset, address + offset + length); for offset 16
		// and length 100 it spans address+16 to address+116.
		int address = BufferUtils.wrapBytes(rawData).getAddress();
		NativeBuffer buffer = new NativeBuffer(
				address + offset,
				address + offset + length,
				NativeMemory.getInstance());
		// transparentColor -1 means no color key and alpha -128; otherwise the low byte of
		// transparentColor is passed as alpha.
		boolean useColorKey = transparentColor != -1;
		byte alpha = useColorKey ? (byte) transparentColor : -128;

		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper imageToHandle = mapSMicroUIImageWrapper(imageContext);
			int ret = getDisplaySystem().loadRAWImage(buffer, length, false, useColorKey, alpha, imageToHandle.getSMicroUIImage());

			// When the raw loader returns -3, the same bytes are given to the general loadImage.
			if (ret == -3) {
				ret = getDisplaySystem().loadImage(buffer, length, alpha, imageToHandle.getSMicroUIImage());
			}

			imageToHandle.flush();
			BufferUtils.releaseBytes(rawData);
			return ret;
		}
	}

	/**
	 * Only the first length bytes of path form the resource name, decoded with the platform
	 * default charset.
	 */
	public static int loadImageFromPath(byte[] path, int length, boolean isInternal, boolean isRaw, boolean isHuffman, int alphaMap, byte[] imageContext) {
		refreshContent(path, 0, length);
		String resourceName = new String(path, 0, length);
		// IMAGE_INTERNAL becomes alpha -128 (0x80); any other alphaMap is cut to its low byte.
		byte alpha = alphaMap == IMAGE_INTERNAL ? (byte) 0x80 : (byte) alphaMap;

		return isInternal ? loadImageFromResourceDirect(resourceName, alpha, imageContext) :
			loadImageFromResource(resourceName, alpha, imageContext);
	}

	private static int loadImageFromResource(String resourceName, byte alpha, byte[] imageContext) {
		// The cache is consulted only for alpha -128, because only images loaded without alpha are
		// ever cached.
		if (-128 == alpha) {
			ImageCacheEntry entry = findCachedImage(resourceName);

			if (entry != null) {
				// On a cache hit the resource is not read again; the entry is copied into
				// imageContext and 0 is returned, even for a null context.
				if (imageContext != null) {

					synchronized (LLUIDisplay.Instance) {
						entry.applyTo(imageContext);
						flushContent(imageContext);
					}
				}

				return 0;
			}
		}

		byte[] bytes = HIL.getInstance().getResourceContent(resourceName);

		// A missing resource gives -4. A null imageContext gives 0 once the resource exists,
		// without loading it.
		if (bytes == null) {
			return -4;
		} else if (imageContext == null) {
			return 0;
		} else {
			NativeBuffer buffer = BufferUtils.wrapBytes(bytes);
			int length = bytes.length;
			int ret;
			synchronized (LLUIDisplay.Instance) {
				SMicroUIImageWrapper imageToHandle = mapSMicroUIImageWrapper(imageContext);
				boolean alphaUsed = -128 != alpha;
				ret = getDisplaySystem().loadRAWImage(buffer, length, false, alphaUsed, alpha, imageToHandle.getSMicroUIImage());

				// images loaded without alpha are cached by resource name
				if (ret >= 0 && !alphaUsed) {
					int platformId = SpriteHeader.getIndex(imageToHandle.getSMicroUIImage());
					ImageRegistry registry = ImageRegistryTable.getRegistry(platformId);
					// The new entry keeps the registry's previous source and replaces it, then is
					// stored under the same platform id that closeOffScreen removes.
					ImageCacheEntry entry = new ImageCacheEntry(resourceName, imageContext, registry.getSource());
					registry.setSource(entry);
					imageCache.put(platformId, entry);
				}
				imageToHandle.flush();
			}

			BufferUtils.releaseBytes(bytes);

			return ret;
		}
	}

	/**
	 * Skips the cache and the raw loader and always uses loadImage, so nothing loaded here is
	 * cached.
	 */
	private static int loadImageFromResourceDirect(String resourceName, byte alpha, byte[] imageContext) {
		byte[] bytes = HIL.getInstance().getResourceContent(resourceName);

		if (bytes == null) {
			return -4;
		} else if (imageContext == null) {
			return 0;
		} else {
			NativeBuffer buffer = BufferUtils.wrapBytes(bytes);
			int length = bytes.length;
			int ret;
			synchronized (LLUIDisplay.Instance) {
				SMicroUIImageWrapper imageToHandle = mapSMicroUIImageWrapper(imageContext);
				ret = getDisplaySystem().loadImage(buffer, length, alpha, imageToHandle.getSMicroUIImage());
				imageToHandle.flush();
			}

			BufferUtils.releaseBytes(bytes);

			return ret;
		}
	}

	public static int loadImageFromMIS(InputStream is, int imageContentShift, int[] resultNumberOfFrames, byte[] imageContext) {
		throw new RuntimeException();
	}

	public static int convertImage(byte[] src, int width, int height, int offset, int scanLength, byte format, byte[] tgt) {
		synchronized (LLUIDisplay.Instance) {
			// The source goes through the graphics-context wrapper and the target through the
			// image wrapper, so both stay mapped together.
			SMicroUIImageWrapper srcHandle = mapSMicroUIGraphicsContextWrapper(src);
			SMicroUIImageWrapper tgtHandle = mapSMicroUIImageWrapper(tgt);

			// Returns 0 without converting or flushing when either side is closed.
			if (srcHandle.isClosed() || tgtHandle.isClosed()) {
				return 0;
			}

			int ret = getDisplaySystem().convertImage(srcHandle.getSMicroUIImage(), width, height, offset, scanLength, format, tgtHandle.getSMicroUIImage());

			srcHandle.flush();
			tgtHandle.flush();
			return ret;
		}
	}

	/**
	 * A closed image reports false without asking the display system.
	 */
	public static boolean isTransparent(byte[] src) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper srcHandle = mapSMicroUIGraphicsContextWrapper(src);
			return srcHandle.isClosed() ? false : getDisplaySystem().isTransparent(srcHandle.getSMicroUIGraphicsContext());
		}
	}

	/*
	 *
	 *     Font
	 *
	 */
	public static int addInternalFont(byte[] resourceBytes, int length, byte[] fontContext) {
		refreshContent(resourceBytes, 0, length);
		// The final byte of the given length is left out of the path, so length 12 yields an
		// 11-character name.
		String path = new String(resourceBytes, 0, length - 1);
		byte[] fontData = HIL.getInstance().getResourceContent(path);

		if (fontData == null) {
			return -4;
		} else {
			NativeBuffer buffer = BufferUtils.wrapBytes(fontData);
			NativeBuffer bufferIncludingFontId = BufferUtils.wrapBytes(fontContext);
			int result;
			synchronized (LLUIDisplay.Instance) {
				// The display writes the font's attributes directly at fontContext's native
				// address.
				result = getDisplaySystem().fillFontData(buffer, new FontAttributes(
						bufferIncludingFontId.getAddress())
						);
			}

			// On success the wrapped font data is kept in fontTable and not released, and the new
			// id is written at fontIdOffset and flushed. On failure the data is released.
			if (result == 0) {
				fontTable.put(++lastFontIndex, buffer);
				bufferIncludingFontId.writeInt(bufferIncludingFontId.getAddress() + fontIdOffset, lastFontIndex);
				flushContent(fontContext);
			} else {
				BufferUtils.releaseBytes(fontData);
			}

			BufferUtils.releaseBytes(fontContext);
			return result;
		}
	}

	public static int getExternalFontHeaderSize() {
		synchronized (LLUIDisplay.Instance) {
			return 0;
		}
	}

	/**
	 * Storing null keeps the key, so getFont returns null afterwards. Ids are not reused, since
	 * lastFontIndex only grows.
	 */
	public static void closeFont(int fontId, boolean tracing_support) {
		synchronized (LLUIDisplay.Instance) {
			fontTable.put(fontId, null);
		}
	}			

	public static int getFontDescriptor(int fontId, byte[] fontDescriptor, boolean tracing_support) {
		// The table is read before the lock is taken; an unknown or closed id passes null to the
		// display system.
		NativeBuffer buffer = (NativeBuffer) fontTable.get(fontId);
		synchronized (LLUIDisplay.Instance) {
			NativeBuffer direct_rawDescriptor = BufferUtils.wrapBytes(fontDescriptor);
			int result = getDisplaySystem().getFontDescriptor(buffer, direct_rawDescriptor);

			flushContent(fontDescriptor);
			BufferUtils.releaseBytes(fontDescriptor);
			return result;
		}
	}

	static NativeBuffer getFontFromBuffer(byte[] fontHandle) {
		NativeBuffer buffer = BufferUtils.wrapBytes(fontHandle);
		// The id is read fontIdOffset + handleOffset bytes into the handle, which is 4 bytes in.
		int fontId = buffer.readInt(buffer.getAddress() + fontIdOffset + handleOffset);
		BufferUtils.releaseBytes(fontHandle);
		return fontId == noHandle ? null : (NativeBuffer) fontTable.get(fontId);
	}

	public static NativeBuffer getFont(int fontId) {
		if (fontId == noHandle) {
			return null;
		}
		return (NativeBuffer) fontTable.get(fontId);
	}

	/**
	 * Returns -6 without touching fontIds when the handle carries noHandle or names a closed font.
	 */
	public static int getFontIdentifiers(byte[] fontHandle, int[] fontIds) {
		refreshContent(fontHandle);
		NativeBuffer buffer = getFontFromBuffer(fontHandle);
		if (buffer == null) {
			return -6;
		}
		synchronized (LLUIDisplay.Instance) {
			NativeBuffer direct_fontIds = BufferUtils.wrapInts(fontIds);
			int ret = getDisplaySystem().getFontIdentifiers(buffer, direct_fontIds);
			// Each identifier is converted with PixelBits.toBigEndianInt before the array is
			// flushed back, walking from the last index to the first.
			for (int i = fontIds.length; --i >= 0; ) {
				fontIds[i] = PixelBits.toBigEndianInt(fontIds[i]);
			}
			flushContent(fontIds);
			BufferUtils.releaseInts(fontIds);
			return ret;
		}
	}

	public static LcdDisplayExtended getDisplaySystem() {
		return displaySystem;
	}

	public static boolean refreshContent(byte[] bytes) {
		return refreshContent(bytes, 0, bytes.length);
	}

	public static boolean refreshContent(char[] bytes) {
		return refreshContent(bytes, 0, bytes.length);
	}

	public static boolean refreshContent(int[] bytes) {
		return refreshContent(bytes, 0, bytes.length);
	}

	/**
	 * Immortal arrays use the immortal refresh path; any failure in the refresh is swallowed. The
	 * returned flag lets callers choose the matching flushContent variant.
	 */
	public static boolean refreshContent(Object bytes, int offset, int length) {
		NativeInterface hil = HIL.getInstance();
		boolean isImmortal = hil.isImmortal(bytes);

		try {
			if (isImmortal) {
				hil.refreshImmortalContent(bytes, offset, length);
			} else {
				hil.refreshContent(bytes, offset, length);
			}
		} catch (Throwable ignored) {
		}

		return isImmortal;
	}

	/**
	 * Asks HIL whether the array is immortal, then writes native changes back through the matching
	 * path.
	 */
	public static void flushContent(int[] bytes) {
		flushContent(bytes, HIL.getInstance().isImmortal(bytes));
	}

	public static void flushContent(int[] bytes, boolean isImmortal) {
		NativeInterface hil = HIL.getInstance();

		if (isImmortal) {
			hil.flushImmortalContent(bytes);
		} else {
			hil.flushContent(bytes);
		}

	}

	public static void flushContent(byte[] bytes) {
		flushContent(bytes, HIL.getInstance().isImmortal(bytes));
	}

	public static void flushContent(byte[] bytes, boolean isImmortal) {
		NativeInterface hil = HIL.getInstance();

		if (isImmortal) {
			hil.flushImmortalContent(bytes);
		} else {
			hil.flushContent(bytes);
		}
	}


	/**
	 * Returns whatever context is currently mapped without mapping the argument.
	 */
	public static SMicroUIGraphicsContextWrapper getSMicroUIGraphicsContextWrapper(byte[] graphicsContext) {
		return graphicsContextWrapper;
	}

	/**
	 * Re-points the shared wrapper, so any reference obtained from an earlier map now sees this
	 * context.
	 */
	public static SMicroUIGraphicsContextWrapper mapSMicroUIGraphicsContextWrapper(byte[] graphicsContext) {
		graphicsContextWrapper.map(graphicsContext);
		return graphicsContextWrapper;
	}

	/**
	 * Will flush instance if it is the mapped instance.
	 */
	public static void notifySMicroUIGraphicsContextChanged(GraphicsContextOps gc) {
		if (graphicsContextWrapper.getSMicroUIGraphicsContext() == gc) {
			graphicsContextWrapper.flush();
		}
	}

	/**
	 * Note: the caller must flush the wrapper
	 */
	public static SMicroUIImageWrapper mapSMicroUIImageWrapper(byte[] image) {
		imageWrapper.map(image);
		return imageWrapper;
	}

	public static SMicroUIFontWrapper mapSMicroUIFontWrapper(byte[] font) {
		fontWrapper.map(font);
		return fontWrapper;
	}

	public static SMicroUIRenderableStringWrapper mapSMicroUIRenderableStringWrapper(byte[] renderableString) {
		renderableStringWrapper.map(renderableString);
		return renderableStringWrapper;
	}

	/**
	 * The front-buffer wrapper is used only for an LCD image when reads come from the front buffer
	 * and the back and front buffers differ. Otherwise the model itself is cast and returned.
	 */
	public static SMicroUIImageWrapper getSource(MicroUIImage imageModel) {
		if (imageModel.isLCD()) {
			LcdDisplayExtended dispSystem = getDisplaySystem();

			if (dispSystem.readInFrontBuffer() && dispSystem.getBackBuffer() != dispSystem.getFrontBuffer()) {
				return lcdSourceWrapper;
			}
		}

		return (SMicroUIImageWrapper) imageModel;
	}

	public static DisplaySystemWrapper.SoftwareDrawer getSoftwareDrawer() {
		return softwareDrawer;
	}

	/**
	 * Scans every cached entry and returns the first whose matches accepts the name; HashMap order
	 * decides which one if several match.
	 */
	private static ImageCacheEntry findCachedImage(String resourceName) {
		Iterator iter = imageCache.values().iterator();

		while (iter.hasNext()) {
			ImageCacheEntry entry = (ImageCacheEntry) iter.next();

			if (entry.matches(resourceName)) {
				return entry;
			}
		}

		return null;
	}
}
