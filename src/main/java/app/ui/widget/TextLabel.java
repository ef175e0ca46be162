/*
 * Holds a full-screen backdrop sprite and a rendered text label; setText builds the label, and
 * draw shows it centered on screen, over the backdrop when input is blocked, only while visible is
 * true.
 */
package app.ui.widget;

import app.sprite.Sprite;
import mobi.teldebex.gamelib.GLView;

/**
 * 
 * Class TextLabel
 * <p>
 * Used to display info messages on screen.
 * 
 */
public class TextLabel
{
	public app.text.TextLabel text;

	public String currentText = null;

	public final Sprite backdrop;

	public final int fontSize;

	public boolean visible = false;

	public TextLabel( int fontSize, int clearColor )
	{
		this.fontSize = fontSize;

		backdrop = new Sprite( 0.0F, 0.0F );
		backdrop.setColorVerts( GLView.screenWidth, GLView.screenHeight, clearColor );
	}

	public void draw( boolean blockInput, float y )
	{
		if ( !visible )
			return;

		if ( blockInput )
			GLView.Sprite2DDraw( backdrop.handle, 0.0F, 0.0F );

		// Needs setText to have run first, since text starts null.
		GLView.MyStringDrawLinesAll( text.handle, GLView.screenWidth / 2, GLView.screenHeight / 2 + y, 3 );
	}

	public void hide()
	{
		visible = false;
	}

	public final TextLabel setText( String message, int color )
	{
		// The same message keeps the existing label, so a new color alone is not applied.
		if ( currentText==null || !currentText.equals( message ) )
		{
			currentText = message;

			app.text.TextLabel text = app.text.TextLabel.create( currentText, fontSize, GLView.screenWidth * 2 / 4,
					GLView.screenHeight / 20, 1 );

			GLView.MyStringSetColor( text.handle, color );

			this.text = text;
		}

		return this;
	}
}
