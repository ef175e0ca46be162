package app.ui.widget;

import app.animation.interpolator.AnimationSet;
import app.sprite.GLState;
import app.sprite.Sprite;
import mobi.teldebex.gamelib.GLView;

/**
 * An icon cycling through atlas frames. stateAnims runs all the time (channel 0 scale, 1 rotation
 * in degrees); play() starts showAnims or hideAnims, whose channel 0 scales the icon in or out.
 */
public class AnimatedIcon
{
	public final Sprite[] frames;
	/** atlas frame shown at each step of the cycle */
	public final int[] sequence;
	/** length of one cycle in ms */
	public final int period;
	public int currentFrame;
	public float fitScale = 1.0f;
	public float scaledHeight;
	/** time into the cycle in ms: time now, changeTime at the previous frame change, startTime at start */
	public int time, changeTime, startTime;

	public final AnimationSet stateAnims = new AnimationSet();
	public final AnimationSet showAnims = new AnimationSet();
	public final AnimationSet hideAnims = new AnimationSet();
	public AnimationSet playing;

	/** frames first to first + count - 1 of an atlas, each shown for period / count ms */
	public AnimatedIcon( String atlas, int first, int count, int period )
	{
		this( atlas, range( first, count ), period );
	}

	/** the given atlas frames in order, sharing one period */
	public AnimatedIcon( String atlas, int[] sequence, int period )
	{
		this.sequence = sequence;
		this.period = period;
		int atlasIndex = GLState.loadTexture( atlas );
		int count = 0;
		for ( int f : sequence )
			count = Math.max( count, f + 1 );
		frames = new Sprite[count];
		for ( int i = 0; i < count; i++ )
		{
			frames[i] = Sprite.createCentered();
			frames[i].setRegion( atlasIndex, i );
		}
		currentFrame = sequence[0];
	}

	/** a still icon: frame 0 of the atlas tinted rgb */
	public AnimatedIcon( String atlas, int rgb )
	{
		this( atlas, new int[] { 0 }, 1 );
		frames[0].setColor( 0xFF000000 | rgb );
	}

	public static int[] range( int first, int count )
	{
		int[] frames = new int[count];
		for ( int i = 0; i < count; i++ )
			frames[i] = first + i;
		return frames;
	}

	public void play( AnimationSet anims )
	{
		playing = anims;
		anims.reset();
	}

	/** Advances the cycle and the animations by dt ms. */
	public void updateFrame( int dt )
	{
		stateAnims.advance( dt );
		if ( playing != null )
			playing.advance( dt );
		time = ( time + dt ) % period;
		int step = time * sequence.length / period;
		if ( sequence[step] != currentFrame )
		{
			changeTime = time;
			currentFrame = sequence[step];
		}
	}

	public void draw( float x, float y )
	{
		float scale = stateAnims.getValue( 0 ) * ( playing == null ? 1.0f : playing.getValue( 0 ) );
		Sprite frame = frames[currentFrame];
		frame.setScale( fitScale * scale );
		GLView.Sprite2DDrawRot( frame.handle, x, y, stateAnims.getValue( 1 ) );
	}
}
