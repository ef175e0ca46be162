/*
 * Stand-in for the renderer library MyGLCore-lib (the renderer is not rebuilt): it draws nothing, but keeps
 * a log of the textured sprites each frame would show, which the start runner reads (FrameLog).
 * Sprite, shard and line handles keep what is set on them, and their sizes and scales are computed
 * from what they are given, because the Java layout divides by them. Program state is kept and
 * changes nothing visible. HSV2RGB converts for real; cda and cds decode nothing.
 * The text natives (MyFont*, MyString*) are in text.c.
 * Argument order follows the Java call sites in app/sprite (Sprite, Shard, ShaderProgram).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_mobi_teldebex_gamelib_GLView_##name

/* One record serves sprites, shards and lines. */
typedef struct {
	float ax, ay;            /* anchor fractions */
	float x, y, w, h;        /* region or shape box, unscaled */
	float scale;
	int tex, region, nverts;
	jboolean xflip, yflip;
	int color;               /* ARGB from SetColorOne */
	int colors[4];           /* first four per-vertex colours from SetColors */
	float ratio;
	float x1, y1, x2, y2, lineWidth; /* lines */
} Obj;

#define O(h) ((Obj *)(intptr_t)(h))

static jlong newObj(float ax, float ay)
{
	Obj *o = calloc(1, sizeof(Obj));
	o->ax = ax;
	o->ay = ay;
	o->scale = 1.0f;
	o->color = (int)0xFFFFFFFF;
	return (jlong)(intptr_t)o;
}

/* Keeps the bounding box of n points given as x0,y0,x1,y1,... */
static void setBox(JNIEnv *env, Obj *o, jfloatArray pts, int n)
{
	jsize len = (*env)->GetArrayLength(env, pts);
	if (n * 2 > len) n = len / 2;
	if (n <= 0) return;
	jfloat *p = (*env)->GetFloatArrayElements(env, pts, NULL);
	float minX = p[0], minY = p[1], maxX = p[0], maxY = p[1];
	for (int i = 1; i < n; i++) {
		minX = fminf(minX, p[2 * i]); maxX = fmaxf(maxX, p[2 * i]);
		minY = fminf(minY, p[2 * i + 1]); maxY = fmaxf(maxY, p[2 * i + 1]);
	}
	(*env)->ReleaseFloatArrayElements(env, pts, p, JNI_ABORT);
	o->x = minX; o->y = minY; o->w = maxX - minX; o->h = maxY - minY;
	o->nverts = n;
}

static void setColors(JNIEnv *env, Obj *o, jintArray cols, float ratio)
{
	if (cols != NULL) {
		jsize n = (*env)->GetArrayLength(env, cols);
		(*env)->GetIntArrayRegion(env, cols, 0, n < 4 ? n : 4, (jint *)o->colors);
	}
	o->ratio = ratio;
}

static void setAtlas(JNIEnv *env, Obj *o, int tex, int region, jfloatArray pts, int n)
{
	o->tex = tex;
	o->region = region;
	setBox(env, o, pts, n);
}

/* ---- Sprite2D: pts {l,t,r,b} is the box's two corners ---- */

JNIEXPORT jlong FN(Sprite2DNew)(JNIEnv *env, jclass c, jfloat ax, jfloat ay) { return newObj(ax, ay); }
JNIEXPORT void FN(Sprite2DFree)(JNIEnv *env, jclass c, jlong h) { free(O(h)); }

JNIEXPORT void FN(Sprite2DSetTextureAtlas)(JNIEnv *env, jclass c, jlong h, jint tex, jint region,
		jfloatArray ltrb, jint atlasW, jint atlasH)
{
	setAtlas(env, O(h), tex, region, ltrb, 2);
}

JNIEXPORT void FN(Sprite2DSetTextureAtlasFlip)(JNIEnv *env, jclass c, jlong h, jint tex, jint region,
		jboolean xflip, jboolean yflip, jfloatArray ltrb, jint atlasW, jint atlasH)
{
	setAtlas(env, O(h), tex, region, ltrb, 2);
	O(h)->xflip = xflip;
	O(h)->yflip = yflip;
}

JNIEXPORT void FN(Sprite2DSetColorOne)(JNIEnv *env, jclass c, jlong h, jint color) { O(h)->color = color; }

JNIEXPORT void FN(Sprite2DSetColorOneVerts)(JNIEnv *env, jclass c, jlong h, jfloatArray box, jint color)
{
	O(h)->tex = 0;
	setBox(env, O(h), box, 2);
	O(h)->color = color;
}

JNIEXPORT void FN(Sprite2DSetColors)(JNIEnv *env, jclass c, jlong h, jfloatArray box, jintArray cols, jfloat ratio)
{
	if (box != NULL) {
		O(h)->tex = 0;
		setBox(env, O(h), box, 2);
	}
	setColors(env, O(h), cols, ratio);
}

JNIEXPORT void FN(Sprite2DSetScale)(JNIEnv *env, jclass c, jlong h, jfloat s) { O(h)->scale = s; }
JNIEXPORT jfloat FN(Sprite2DGetScale)(JNIEnv *env, jclass c, jlong h) { return O(h)->scale; }
JNIEXPORT jfloat FN(Sprite2DWidth)(JNIEnv *env, jclass c, jlong h) { return O(h)->w; }
JNIEXPORT jfloat FN(Sprite2DHeight)(JNIEnv *env, jclass c, jlong h) { return O(h)->h; }
JNIEXPORT jfloat FN(Sprite2DGetWidthScaled)(JNIEnv *env, jclass c, jlong h) { return O(h)->w * O(h)->scale; }
JNIEXPORT jfloat FN(Sprite2DGetHeightScaled)(JNIEnv *env, jclass c, jlong h) { return O(h)->h * O(h)->scale; }

/* The textured sprites drawn since the runner last read them (FrameLog.sprites), as
 * "left top right bottom texture region". Nothing is drawn. */
static float sprite_log[1024][6];
static int sprite_count;

static void logSprite(Obj *o, float x, float y)
{
	if (o->tex == 0 || sprite_count >= 1024)
		return;
	float w = o->w * o->scale, h = o->h * o->scale, *r = sprite_log[sprite_count++];
	r[0] = x - o->ax * w; r[1] = y - o->ay * h; r[2] = r[0] + w; r[3] = r[1] + h;
	r[4] = (float)o->tex; r[5] = (float)o->region;
}

JNIEXPORT jobjectArray JNICALL Java_mobi_teldebex_gamelib_FrameLog_sprites(JNIEnv *env, jclass c)
{
	jobjectArray out = (*env)->NewObjectArray(env, sprite_count, (*env)->FindClass(env, "java/lang/String"), NULL);
	char buf[128];
	for (int i = 0; i < sprite_count; i++) {
		float *r = sprite_log[i];
		snprintf(buf, sizeof buf, "%.0f %.0f %.0f %.0f %.0f %.0f", r[0], r[1], r[2], r[3], r[4], r[5]);
		jstring rec = (*env)->NewStringUTF(env, buf);
		(*env)->SetObjectArrayElement(env, out, i, rec);
		(*env)->DeleteLocalRef(env, rec);
	}
	sprite_count = 0;
	return out;
}

JNIEXPORT void FN(Sprite2DDraw)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y) { logSprite(O(h), x, y); }
JNIEXPORT void FN(Sprite2DDrawRot)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jfloat angle) { logSprite(O(h), x, y); }
JNIEXPORT void FN(Sprite2DDraw3D)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jfloat z,
		jfloat a, jfloat b, jfloat d) {}

/* ---- Shard2D: point regions, size is the points' bounding box ---- */

JNIEXPORT jlong FN(Shard2DNew)(JNIEnv *env, jclass c, jfloat ax, jfloat ay) { return newObj(ax, ay); }

JNIEXPORT void FN(Shard2DSetTextureAtlas)(JNIEnv *env, jclass c, jlong h, jint tex, jint region,
		jfloatArray pts, jint atlasW, jint atlasH)
{
	setAtlas(env, O(h), tex, region, pts, 4);
}

JNIEXPORT void FN(Shard2DSetTextureAtlasFlip)(JNIEnv *env, jclass c, jlong h, jint tex, jint region,
		jboolean xflip, jboolean yflip, jfloatArray pts, jint atlasW, jint atlasH)
{
	setAtlas(env, O(h), tex, region, pts, 4);
	O(h)->xflip = xflip;
	O(h)->yflip = yflip;
}

JNIEXPORT void FN(Shard2DSetTextureAtlasNVerts)(JNIEnv *env, jclass c, jlong h, jint tex, jint region,
		jint n, jfloatArray pts, jint atlasW, jint atlasH)
{
	setAtlas(env, O(h), tex, region, pts, n);
}

JNIEXPORT void FN(Shard2DSetColorOne)(JNIEnv *env, jclass c, jlong h, jint color) { O(h)->color = color; }

JNIEXPORT void FN(Shard2DSetColors)(JNIEnv *env, jclass c, jlong h, jfloatArray pts, jintArray cols, jfloat ratio)
{
	if (pts != NULL) {
		O(h)->tex = 0;
		setBox(env, O(h), pts, 4);
	}
	setColors(env, O(h), cols, ratio);
}

JNIEXPORT void FN(Shard2DSetColorsNVerts)(JNIEnv *env, jclass c, jlong h, jint n, jfloatArray pts,
		jintArray cols, jfloat ratio)
{
	if (pts != NULL) {
		O(h)->tex = 0;
		setBox(env, O(h), pts, n);
	}
	setColors(env, O(h), cols, ratio);
}

JNIEXPORT void FN(Shard2DSetScale)(JNIEnv *env, jclass c, jlong h, jfloat s) { O(h)->scale = s; }
JNIEXPORT jfloat FN(Shard2DWidth)(JNIEnv *env, jclass c, jlong h) { return O(h)->w; }
JNIEXPORT jfloat FN(Shard2DHeight)(JNIEnv *env, jclass c, jlong h) { return O(h)->h; }
JNIEXPORT jfloat FN(Shard2DGetWidthScaled)(JNIEnv *env, jclass c, jlong h) { return O(h)->w * O(h)->scale; }
JNIEXPORT jfloat FN(Shard2DGetHeightScaled)(JNIEnv *env, jclass c, jlong h) { return O(h)->h * O(h)->scale; }

/* ---- Line2D ---- */

JNIEXPORT jlong FN(Line2DNew)(JNIEnv *env, jclass c, jfloat width)
{
	jlong h = newObj(0, 0);
	O(h)->lineWidth = width;
	return h;
}

JNIEXPORT void FN(Line2DSetLine)(JNIEnv *env, jclass c, jlong h, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	Obj *o = O(h);
	o->x1 = x1; o->y1 = y1; o->x2 = x2; o->y2 = y2;
	o->w = fabsf(x2 - x1);
	o->h = fabsf(y2 - y1);
}

JNIEXPORT void FN(Line2DSetColorOne)(JNIEnv *env, jclass c, jlong h, jint color) { O(h)->color = color; }
JNIEXPORT void FN(Line2DSetLineWidth)(JNIEnv *env, jclass c, jlong h, jfloat width) { O(h)->lineWidth = width; }
JNIEXPORT void FN(Line2DDraw)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y) {}

/* ---- Program state: kept, nothing visible ---- */

static struct {
	int locations[10]; /* aPos, aTexCoord, aColor, useTex, uMxVP, uTime, ufParam1, ufParam2, aVertId, aVec2XY */
	float matrixVP[16], trans[16];
	float time, param1, param2;
	int lastTexture;
} program;

JNIEXPORT void FN(ProgramInitShadersProgram)(JNIEnv *env, jclass c, jint aPos, jint aTexCoord, jint aColor,
		jint useTex, jint uMxVP, jint uTime, jint p1, jint p2, jint aVertId, jint aVec2XY)
{
	int l[10] = {aPos, aTexCoord, aColor, useTex, uMxVP, uTime, p1, p2, aVertId, aVec2XY};
	for (int i = 0; i < 10; i++) program.locations[i] = l[i];
}

static void copyFloats(JNIEnv *env, jfloatArray a, float *dst, int max)
{
	if (a == NULL) return;
	jsize n = (*env)->GetArrayLength(env, a);
	(*env)->GetFloatArrayRegion(env, a, 0, n < max ? n : max, dst);
}

JNIEXPORT void FN(ProgramInitMatrixVP)(JNIEnv *env, jclass c, jfloatArray m) { copyFloats(env, m, program.matrixVP, 16); }
JNIEXPORT void FN(ProgramSetVertexesTrans)(JNIEnv *env, jclass c, jfloatArray m) { copyFloats(env, m, program.trans, 16); }
JNIEXPORT void FN(ProgramSetTime)(JNIEnv *env, jclass c, jfloat t) { program.time = t; }
JNIEXPORT void FN(ProgramSetParam1)(JNIEnv *env, jclass c, jfloat p) { program.param1 = p; }
JNIEXPORT void FN(ProgramSetParam2)(JNIEnv *env, jclass c, jfloat p) { program.param2 = p; }
JNIEXPORT void FN(ProgramResetLastBindedTextureID)(JNIEnv *env, jclass c) { program.lastTexture = 0; }

/* ---- Misc ---- */

/* h in degrees (wrapped to 0-360), s and v in percent; returns 0xRRGGBB. */
JNIEXPORT jint FN(HSV2RGB)(JNIEnv *env, jclass c, jfloat hue, jfloat sat, jfloat val)
{
	float h = fmodf(hue, 360.0f);
	if (h < 0) h += 360.0f;
	float s = fminf(fmaxf(sat, 0), 100) / 100.0f;
	float v = fminf(fmaxf(val, 0), 100) / 100.0f;
	float ch = v * s;
	float x = ch * (1 - fabsf(fmodf(h / 60.0f, 2) - 1));
	float m = v - ch, r, g, b;
	switch ((int)(h / 60.0f)) {
	case 0: r = ch; g = x; b = 0; break;
	case 1: r = x; g = ch; b = 0; break;
	case 2: r = 0; g = ch; b = x; break;
	case 3: r = 0; g = x; b = ch; break;
	case 4: r = x; g = 0; b = ch; break;
	default: r = ch; g = 0; b = x; break;
	}
	int ri = (int)lroundf((r + m) * 255), gi = (int)lroundf((g + m) * 255), bi = (int)lroundf((b + m) * 255);
	return (ri << 16) | (gi << 8) | bi;
}

/* Decode nothing: what they would reveal stays hidden. */
JNIEXPORT jbyteArray FN(cda)(JNIEnv *env, jclass c, jstring a, jstring b) { return NULL; }
JNIEXPORT jstring FN(cds)(JNIEnv *env, jclass c, jstring a, jstring b) { return NULL; }

JNIEXPORT jstring FN(stringFromJNI)(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "MyGLCore stand-in");
}
