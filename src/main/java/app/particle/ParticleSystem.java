/*
 * Loads particle-effect settings from a JSON asset, normalises them, and pre-computes which
 * per-particle effects (movement, gravity, color, alpha, scale, rotation) are needed. The
 * ParticleSystem constructor fills a fixed pool of Particle objects that share the system's flags
 * and gravity vector. Each Particle moves, fades, recolors and rescales itself in update() from
 * start values and deltas, using the fraction of its lifetime elapsed. ParticleParams holds the
 * deserialised settings, plus helpers that order [min, max] pairs and draw random values from
 * them.
 */
package app.particle;

import android.graphics.PointF;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.ads.AdException;
import app.game2.DeviceUtil;
import app.sprite.GLState;
import app.sprite.Sprite;

import mobi.teldebex.gamelib.GLView;

public class ParticleSystem {
	public static boolean OnSystemStop = false;
    
	/**
	 * Gson fills these fields from the JSON. Most ranges are two-element [min, max] arrays, and an
	 * absent field stays null.
	 */
	public class ParticleParams
	{
		public final static int EMITTING_TIME_INFINITY    = -1;
		public final static int EMITTING_NUM_PARTS_INFINITY = Integer.MAX_VALUE;
		public final static int VALUE_NOT_DEFINED = -1;

		public final static int BLEND_MODE_ADD 		= 0;
	    public final static int BLEND_MODE_MULTIPLY = 1;
		public int blendType;
		
		public @SerializedName("sprsList") int[] sprsList;
		public boolean sprFlipH;
		public boolean sprFlipV;
		public final static int PART_ROT_DIR_LEFT = -1;
		public final static int PART_ROT_DIR_BOTH = 0;
		public final static int PART_ROT_DIR_RIGHT = 1;
		public int pRotDir;
		
		public @SerializedName("maxParts") Integer maxParts;
		
		public int[] emStartTime;
		public int[] emPeriodTime;
		public Integer emitNumParts;
		public int[] emitActiveTime;
		public final static int EMIT_ZONE_TYPE_POINT = 0;
		public final static int EMIT_ZONE_TYPE_RECT = 1;
		public final static int EMIT_ZONE_TYPE_CIRC = 2;
		public int  emZoneType; //0:point, 1:rect, 2:circle
		public float[] emZoneRectWH;
		public float[] emZoneRadius;
		
		public float gravForce; 	// >= 0
		public float gravAngle; 	// 0-360 deg

		public @SerializedName("pLiveTime") int[] pLiveTime;
		public float[] pLinSpeedS; 	// >= 0
		public float[] pLinSpeedAngle_Deg;	// 0-360 deg
		public float[] pLinSpeedDmp;  // >= 0

		public float[] pRotAngleS_Deg;	// 0-360 deg
		public float[] pRotSpeed_DegMSec;

		public float[] pScaleS;
		public float[] pScaleE;

		public int[] pColAlphaS;
		public int[] pColAlphaE;
		public int[] pColHueS;    //0-360
		public int[] pColHueE;
		public @SerializedName("pColSatS") int[] pColSatS; //0-100
		public int[] pColSatE;
		public int[] pColLgtS;    //0-100
		public int[] pColLgtE;
		
		// requires a [min, max] pair and puts it in ascending order
		public final void validateFloatRange(float[] val)
		{
			if(val==null) return;
			if(val.length!=2)
				throw new AdException(9, 6);
			
			// Swaps a reversed pair, so [5, 2] becomes [2, 5]. The random helpers below depend on
			// val[0] <= val[1].
			if(val[1]<val[0])	{ float tmp=val[1]; val[1]=val[0]; val[0]=tmp; }
		}
		
		// requires a [min, max] pair and puts it in ascending order
		public final void validateIntRange(int[] val)
		{
			if(val==null) return;
			if(val.length!=2)
				throw new AdException(9, 5);
				
			if(val[1]<val[0])	{ int tmp=val[1]; val[1]=val[0]; val[0]=tmp; }
		}
			
		public float randomFloatInRange(float[] val)
		{
			if(val[0]==val[1]) return val[0];
			// Returns min + (max - min) * f with f in [0, 1), so for [2.0, 4.0] and f = 0.5 the
			// result is 3.0.
			return (val[0] +  (val[1] - val[0]) * GLView.random.nextFloat());
		}
		
		public int randomIntInRange(int[] val)
		{
			if(val[0]==val[1]) return val[0];
			// The cast truncates, so [2, 5] yields 2, 3 or 4. An equal pair returns its single
			// value without drawing a random number.
			return (int)(val[0] + (val[1] - val[0]) * GLView.random.nextFloat());
		}
	}
	
	/**
	 * One pooled particle. It keeps start values (s*), per-lifetime deltas (d*) and current values
	 * (c*), and it pushes current color and scale to its own sprite only when they change.
	 */
	public static class Particle
	{
		public final Sprite spr;
		public boolean isActive;
		public final ParticleSystem sys;
		
		public float timer;
		public float maxTime;
		public float timerPerc;
		
		public int cRGB;
		public int cHue;
		public int cSat;
		public int cLgt;
		public int cAlp24;
		public float cScl;
		public float cRot;
		
		public int iSpr; //number of sprite frame 
		public boolean flipH; 
		public boolean flipV; 
		 
		public float x0;
		public float y0;
		public float vLinX; //linear speed Vector
		public float vLinY;
		public float cX;
		public float cY;

		public int sHue;
		public int dHue; //delta of HUE
		public int sSat;
		public int dSat; //delta of Saturation
		public int sLgt;
		public int dLgt; //delta of Lightness
		public int sAlp;
		public int dAlp; //delta of Alpha
		
		public float sScl;
		public float dScl; //delta of Scl
		public float sRot;
		public float vRot;
		
		/**
		 * Defaults to an opaque, inactive particle with no motion, no rotation, scale 1 and no
		 * color change.
		 */
		public Particle(ParticleSystem ps)
		{
			timer = 0; 
			iSpr = -1;
			x0 = 0;
			y0 = 0;
			vLinX = 0; 	
			vLinY = 0;
			cX = 0;
			cY = 0;
			cHue = 0; 	
			sHue = 0;	
			dHue = 0; 	
			cSat = 0; 	
			sSat = 0;	
			dSat = 0; 	
			cLgt = 100; 	
			sLgt = 100;	
			dLgt = 0; 	
			// Alpha is stored pre-shifted into the top byte so it can be added to a 24-bit RGB
			// value.
			cAlp24 = 0xFF000000;
			sAlp = 255;	// 0-255
			dAlp = 0; 
			sScl = 1.0f;
			dScl = 0.0f; 
			cRot = 0.0f;
			sRot = 0.0f;
			vRot = 0.0f;
			
			sys = ps; 
			spr = Sprite.createCentered();
			isActive = false;
		}
		
		public final int interpolate(int s, int d)
		{
			// Linear blend truncated to int: s = 255, d = -255, timerPerc = 0.5 gives 127.
			if(d != 0) return (int)(s + d * timerPerc);
			return s;
		}
		
		/**
		 * Returns true while the particle is alive, including while its timer is still negative,
		 * and returns false once it is or becomes inactive. dt is in the same time unit as
		 * maxTime.
		 */
		public boolean update(int dt)
		{
			if(!isActive) return false;

			timer+=dt;
			// A negative timer delays the particle: it stays alive but nothing is computed or
			// changed yet.
			if(timer < 0) return true;
			if(timer > maxTime) { isActive = false; return false; }
			
			// Fraction of the lifetime elapsed, in [0, 1]; it drives every interpolation below.
			timerPerc = timer/maxTime;
			boolean onScreen = true;
			
			//***** position 
			if(sys.useMove)
			{
				// Position is computed in closed form from the start point and elapsed time, not
				// accumulated, so uneven dt values do not build up drift.
				cX = x0 - vLinX * timer;
				cY = y0 - vLinY * timer;
				if(sys.useGrv)
				{
					// Displacement from constant acceleration, t²/2 · g. For timer = 100 and gravY
					// = 0.001 this is 5 units.
					cX -= (timer * timer) / 2.0f * sys.gravX; 
					cY -= (timer * timer) / 2.0f * sys.gravY; 
				}
				if(sys.useMaxDist) 
					onScreen = (Math.abs(cX - x0) > sys.maxDist) || (Math.abs(cY - y0) > sys.maxDist) ? false : true;
				if(!onScreen) { isActive = false; return false; } 
			}
				
			//***** color
			if(sys.useColor)
			{
				int cNewRgb = cRGB;
				int cNewAlp24 = cAlp24;
				if(sys.useColorRGB)
				{
					int cNewHue = interpolate(sHue, dHue);
					int cNewSat = interpolate(sSat, dSat);
					int cNewLgt = interpolate(sLgt, dLgt);
					
					// The HSV-to-RGB conversion runs only when an interpolated component actually
					// changes.
					if(cHue != cNewHue || cSat != cNewSat || cLgt != cNewLgt)
					{
						cHue = cNewHue;
						cSat = cNewSat;
						cLgt = cNewLgt;
						cNewRgb = DeviceUtil.hsvToRgbCompat(cNewHue, cNewSat, cNewLgt) & 0x00FFFFFF;
					}
				}
				
				if(sys.useAlp)
				{
					int cAlp = interpolate(sAlp, dAlp);
					cNewAlp24 = (cAlp<<24);
				}

				// cAlp24 has zero low bits and cNewRgb is masked to 24 bits, so adding them forms
				// a full ARGB value. For example, alpha 128 gives 0x80000000 + RGB.
				if(cAlp24 != cNewAlp24 || cRGB != cNewRgb)
				{
					cAlp24=cNewAlp24;
					cRGB = cNewRgb;
					spr.setColor(cAlp24 + cRGB);
				}
			}
			
			//***** scale
			if(sys.useScl)
			{
				float cNewScl = sScl + dScl * timerPerc;
				if(cScl != cNewScl)
				{
					cScl = cNewScl;
					spr.setScale(cScl);
				}
			}		
			
			//***** rotation
			if(sys.useRot)
			{
				// Rotation is linear in elapsed time: start angle plus speed times time.
				cRot=sRot + vRot * timer;
			}
			
			return true;
		}
	}
	public final ParticleParams params;
	
	public final int iAtlas;
	public final int maxParts;
	public Particle[] parts;	
	public final int numPartsTypes; 
	public int countEmittedParts;
	public boolean is1stEmit;

	public boolean isActive;
	public PointF pEmitCenter = new PointF();
	public PointF pntTmp = new PointF();
	/**
	 * Shared by all particles. Set once in the constructor from gravForce and gravAngle.
	 */
	public float gravX=0, gravY=0; //gravity vector
	public float baseParticleSizeWH = 0.0f; 
	public float maxDist = Float.MAX_VALUE;
	/**
	 * Feature switches computed once in the constructor, so each particle update skips work for
	 * effects that cannot vary.
	 */
	public boolean useMove=false, useVel=false, useGrv=false, useDmp=false, useMaxDist=false, 
			   useColor=false, useAlp=false, useColorRGB=false, useScl=false, useRot=false;

	public ParticleSystem(String partParamsFile, String partsAtlas)
	{	
		byte[] json = DeviceUtil.loadAsset(partParamsFile, 0);
		String s = new String(json);
		params = new Gson().fromJson(s, ParticleParams.class);

		// Sprite list, pool size and lifetime are mandatory. A missing one aborts construction.
		if(params.sprsList == null) throw new AdException(9, 3);
		if(params.maxParts == null) throw new AdException(9, 2);
		if(params.pLiveTime == null) throw new AdException(9, 4);
		// A missing end range reuses the start array itself. The reference comparisons further
		// down then treat that property as constant.
		if(params.pScaleE == null) params.pScaleE = params.pScaleS;
		if(params.pColAlphaE == null) params.pColAlphaE = params.pColAlphaS;
		if(params.pColHueE == null) params.pColHueE = params.pColHueS;
		if(params.pColSatE == null) params.pColSatE = params.pColSatS;
		if(params.pColLgtE == null) params.pColLgtE = params.pColLgtS;
		
		// Adds 90° to the configured angles before the ranges are ordered and before gravity is
		// precomputed.
		params.gravAngle += 90.0f;
		params.pLinSpeedAngle_Deg[0] += 90.0f;
		params.pLinSpeedAngle_Deg[1] += 90.0f;
			
		params.validateIntRange(params.emStartTime);
		params.validateIntRange(params.emPeriodTime);
		params.validateIntRange(params.emitActiveTime);
		params.validateIntRange(params.pLiveTime);
		params.validateFloatRange(params.pLinSpeedS);
		params.validateFloatRange(params.pLinSpeedAngle_Deg);
		params.validateFloatRange(params.pLinSpeedDmp);
		params.validateFloatRange(params.pRotAngleS_Deg);
		params.validateFloatRange(params.pRotSpeed_DegMSec);
		params.validateFloatRange(params.pScaleS);
		params.validateFloatRange(params.pScaleE);
		params.validateIntRange(params.pColAlphaS);
		params.validateIntRange(params.pColAlphaE);
		params.validateIntRange(params.pColHueS);
		params.validateIntRange(params.pColHueE);
		params.validateIntRange(params.pColSatS);
		params.validateIntRange(params.pColSatE);
		params.validateIntRange(params.pColLgtS);
		params.validateIntRange(params.pColLgtE);
		
		if(params.emitNumParts == null) params.emitNumParts = ParticleParams.EMITTING_NUM_PARTS_INFINITY;
		// Absent speed and angle ranges mean no movement and no rotation.
		if(params.pLinSpeedS == null) params.pLinSpeedS = new float[] {0, 0};
		if(params.pRotAngleS_Deg == null) params.pRotAngleS_Deg = new float[] {0, 0};
		if(params.pRotSpeed_DegMSec == null) params.pRotSpeed_DegMSec = new float[] {0, 0};
			
		this.countEmittedParts = 0;
			
		if(params.gravForce != 0)
		{
			//precalculate grav-vector
			this.useGrv=true;
			double gAng = Math.toRadians(params.gravAngle);
			// For gravForce = 10 and gravAngle 0 (90° after the offset), the vector is gravX ≈ 0
			// and gravY = 0.001.
			double md = params.gravForce / 10000f;
			this.gravX = (float)(Math.cos(gAng) * md);
			this.gravY = (float)(Math.sin(gAng) * md);
		}
		this.useVel = (params.pLinSpeedS[0] != 0 || (params.pLinSpeedS[1] - params.pLinSpeedS[0]) != 0);
		this.useDmp = false;
		this.useMove = this.useVel || this.useGrv;
		// These compare array references, not contents. A flag is false only when the end array
		// was filled in from the start array above, even if a distinct end array holds equal
		// numbers.
		this.useScl = (params.pScaleS!=params.pScaleE);
		// Rotation is enabled when the speed range is anything other than [0, 0].
		this.useRot = (params.pRotSpeed_DegMSec[0] != 0 || (params.pRotSpeed_DegMSec[1] - params.pRotSpeed_DegMSec[0]) != 0);
		this.useAlp = (params.pColAlphaS != params.pColAlphaE);
		this.useColorRGB = ((params.pColHueS != params.pColHueE) || 
				            (params.pColSatS != params.pColSatE) || 
				            (params.pColLgtS != params.pColLgtE) );
		this.useColor = this.useAlp || this.useColorRGB;


		//load particle atlas
		this.iAtlas = GLState.loadTexture(partsAtlas);
		
		//create particles
		this.maxParts = params.maxParts;
		// The whole pool is allocated up front, and every particle starts inactive.
		this.parts = new Particle[this.maxParts];
		for(int i=0; i<this.maxParts; i++)
			this.parts[i] = new Particle(this); 	
		
		this.numPartsTypes = params.sprsList.length; 
		this.isActive = false;
		
		//check valid emit zone values
		switch(params.emZoneType)
		{
			// A rectangle with no size, or 0×0, is downgraded to a point emitter.
			case ParticleParams.EMIT_ZONE_TYPE_RECT: 
				if(params.emZoneRectWH == null || params.emZoneRectWH[0] == 0 && params.emZoneRectWH[1] == 0)
					params.emZoneType = ParticleParams.EMIT_ZONE_TYPE_POINT;
				break;
			case ParticleParams.EMIT_ZONE_TYPE_CIRC:
				// A circle counts as empty when the maximum of its radius range is 0. A point
				// emitter needs no check.
				if(params.emZoneRadius == null || params.emZoneRadius[1] == 0)
					params.emZoneType = ParticleParams.EMIT_ZONE_TYPE_POINT;
				break;
		}
	}
}
