package app.ui.widget;

import app.animation.interpolator.AnimatorBase;
import app.game2.DeviceUtil;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;
import mobi.teldebex.gamelib.GLView;

/**
 * The generic button: an optional backdrop (nine-patch, colour quad or atlas region), an optional
 * tinted highlight quad, an optional icon and a text with an optional subtext. Everything is drawn
 * around the button centre and scaled by channel 0 of the show/hide animation.
 */
public class Actor extends TouchItem
{
	/** The icon of a button: atlas, sprite and its fitted scale. */
	public static class ButtonStyle
	{
		public int atlasIndex;
		public Sprite sprite;
		public float scale;
		public boolean hasSprite;
		public boolean selected;
	}

	/** Set once the GL surface exists. */
	public static boolean glReady;

	/** Text share of the inner height when a subtext is shown below the text. */
	public static final float TEXT_SHARE = 0.6f;

	public final boolean iconLeft;
	public float padLeft, padTop, padRight, padBottom;

	public boolean enabled = true;
	public boolean pressed;
	public boolean active;
	/** 0 normal, 1 wrong (altColor), 2 highlighted (highlightColor). */
	public int style, defaultStyle;
	public Object tag;
	public String[] lines;
	/** Bit 2 is set once the button has an icon in iconStyle. */
	public int flags;
	public ButtonStyle iconStyle;

	public Sprite frame, outline;
	public int frameColor, framePressedColor;
	public float frameScale = 1.0f;

	public Sprite highlight;
	public int highlightColor, highlightPressedColor;
	public AnimatorBase highlightAnimation;

	public String text, subtext;
	public int font, textLines, subFont, subAlign;
	public float textScale = -1;
	public int textColor, altColor, hiColor;
	public TextLabel label, subLabel;
	public float labelScale, subScale;

	public float iconX, textX, textY, subX, subY, textWidth, textHeight, subHeight;
	public float drawnScale = 1.0f;

	public Actor( TouchItemListener listener, float width, float height, float marginMm, boolean iconLeft )
	{
		super( width, height, true, false, listener );
		this.iconLeft = iconLeft;
		float pad = DeviceUtil.mmToPx( marginMm );
		padLeft = padTop = padRight = padBottom = pad;
		arrange();
	}

	public static Actor create( TouchItemListener listener, float width, float height, float marginMm )
	{
		return new Actor( listener, width, height, marginMm, false );
	}

	/**
	 * @param iconLeft true reserves the icon square at the left edge; otherwise an icon sits at
	 *            the right edge.
	 */
	public static Actor create( TouchItemListener listener, float width, float height, float marginMm, boolean iconLeft )
	{
		return new Actor( listener, width, height, marginMm, iconLeft );
	}

	/**
	 * The smallest fitted scale of the texts in the template's text area (field 0) or subtext
	 * area (any other field), so that buttons built with it show their texts at one size.
	 */
	public static float fitTextScale( Actor template, String[] texts, int font, int field )
	{
		float scale = Float.MAX_VALUE;
		float h = field == 0 ? template.textHeight : template.subHeight;
		for ( String s : texts )
			scale = Math.min( scale, TextLabel.create( s, font, template.textWidth, h, 1 ).scale );
		return scale;
	}

	/**
	 * @param scale text scale, or a value of 0 or less to fit the text area
	 * @param altColor text colour while disabled or marked wrong
	 * @param highlightColor text colour while highlighted
	 */
	public void setText( String text, int font, float scale, int lines, int color, int altColor, int highlightColor )
	{
		this.text = text;
		this.font = font;
		this.textScale = scale;
		this.textLines = lines;
		this.textColor = color;
		this.altColor = altColor;
		this.hiColor = highlightColor;
		arrange();
	}

	public void setSubtext( String text, int font, int align )
	{
		subtext = text;
		subFont = font;
		subAlign = align;
		arrange();
	}

	public Actor setIcon( String atlas, int frame, int rgb )
	{
		ButtonStyle icon = new ButtonStyle();
		icon.atlasIndex = GLState.loadTexture( atlas );
		icon.sprite = Sprite.createCentered();
		icon.sprite.setRegion( icon.atlasIndex, frame );
		icon.sprite.setColor( 0xFF000000 | rgb );
		icon.hasSprite = true;
		icon.selected = true;
		iconStyle = icon;
		flags |= 2;
		arrange();
		return this;
	}

	/** Backdrop from a nine-patch drawable, tinted rgb, or pressedRgb while pressed or disabled. */
	public void setFrame( int drawableRes, int rgb, int pressedRgb )
	{
		frame = new Sprite( 0.5f, 0.5f );
		frame.createNinePatch( drawableRes, (int) width, (int) height );
		frameScale = 1.0f;
		setFrameColors( rgb, pressedRgb );
	}

	/** Backdrop as a colour quad, outlined in strokeRgb when a stroke width is given. */
	public void setColorFrame( int rgb, int strokeRgb, int strokeX, int strokeY )
	{
		outline = null;
		if ( strokeX != 0 || strokeY != 0 )
		{
			outline = new Sprite( 0.5f, 0.5f );
			outline.setColorVerts( width, height, 0xFF000000 | strokeRgb );
		}
		frame = new Sprite( 0.5f, 0.5f );
		frame.setColorVerts( width - strokeX * 2, height - strokeY * 2, -1 );
		frameScale = 1.0f;
		setFrameColors( rgb, strokeRgb );
	}

	/** Backdrop from region 0 of an atlas, fitted inside the button. */
	public void setAtlasFrame( int atlasIndex, int rgb, int pressedRgb )
	{
		frame = Sprite.createCentered();
		frame.setRegion( atlasIndex, 0 );
		frame.fitInside( width, height );
		frameScale = frame.getScale();
		setFrameColors( rgb, pressedRgb );
	}

	public void setAtlasFrame( int atlasIndex )
	{
		setAtlasFrame( atlasIndex, 0xFFFFFF, 0xFFFFFF );
	}

	public final void setFrameColors( int rgb, int pressedRgb )
	{
		frameColor = 0xFF000000 | rgb;
		framePressedColor = 0xFF000000 | pressedRgb;
		drawnScale = -1;
		applyColors();
	}

	/** A colour quad over the whole button; highlightAnimation, when set, drives its alpha. */
	public void setHighlight( int rgb, int pressedRgb, int alpha, int pressedAlpha )
	{
		highlight = new Sprite( 0.5f, 0.5f );
		highlight.setColorVerts( width, height, -1 );
		highlightColor = ( alpha << 24 ) | rgb;
		highlightPressedColor = ( pressedAlpha << 24 ) | pressedRgb;
		drawnScale = -1;
		applyColors();
	}

	public void setPadding( float left, float top, float right, float bottom )
	{
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
		arrange();
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		applyColors();
	}

	public void setPressed( boolean pressed )
	{
		this.pressed = pressed;
		applyColors();
	}

	public void setStyle( int style )
	{
		this.style = style;
	}

	public void setHighlighted( boolean highlighted )
	{
		style = highlighted ? 2 : defaultStyle;
		applyColors();
	}

	public void markWrong()
	{
		style = 1;
		setEnabled( false );
	}

	/** Shows (state 50) or hides (state 0) the button from the next update on, without animation. */
	public void setVisible( boolean visible )
	{
		pendingState = visible ? 50 : 0;
	}

	public float getX()
	{
		return offset.x + ( currentAnim == null ? 0 : currentAnim.getValue( 2 ) );
	}

	public float getY()
	{
		return offset.y + ( currentAnim == null ? 0 : currentAnim.getValue( 3 ) );
	}

	public void performClick()
	{
		listener.onEvent( this, eventIndex );
	}

	/** Applies the current style and shows the button again, as after new content is set. */
	public void refresh()
	{
		applyColors();
		startPress();
	}

	/** Applies the colours of the current style, pressed and enabled state. */
	public final void applyColors()
	{
		if ( label != null )
			GLView.MyStringSetColor( label.handle, style == 2 ? hiColor : ( style == 1 || !enabled ) ? altColor : textColor );
		if ( frame != null )
			frame.setColor( pressed || !enabled ? framePressedColor : frameColor );
		if ( highlight != null )
		{
			int color = pressed ? highlightPressedColor : highlightColor;
			if ( highlightAnimation != null )
				color = ( color & 0xFFFFFF ) | ( (int) highlightAnimation.value << 24 );
			highlight.setColor( color );
		}
	}

	/** Places the icon and builds the texts for the current size, padding and icon. */
	public final void arrange()
	{
		float innerW = width - padLeft - padRight;
		float innerH = height - padTop - padBottom;
		ButtonStyle icon = iconStyle;
		boolean hasIcon = icon != null;
		float left = padLeft - width / 2;
		float right = width / 2 - padRight;
		if ( iconLeft )
		{
			iconX = left + innerH / 2;
			left += innerH + padLeft;
		}
		else if ( hasIcon )
		{
			iconX = text == null ? ( left + right ) / 2 : right - innerH / 2;
			if ( text != null )
				right -= innerH + padRight;
		}
		if ( hasIcon )
		{
			icon.sprite.fitInside( Math.min( innerH, innerW ), innerH );
			icon.scale = icon.sprite.getScale();
		}
		textWidth = Math.max( right - left, 1 );
		textX = ( left + right ) / 2;
		textHeight = subtext == null ? innerH : innerH * TEXT_SHARE;
		subHeight = innerH - textHeight;
		textY = ( textHeight - innerH ) / 2;
		subY = textHeight / 2;
		if ( text != null )
		{
			label = TextLabel.create( text, font, textWidth, textHeight, textLines );
			if ( textScale > 0 )
				label.setScale( textScale );
			labelScale = label.scale;
		}
		if ( subtext != null )
		{
			subLabel = TextLabel.create( subtext, subFont < 0 ? font : subFont, textWidth, subHeight, 1 );
			GLView.MyStringSetColor( subLabel.handle, altColor );
			subScale = subLabel.scale;
			subX = subAlign < 0 ? left : subAlign > 0 ? right : textX;
		}
		drawnScale = -1;
		applyColors();
	}

	@Override
	public void setPosition( float x, float y )
	{
		float s = currentAnim == null ? 1.0f : currentAnim.getValue( 0 );
		if ( s != drawnScale )
		{
			drawnScale = s;
			if ( outline != null )
				outline.setScale( s );
			if ( frame != null )
				frame.setScale( s * frameScale );
			if ( highlight != null )
				highlight.setScale( s );
			if ( iconStyle != null )
				GLView.Sprite2DSetScale( iconStyle.sprite.handle, s * iconStyle.scale );
			if ( label != null )
				label.setScale( s * labelScale );
			if ( subLabel != null )
				subLabel.setScale( s * subScale );
		}
		float cx = x + width / 2;
		float cy = y + height / 2;
		if ( highlight != null )
			GLView.Sprite2DDraw( highlight.handle, cx, cy );
		if ( outline != null )
			GLView.Sprite2DDraw( outline.handle, cx, cy );
		if ( frame != null )
			GLView.Sprite2DDraw( frame.handle, cx, cy );
		ButtonStyle icon = iconStyle;
		if ( icon != null && icon.hasSprite && icon.selected )
			GLView.Sprite2DDraw( icon.sprite.handle, cx + iconX * s, cy );
		if ( label != null )
			GLView.MyStringDrawLinesAll( label.handle, cx + textX * s, cy + textY * s, 3 );
		if ( subLabel != null )
			GLView.MyStringDrawLinesAll( subLabel.handle, cx + subX * s, cy + subY * s, subAlign < 0 ? 6 : subAlign > 0 ? 10 : 3 );
	}

	@Override
	public void onTick( int dT )
	{
		if ( highlightAnimation != null && highlight != null )
		{
			highlightAnimation.advance( dT );
			applyColors();
		}
	}

	@Override
	public boolean isHit( float x, float y )
	{
		if ( !enabled )
			return false;
		setPressed( true );
		return true;
	}

	@Override
	public boolean onReleased( float x, float y )
	{
		setPressed( false );
		return true;
	}
}
