package app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import app.game2.DeviceUtil;
import app.ads.AdException;
import app.animation.interpolator.AnimationSet;
import app.particle.ParticleSystem;
import app.particle.ParticleSystem.Particle;
import app.particle.ParticleSystem.ParticleParams;
import app.sprite.GLState;
import app.sprite.LineShape;
import app.sprite.ShaderProgram;
import app.sprite.Sprite;
import app.sprite.TextureAtlas;
import app.text.TextLabel;
import mobi.teldebex.gamelib.GLView;

/**
 * Menu made of stacked items, optionally with one or two action buttons below them and a particle
 * emitter. Call layout() before draw() or onTimer(), because the buttons, item widgets and emitter
 * are created there.
 */
public final class MenuLayout extends Element {

	// MenuLayout constructor
	public MenuLayout(int type) {
		super(type);
	}

	// margin derived from a slot height
	public static float marginFor(float slotPx) {
		// 5% of slot height
		final float MARGIN_PERCENT = 0.05f;
		// Margin is 5% of the slot height, taken before the pixel-to-mm conversion. For example, a
		// 200 px slot gives 10 px.
		return DeviceUtil.pxToMm(slotPx * MARGIN_PERCENT);
	}

	// callback from actors (TouchItem.TouchItemListener)
	@Override
	public void onEvent(TouchItem item, int id) {
		if (item instanceof Actor) {
			// target could be left button, right button or generic menu item
			Actor src = (Actor) item;
			// Action 1 is the left button and action 2 the right one, matching the eventIndex
			// values set in layout(). Any other actor reports its own eventIndex.
			if (src == leftWidget)
				manager.dispatchAction(this, 1);
			else if (src == rightWidget)
				manager.dispatchAction(this, 2);
			else
				manager.dispatchAction(this, src.eventIndex);
			// hide menu after event dispatch
			fadeOut();
		}
	}

	// override: dispatch a close action
	@Override
	public void onBack() {
		// A locked menu always closes with action 1. An active one sends 0 when startOpen is set
		// and 2 otherwise. In any other state, back does nothing.
		if (locked) {
			manager.dispatchAction(this, 1);
			fadeOut();
		} else if (isActive()) {
			manager.dispatchAction(this, startOpen ? 0 : 2);
			fadeOut();
		}
	}

	// override: release graphic resources
	@Override
	public void onDestroy() {
		for (MenuItem item : items)
			item.release();
	}

	// override: delegate touch events to actors or intercept when locked
	@Override
	public boolean onTouch(int action, float xLocal, float yLocal) {
		// While locked, any touch dismisses with action 1, even before the menu is ready.
		if (locked) {
			manager.dispatchAction(this, 1);
			fadeOut();
			return true;
		}
		// adjust y with layout offset
		yLocal -= bounds.top;
		// let each item try to consume touch
		for (MenuItem item : items)
			if (item.onTouch(action, xLocal, yLocal))
				return true;
		// also dispatch to action buttons
		xLocal -= bounds.left;
		// Items get x unshifted, but buttons get x relative to bounds.left, since the subtraction
		// happens only after the item loop.
		if (leftWidget != null && leftWidget.dispatchTouch(action, xLocal, yLocal))
			return true;
		if (rightWidget != null && rightWidget.dispatchTouch(action, xLocal, yLocal))
			return true;
		// the touch is always consumed
		return true;
	}

	// override: draw any particle effects for the menu
	@Override
	public void drawParticles() {
		if (hasParticles && particles.isActive) {
			// set additive blend mode for particles
			if (particles.params.blendType == 0)
				GLES20.glBlendFunc(1, 1);
			// draw all particles
			for (Particle p : particles.parts)
				if (p.isActive)
					GLView.Sprite2DDrawRot(p.spr.handle, p.cX, p.cY, p.cRot);
			// restore default blend mode
			if (particles.params.blendType == 0)
				GLState.endPass();
		}
	}

	// override: draw menu items and any action buttons
	@Override
	public void draw(float yPos) {
		RectF rc = bounds;
		// position used for individual items
		float xLeft = rc.left;
		// Items are drawn around the horizontal center, and buttons from the left edge plus their
		// own offsets.
		float xCenter = rc.centerX();
		// draw all child items
		for (MenuItem child : items)
			child.draw(xCenter, yPos);
		// draw buttons if not locked (locked menu doesn't allow actions)
		if (!locked && leftWidget != null) {
			// always draw left, and right when present
			leftWidget.draw(xLeft, yPos);
			// A right button is drawn only alongside a left one, matching layout(), which builds
			// buttons only when leftSpec is set.
			if (rightWidget != null)
				rightWidget.draw(xLeft, yPos);
		}
	}

	// override: reset internal animation timers
	@Override
	public void onResume() {
		// Clearing ready lets onTimer() start the button press animation again on the next
		// completion.
		elapsedTime = 0;
		ready = false;
	}

	// override: start release animation on the buttons
	@Override
	public void onPause() {
		if (!locked && leftWidget != null) {
			// start release animation for buttons
			leftWidget.startRelease();
			if (rightWidget != null)
				rightWidget.startRelease();
		}
	}

	// override: animate layout elements and any item-specific timers
	@Override
	public void onTimer(int elapsed) {
		// update child widgets (each returns done flag)
		boolean allDone = true;
		// The non-short-circuit &= makes every child update each frame, even after one reports not
		// done.
		for (MenuItem child : items)
			allDone &= child.update(elapsed);
		// transition to ready state when all items are done
		if (!ready && allDone) {
			// Set only once per onResume(), so startPress runs a single time.
			ready = true;
			// start press animation on buttons when menu becomes ready
			if (!locked && leftWidget != null) {
				leftWidget.startPress();
				if (rightWidget != null)
					rightWidget.startPress();
			}
		}
		// update button animations
		if (!locked && leftWidget != null) {
			leftWidget.updateAnimation(elapsed);
			if (rightWidget != null)
				rightWidget.updateAnimation(elapsed);
		}
		// update particles and emit new ones into the free slots
		if (hasParticles && particles.isActive) {
			ParticleSystem sys = particles;
			// Starts as "all slots live". Each dead slot that can no longer be refilled because
			// the emit limit is reached decrements it.
			int liveSlots = sys.maxParts;
			int emitLimit = sys.params.emitNumParts;
			for (int slot = 0; slot < sys.maxParts; slot++) {
				if (!sys.parts[slot].update(elapsed)) {
					if (sys.countEmittedParts < emitLimit) {
						// While OnSystemStop is set, a dead slot is not refilled, but it still
						// counts toward countEmittedParts below.
						if (!ParticleSystem.OnSystemStop) {
							int sprIndex = sys.params.sprsList[GLView.random.nextInt(sys.numPartsTypes)];
							sys.pntTmp.set(sys.pEmitCenter);
							ParticleParams params = sys.params;
							int emZoneType = params.emZoneType;
							// emZoneType 1 is a rectangle and 2 is a ring. Any other value emits
							// exactly at pEmitCenter.
							if (emZoneType != 1) {
								if (emZoneType == 2) {
									// random point inside a ring
									float radiusMin = params.emZoneRadius[0];
									float radiusRnd = GLView.random.nextFloat();
									float[] emZoneRadius = sys.params.emZoneRadius;
									// The radius is uniform between the inner and outer radii. For
									// example, 10 and 30 with rnd 0.5 give 20.
									float radius = (emZoneRadius[1] - emZoneRadius[0]) * radiusRnd + radiusMin;
									double angle = GLView.random.nextFloat() * 6.283185307179586;
									double dist = radius;
									sys.pntTmp.offset((float) (Math.cos(angle) * dist), (float) (Math.sin(angle) * dist));
								}
							} else {
								// random point inside a rectangle
								float dx = (GLView.random.nextFloat() - 0.5F) * sys.params.emZoneRectWH[0];
								// Offsets span -w/2 to w/2 around the center. Because layout()
								// sets the height to 0, dy is always 0 there, and particles come
								// from a horizontal line.
								float dy = (GLView.random.nextFloat() - 0.5F) * sys.params.emZoneRectWH[1];
								sys.pntTmp.offset(dx, dy);
							}
							TextureAtlas.Region[] regions = GLState.getAtlas(sys.iAtlas).regions;
							float maxSide = Math.max(regions[sprIndex].width, regions[sprIndex].height);
							// Normalises the sprite's longer side to baseParticleSizeWH. A 64x32
							// region with base 16 gives 0.25.
							float sizeScale = sys.baseParticleSizeWH / maxSide;
							float scaleStart = sys.params.randomFloatInRange(sys.params.pScaleS);
							float scaleEnd = sys.params.randomFloatInRange(sys.params.pScaleE);
							boolean flipH;
							if (sys.params.sprFlipH)
								flipH = GLView.random.nextBoolean();
							else
								flipH = false;
							boolean flipV;
							if (sys.params.sprFlipV)
								flipV = GLView.random.nextBoolean();
							else
								flipV = false;
							int lifeTime = sys.params.randomIntInRange(sys.params.pLiveTime);
							Particle part = sys.parts[slot];
							// The region is reassigned only when the sprite or flip changes, so
							// reused slots skip the setRegion call.
							if (part.iSpr != sprIndex || part.flipH != flipH || part.flipV != flipV) {
								part.iSpr = sprIndex;
								part.flipH = flipH;
								part.flipV = flipV;
								if (!flipH && !flipV)
									part.spr.setRegion(part.sys.iAtlas, sprIndex);
								else
									part.spr.setRegionFlip(part.sys.iAtlas, sprIndex, part.flipH, part.flipV);
							}
							part.spr.setScale(part.sScl);
							part.cScl = part.sScl;
							float startScale = scaleStart * sizeScale;
							part.sScl = startScale;
							part.cScl = startScale;
							part.spr.setScale(startScale);
							// dScl is the change from start to end scale. For example, scaleStart
							// 2, scaleEnd 4 and sizeScale 0.25 give a start of 0.5 and dScl 0.5.
							part.dScl = sizeScale * scaleEnd - startScale;
							int alphaStart = sys.params.randomIntInRange(sys.params.pColAlphaS);
							int alphaEnd = sys.params.randomIntInRange(sys.params.pColAlphaE);
							part.sAlp = alphaStart;
							part.dAlp = alphaEnd - alphaStart;
							// Alpha is packed into the top byte for setColor, so it is expected in
							// 0..255. For example, 128 becomes 0x80000000.
							part.cAlp24 = alphaStart << 24;
							int hueStart = sys.params.randomIntInRange(sys.params.pColHueS);
							int hueEnd = sys.params.randomIntInRange(sys.params.pColHueE);
							part.sHue = hueStart;
							part.cHue = hueStart;
							part.dHue = hueEnd - hueStart;
							int satStart = sys.params.randomIntInRange(sys.params.pColSatS);
							int satEnd = sys.params.randomIntInRange(sys.params.pColSatE);
							part.sSat = satStart;
							part.cSat = satStart;
							part.dSat = satEnd - satStart;
							int lgtStart = sys.params.randomIntInRange(sys.params.pColLgtS);
							int lgtEnd = sys.params.randomIntInRange(sys.params.pColLgtE);
							part.sLgt = lgtStart;
							part.cLgt = lgtStart;
							part.dLgt = lgtEnd - lgtStart;
							// Masking with the 24-bit particleTint tints the HSL result and keeps it
							// from touching the alpha byte ORed in below.
							int rgb = part.cRGB = DeviceUtil.hsvToRgb(part.cHue, part.cSat, lgtStart) & particleTint;
							part.spr.setColor(rgb | part.cAlp24);
							float rotStart = sys.params.randomFloatInRange(sys.params.pRotAngleS_Deg);
							int rotDir = sys.params.pRotDir;
							if (rotDir == 0) {
								// random rotation direction
								if (GLView.random.nextBoolean())
									rotDir = 1;
								else
									rotDir = -1;
							}
							float dirSign = rotDir;
							// The configured speed is divided by 10 and given the chosen sign. For
							// example, 5 with direction -1 gives -0.5.
							float rotSpeed = sys.params.randomFloatInRange(sys.params.pRotSpeed_DegMSec) * dirSign / 10.0F;
							part.sRot = rotStart;
							part.cRot = rotStart;
							part.vRot = rotSpeed;
							// Speed is divided by 100, and the angle is given in degrees. For
							// example, 50 at 90° gives vLinX ≈ 0 and vLinY 0.5.
							float linSpeed = sys.params.randomFloatInRange(sys.params.pLinSpeedS) / 100.0F;
							double linAngle = Math.toRadians(sys.params.randomFloatInRange(sys.params.pLinSpeedAngle_Deg));
							double speed = linSpeed;
							part.vLinX = (float) (Math.cos(linAngle) * speed);
							part.vLinY = (float) (Math.sin(linAngle) * speed);
							part.maxTime = lifeTime;
							PointF pntTmp = sys.pntTmp;
							float px = pntTmp.x;
							float py = pntTmp.y;
							// first emission starts particles at random points of their life
							int startTime = sys.is1stEmit ? -GLView.random.nextInt(sys.params.pLiveTime[0]) / 2 : 0;
							part.x0 = px;
							part.cX = px;
							part.y0 = py;
							part.cY = py;
							part.timer = startTime;
							part.isActive = true;
						}
						// A freshly emitted particle advances by this frame's elapsed time right
						// away.
						sys.parts[slot].update(elapsed);
						sys.countEmittedParts++;
					} else {
						liveSlots--;
					}
				}
			}
			// Cleared after the first full pass, so only the initial burst is staggered.
			sys.is1stEmit = false;
			// The system stops only when every slot is dead and no more emissions are allowed.
			if (liveSlots <= 0 && sys.countEmittedParts >= emitLimit)
				sys.isActive = false;
		}
	}

	@Override
	public boolean onUpdate(int delta) { // returns `true` to trigger auto-close
		// if menu is locked we use elapsed time to auto-close after timeout
		if (!locked || !ready)
			return false;
		// Counts only while locked and ready. onResume() clears the total.
		elapsedTime += delta;
		if (elapsedTime >= hideDelay) {
			// time-out dismisses via action 1
			manager.dispatchAction(this, 1);
			return true;
		}
		return false;
	}

	// override: calculate layout metrics for menu items
	@Override
	public float layout(float zoneWidth, float fullWidth, float startX, float startY) {
		// validate the configuration
		if (locked) {
			// A locked menu must not define buttons (codes 3 and 4). An unlocked one needs
			// hasLayout, which only addSpriteItem and the set*Label methods set, or icons. Labels and
			// text items alone therefore fail with code 5.
			if (leftSpec != null)
				throw new AdException(15, 3);
			if (rightSpec != null)
				throw new AdException(15, 4);
		} else if (!hasLayout && !hasIcons)
			throw new AdException(15, 5);
		if (items.isEmpty())
			throw new AdException(15, 6);
		// configure action buttons when a left action is provided
		float buttonWidth;
		float buttonsHeight;
		if (!locked && (leftSpec != null || hasIcons)) {
			// Buttons are 8% of screen height, e.g. 153.6 px on a 1920 px screen.
			float buttonHeight = 0.08f * GLView.screenHeight;
			// compute button width depending on configuration
			if (rightSpec != null || iconCount > 1) {
				// Two buttons share the width minus one gap. For example, fullWidth 1000 and
				// startX 40 give 480 each.
				buttonWidth = (fullWidth - startX) / 2;
			} else {
				buttonWidth = fullWidth;
			}
			// Includes the startY gap above the buttons.
			buttonsHeight = startY + buttonHeight;
			// build widget instances from stored specs
			if (leftSpec != null && rightSpec != null) {
				// two buttons
				leftSpec.style = palette;
				leftWidget = ItemSpec.buildItem(leftSpec, this, buttonWidth, buttonHeight, palette.hover,
						palette.hoverStroke);
				rightSpec.style = palette;
				rightWidget = ItemSpec.buildItem(rightSpec, this, buttonWidth, buttonHeight, palette.pressed,
						palette.pressedStroke);
			} else {
				if (leftSpec != null) {
					leftSpec.style = palette;
					leftWidget = ItemSpec.buildItem(leftSpec, this, buttonWidth, buttonHeight, palette.disabled,
							palette.disabledStroke);
				}
				if (rightSpec != null) {
					rightSpec.style = palette;
					rightWidget = ItemSpec.buildItem(rightSpec, this, buttonWidth, buttonHeight, palette.disabled,
							palette.disabledStroke);
				}
			}
			// the top icon answers like the left button (1), the close icon like the right one (2)
			if (topIcon != null)
				leftWidget = topIcon.build(this, buttonWidth, buttonHeight);
			if (closeIcon != null)
				rightWidget = closeIcon.build(this, buttonWidth, buttonHeight);
		} else {
			buttonWidth = 0;
			buttonsHeight = 0;
		}
		// prepare to share layout parameters between items
		float fmax_w = Float.MAX_VALUE;
		float fmax_h = Float.MAX_VALUE;
		int fflags = 0;
		List<ValueItem> items_left = new ArrayList<ValueItem>();
		List<String> items_text_left = new ArrayList<String>();
		// scan for items with value text to determine availability
		for (MenuItem simple : items) {
			if (simple instanceof ValueItem) {
				ValueItem gen = (ValueItem) simple;
				if (gen.valueText != null) {
					items_left.add(gen);
					items_text_left.add(gen.valueText);
					// compute minimal common rectangle for layout computation
					if (fmax_w > gen.width)
						fmax_w = gen.width;
					if (fmax_h > gen.height)
						fmax_h = gen.height;
					// update flags with current max count
					int mask;
					if (gen.labelText != null && gen.valueText != null)
						mask = 2;
					else if (gen.labelText != null)
						mask = 1;
					else
						mask = 0;
					if (fflags < mask)
						fflags = mask;
				}
			}
		}
		// set a common value text width on all value items
		if (!items_left.isEmpty()) {
			String[] text_left = items_text_left.toArray(new String[items_text_left.size()]);
			Actor template = null;
			if (fflags == 0) {
				// minimal layout
				template = Actor.create(this, fmax_w, fmax_h, marginFor(fmax_h));
			} else if (fflags == 2) {
				// full widget
				template = Actor.create(this, fmax_w, fmax_h, marginFor(fmax_h), false);
			}
			// determine the calculated width for widget values we have
			if (template != null) {
				// Every value item gets the same value column width, so values line up across
				// rows.
				float width_left = Actor.fitTextScale(template, text_left, palette.fontSize, 0);
				for (ValueItem item : items_left)
					item.valueWidth = width_left;
			}
		}

		// process each menu item in order
		float contentHeight = 0.0f;
		for (MenuItem child : items)
			contentHeight += child.measure(contentHeight + startY, fullWidth) + startY;
		float bottom = contentHeight + startY;
		float totalHeight;
		// position action buttons (if any) just below items
		if (!locked) {
			// Adds one more startY gap below the buttons. For a locked menu, buttonsHeight is 0,
			// so the height is just bottom.
			totalHeight = buttonsHeight + bottom + startY;
			float buttonY = bottom + startY;
			if (leftWidget != null) {
				if (rightWidget != null) {
					rightWidget.offset.set(startX, buttonY);
					rightWidget.eventIndex = 2;
					// left button goes next to the right one
					leftWidget.offset.set(startX + buttonWidth + startX, buttonY);
					leftWidget.eventIndex = 1;
				} else {
					leftWidget.offset.set(startX, buttonY);
					leftWidget.eventIndex = 1;
				}
			}
		} else {
			totalHeight = buttonsHeight + bottom;
		}
		// initialise particles if enabled
		if (hasParticles) {
			particles.baseParticleSizeWH = baseParticleSize;
			float cx = GLView.screenWidth / 2, cy = GLView.screenHeight / 2 + totalHeight;
			// place the emitter at the screen center, shifted down by the layout height
			particles.pEmitCenter.set(cx, cy);
			ParticleParams p = particles.params;
			// Only a rectangular zone is accepted (error 9,0), because its size is overwritten
			// below.
			if (p.emZoneType != 1)
				throw new AdException(9, 0);
			p.emZoneRectWH[0] = zoneWidth;
			p.emZoneRectWH[1] = 0;
			// Resetting the counters makes each layout() restart emission with a staggered first
			// burst.
			particles.isActive = true;
			particles.countEmittedParts = 0;
			particles.is1stEmit = true;
		}
		return totalHeight;
	}

	public MenuLayout addSprite(int index, float width, float height) {
		// color and shade default to 0.
		addSpriteItem(index, 0, 0, width, height);
		return this;
	}

	public MenuLayout addSpriteItem(int index, int color, int shade, float width, float height) {
		ValueItem widget = new ValueItem(this, index, width, height);
		widget.frameColor = color;
		widget.frameShade = shade;
		items.add(widget);
		hasLayout = true;
		itemCount++;
		return this;
	}

	public MenuLayout addTextItem(String name, int flag, float width, float height, boolean load) {
		SpriteItem text = new SpriteItem(name, flag, -1, width, height, load);
		items.add(text);
		return this;
	}

	public MenuLayout addLabelScaled(String str, float wpc, int color) {
		LabelItem label = new LabelItem(this, str, wpc, color);
		items.add(label);
		return this;
	}

	public MenuLayout addLabel(String str, int color) {
		LabelItem label = new LabelItem(this, str, color);
		items.add(label);
		return this;
	}

	// helper finds a ValueItem by ID (null if not found)
	public ValueItem findSpriteItem(int id) {
		for (MenuItem item : items) {
			if (item instanceof ValueItem) {
				ValueItem gen = (ValueItem) item;
				if (gen.id == id)
					return gen;
			}
		}
		return null;
	}

	// configure the right action button label
	public MenuLayout setRightLabel(String text) {
		ItemSpec spec = new ItemSpec();
		spec.text = text;
		spec.subtext = null;
		spec.spriteId = -1;
		rightSpec = spec;
		hasLayout = true;
		itemCount++;
		return this;
	}

	// configure the left action button label
	public MenuLayout setLeftLabel(String text) {
		ItemSpec spec = new ItemSpec();
		spec.text = text;
		spec.subtext = null;
		spec.spriteId = -1;
		leftSpec = spec;
		hasLayout = true;
		itemCount++;
		return this;
	}

	/** storage fields for menu items, their specification and particles */
	// top-level state
	public boolean ready = false;
	public boolean startOpen = false;
	public boolean locked = false;
	public int hideDelay; // time-out to hide the menu if `locked = true`
	public int elapsedTime;

	// configuration specs defining how widgets will be built
	public ItemSpec leftSpec;
	public ItemSpec rightSpec;

	// widget instances created for buttons
	public Actor leftWidget;
	public Actor rightWidget;

	// dynamic list of items and helper flags
	public final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	public boolean hasLayout = false;
	public int itemCount = 0;

	// particle-related fields (optional)
	public boolean hasParticles = false;
	public ParticleSystem particles;
	public float baseParticleSize;
	// mask applied to the particle colours (0xFFFFFF keeps them)
	public int particleTint = 0xFFFFFF;

	// icons shown as the action buttons of a menu without labels
	public Icon topIcon, closeIcon;
	public boolean hasIcons;
	public int iconCount;

	// Icon (an image button from an atlas or a bitmap)
	public static class Icon {
		public Bitmap bitmap;
		public String texturePath;
		public int frame;
		public boolean flipped;

		public Actor build(Element owner, float width, float height) {
			// a bitmap is registered under the texture path, which setIcon then loads
			if (bitmap != null)
				GLState.addBitmap(texturePath, bitmap, false, true);
			Actor button = Actor.create(owner, width, height, marginFor(height)).setIcon(texturePath, frame, 0xFFFFFF);
			Actor.ButtonStyle icon = button.iconStyle;
			if (flipped)
				icon.sprite.setRegionFlip(icon.atlasIndex, frame, true, false);
			return button;
		}
	}

	// MenuItem (.. is interface for the item inside menu layout)
	public interface MenuItem {

		void release(); // release graphic resources

		void draw(float cx, float cy); // draw

		float measure(float y, float w); // calculate correct dimentions of element

		boolean onTouch(int action, float x, float y); // process touch events

		boolean update(int elapsed); // update position/animation

	}

	// LabelItem (simple text label for menu)
	public static class LabelItem implements MenuItem {
		public final Element owner;
		public final String text;
		public final float fixedWidth;
		public final int color;
		public final int fontSize;
		public float offsetY;
		public TextLabel label;

		// constructor with explicit width in percent of screen width
		public LabelItem(Element manager, String txt, float width, int col) {
			owner = manager;
			text = txt;
			// width is a percentage of screen width, e.g. 50 on 1080 px gives 540 px before
			// conversion.
			fixedWidth = DeviceUtil.pxToMm(GLView.screenWidth * width / 100.0f);
			color = col;
			fontSize = -1;
		}

		// constructor using dynamically sized text label
		public LabelItem(Element manager, String txt, int col) {
			owner = manager;
			text = txt;
			fixedWidth = -1;
			color = col;
			fontSize = -1;
		}

		// draw text at the given position
		@Override
		public void draw(float cx, float cy) {
			GLView.MyStringDrawLinesAll(label.handle, cx, offsetY + cy, 1);
		}

		@Override
		public float measure(float y, float parentWidth) {
			offsetY = y;
			// fontSize is always -1 here, so the owner's palette font size is used.
			int size = fontSize == -1 ? owner.palette.fontSize : fontSize;
			// construct dynamic text label with auto-wrapping
			if (fixedWidth == -1)
				label = TextLabel.create(text, size, (int) parentWidth, GLView.screenHeight, 1);
			else
				// label with fixed width
				label = new TextLabel(text, size, (int) parentWidth, 0, fixedWidth);
			GLView.MyStringSetColor(label.handle, this.color);
			return label.getHeight();
		}

		@Override
		public void release() {
		}

		@Override
		public boolean onTouch(int action, float x, float y) {
			return false;
		}

		@Override
		public boolean update(int elapsed) {
			return true;
		}
	}

	// SpriteItem (image item for menu)
	public static class SpriteItem implements MenuItem {
		public final String spriteName;
		public final int frame;
		public final int colorRgb;
		public final float maxWidth;
		public final float maxHeight;
		public final boolean recycle;
		public float offsetY;
		public int textureId = -1;
		public Sprite sprite;

		// constructor with explicit width/height limit
		public SpriteItem(String name, int frame, int colRgb, float maxW, float maxH, boolean recycle) {
			spriteName = name;
			this.frame = frame;
			colorRgb = colRgb;
			// limits are fractions of the screen size
			maxWidth = maxW * GLView.screenWidth;
			maxHeight = maxH * GLView.screenHeight;
			this.recycle = recycle;
		}

		@Override
		public void release() {
			// Only recycled sprites give their texture back.
			if (!recycle)
				return;
			GLState.releaseTexture(textureId);
			textureId = -1;
		}

		@Override
		public void draw(float cx, float cy) {
			GLView.Sprite2DDraw(sprite.handle, cx, offsetY + cy);
		}

		@Override
		public float measure(float y, float parentWidth) {
			offsetY = y;
			// texture is loaded on every measure
			textureId = GLState.loadTexture(spriteName);
			sprite = new Sprite(0.5f, 0.0f);
			sprite.setRegion(textureId, frame);
			sprite.setColor(colorRgb);
			// fit sprite into the available area (width/height)
			float fit_scale = Math.min(maxWidth / sprite.getWidth(), maxHeight / sprite.getHeight());
			sprite.setScale(fit_scale); // apply scaling for fit
			return sprite.getHeightScaled();
		}

		@Override
		public boolean onTouch(int action, float x, float y) {
			return false;
		}

		@Override
		public boolean update(int elapsed) {
			return true;
		}
	}

	// SeparatorItem (horizontal line)
	public static class SeparatorItem implements MenuItem {
		public static float thickness;
		public final int lineId;
		public final int color;
		public LineShape line;
		public float yPos;

		public SeparatorItem(int lineShaderId, int color) {
			// Static, so each new separator resets it for all of them. It is half of 1% of screen
			// width, e.g. 5.4 px on 1080 px, giving a 10.8 px line.
			thickness = (0.01f * GLView.screenWidth) / 2.0f;
			lineId = lineShaderId;
			this.color = color;
		}

		@Override
		public void draw(float cx, float cy) {
			ShaderProgram.use(lineId);
			// Offset by half the line width so the line's full width sits inside its slot.
			GLView.Line2DDraw(line.handle, cx, cy + yPos + thickness);
			// restore the active state after drawing the line
			ShaderProgram.use(ShaderProgram.activeIndex);
		}

		@Override
		public float measure(float y, float parentWidth) {
			yPos = y;
			// line object
			line = new LineShape(0.5f);
			line.setEndpoints(0.0f, 0.0f, parentWidth, 0.0f);
			GLView.Line2DSetColorOne(line.handle, color);
			GLView.Line2DSetLineWidth(line.handle, thickness * 2.0f);
			return thickness * 2.0f;
		}

		@Override
		public void release() {
		}

		@Override
		public boolean onTouch(int action, float x, float y) {
			return false;
		}

		@Override
		public boolean update(int elapsed) {
			return true;
		}
	}

	// ItemSpec - information about brief text configured for the button
	public static class ItemSpec {
		public String text;
		public String subtext;
		public int spriteId;
		public Palette style;
		public boolean usesAtlas;

		public ItemSpec() {
			text = null;
			subtext = null;
			spriteId = -1;
			usesAtlas = true;
		}

		public static Actor buildItem(ItemSpec spec, TouchItem.TouchItemListener listener, float width, float height,
				int rgb, int pressedRgb) {
			Actor tempWidget;
			int flag;
			// flag 0 means no subtext, 1 means subtext only, and 2 means text and subtext.
			// spec.style must be set before this call, as layout() does.
			if ((flag = spec.subtext != null ? (spec.text == null ? 1 : 2) : 0) != 0) {
				if (flag == 1) {
					tempWidget = Actor.create(listener, width, height, marginFor(height));
				} else if (flag == 2) {
					tempWidget = Actor.create(listener, width, height, marginFor(height), false);
				} else
					tempWidget = null;
			} else
				tempWidget = Actor.create(listener, width, height, marginFor(height));
			// configure layout for the built widget
			if (spec.style.spriteId != -1 && spec.usesAtlas)
				tempWidget.setAtlasFrame(spec.style.spriteId, rgb, pressedRgb);
			else
				tempWidget.setColorFrame(rgb, pressedRgb, 0, 0);
			if (flag != 0) {
				if (flag == 1) {
					tempWidget.setSubtext(spec.subtext, spec.spriteId, -1);
				} else if (flag == 2) {
					tempWidget.setText(spec.text, spec.style.fontSize, -1, 1, -16777216, -8355712, -16777216);
					tempWidget.setSubtext(spec.subtext, spec.spriteId, -1);
				}
			} else
				tempWidget.setText(spec.text, spec.style.fontSize, -1, 1, -16777216, -8355712, -16777216);
			return tempWidget;
		}
	}

	// ValueItem (button item of the menu)
	public static class ValueItem implements MenuItem {
		public ValueItem setValue(String val, int fontSize, int rgb) {
			valueText = val;
			valueSize = fontSize;
			valueColor = rgb;
			return this;
		}

		public final float width;
		public final float height;
		public final int id;
		public final Element owner;
		public Actor widget; // low-level widget
		public float layoutOffset;
		public int frameColor;
		public int frameShade;
		public boolean selected = true;
		public boolean interactive = true;
		public boolean hasSwitch = true;
		public String labelText;
		public int labelSize;
		public int labelAlign;
		public String valueText;
		public int valueSize;
		public int valueColor;
		public int valueLines = 1;
		public float valueWidth = -1;
		public int spriteIndex = -1;
		public String iconAtlas; // atlas of spriteIndex (null: the widget's own icon atlas)
		public int iconTint = -1;
		public boolean outlined = true;

		public ValueItem(Element manager, int idx, float wpc, float hpc) {
			owner = manager;
			id = idx;
			width = wpc * GLView.screenWidth;
			height = hpc * GLView.screenHeight;
		}

		@Override
		public void draw(float cx, float cy) {
			widget.draw(0, cy);
		}

		@Override
		public float measure(float y, float parentWidth) {
			// flag 0 means no label, 1 means label only, and 2 means label and value.
			int flag = labelText != null ? (valueText == null ? 1 : 2) : 0;
			// use macro to determine offset when not given externally
			if (layoutOffset == 0)
				layoutOffset = marginFor(height);
			// widget build
			if (flag != 0) {
				if (flag == 1) {
					// widget with label only
					widget = Actor.create(owner, width, height, layoutOffset);
				} else if (flag == 2) {
					// widget with value text and label
					widget = Actor.create(owner, width, height, layoutOffset, hasSwitch);
				}
			} else {
				// widget plain text
				widget = Actor.create(owner, width, height, layoutOffset);
			}
			// configure layout slot
			int spriteId = owner.palette.spriteId;
			if (spriteId == -1) {
				widget.setColorFrame(frameColor, frameShade, outlined ? 2 : 0, outlined ? 2 : 0);
			} else {
				// A frame colour of 0 leaves the atlas frame white; any other colour tints it.
				if (frameColor == 0)
					widget.setAtlasFrame(spriteId);
				else
					widget.setAtlasFrame(spriteId, frameColor, frameShade);
			}
			if (flag != 0) {
				if (flag == 1) {
					widget.setSubtext(labelText, labelSize, labelAlign);
				} else if (flag == 2) {
					widget.setText(valueText, owner.palette.fontSize, valueWidth, valueLines, valueSize, valueColor, valueSize);
					widget.setSubtext(labelText, labelSize, labelAlign);
				}
			} else
				widget.setText(valueText, owner.palette.fontSize, valueWidth, valueLines, valueSize, valueColor, valueSize);
			// icon style
			if (spriteIndex != -1) {
				if (iconAtlas != null)
					widget.setIcon(iconAtlas, spriteIndex, iconTint);
				// validate icon source and target
				if ((2 & widget.flags) == 0)
					throw new AdException(12, 14);
				if (spriteIndex == -1)
					throw new AdException(12, 15);
				if (widget.iconStyle == null)
					throw new AdException(12, 16);
				Actor.ButtonStyle state = widget.iconStyle;
				Sprite temp = Sprite.createCentered();
				temp.setRegion(state.atlasIndex, spriteIndex);
				state.sprite = temp;
				GLView.Sprite2DSetScale(state.sprite.handle, state.scale);
				state.hasSprite = true;
				state.selected = false;
				// apply the selection flag when the widget has an icon sprite
				if (widget.iconStyle != null) {
					Actor.ButtonStyle current = widget.iconStyle;
					if (current.hasSprite)
						current.selected = selected;
				}
			}
			// show/hide animations
			AnimationSet showAnim = new AnimationSet();
			showAnim.values[0] = 1.0f;
			widget.showAnim = showAnim;
			showAnim.reset();
			AnimationSet hideAnim = new AnimationSet();
			hideAnim.values[0] = 1.0f;
			widget.hideAnim = hideAnim;
			hideAnim.reset();
			// set up interactivity flag and trigger press animation
			widget.setEnabled(interactive);
			widget.eventIndex = id;
			widget.startPress();
			// center widget horizontally
			widget.offset.set((GLView.screenWidth - this.width) / 2.0f, y);
			// Returns only the item height, and the caller adds the gaps.
			return this.height;
		}

		@Override
		public boolean onTouch(int action, float x, float y) {
			return widget.dispatchTouch(action, x, y);
		}

		@Override
		public boolean update(int elapsed) {
			widget.updateAnimation(elapsed);
			return true;
		}

		@Override
		public void release() {
		}
	}

}
