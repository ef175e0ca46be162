/* Stand-in for the renderer library MyGLCore-lib, text part: it draws nothing, but keeps a log of the
 * texts each frame would show, which the start runner reads (FrameLog).
 * A font keeps its texture and the rectangle of each glyph in its atlas; a string keeps its lines
 * of glyph indices, colour and glyph height (its scale, in pixels). Metrics are the glyph widths
 * scaled from the font's cell height to the string's glyph height, since the Java layout fits and
 * places text by them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_mobi_teldebex_gamelib_GLView_##name

typedef struct {
	int tex, atlasW, atlasH;
	int count;
	float *x, *y, *w, *h;    /* glyph rectangles in atlas pixels */
	float cellH;             /* tallest glyph */
	float lineH;             /* line spacing at cellH */
} Font;

typedef struct {
	Font *font;
	int lines;
	int *lengths;
	int **glyphs;
	float *unitWidths;       /* line widths at glyph height 1 */
	float align;
	float scale;             /* glyph height in pixels */
	int color;
} String;

#define F(h) ((Font *)(intptr_t)(h))
#define S(h) ((String *)(intptr_t)(h))

/* glyphs[i] packs x, y, width, height of glyph i as 16 bits each, x highest. */
JNIEXPORT jlong FN(MyFontNew)(JNIEnv *env, jclass cls, jint tex, jlongArray glyphs, jfloat lineHeight,
		jint atlasW, jint atlasH)
{
	Font *f = calloc(1, sizeof(Font));
	f->tex = tex;
	f->atlasW = atlasW;
	f->atlasH = atlasH;
	f->lineH = lineHeight;
	f->count = (*env)->GetArrayLength(env, glyphs);
	f->x = malloc(sizeof(float) * (f->count + 1));
	f->y = malloc(sizeof(float) * (f->count + 1));
	f->w = malloc(sizeof(float) * (f->count + 1));
	f->h = malloc(sizeof(float) * (f->count + 1));
	jlong *packed = (*env)->GetLongArrayElements(env, glyphs, NULL);
	for (int i = 0; i < f->count; i++) {
		uint64_t p = (uint64_t)packed[i];
		f->x[i] = (float)((p >> 48) & 0xFFFF);
		f->y[i] = (float)((p >> 32) & 0xFFFF);
		f->w[i] = (float)((p >> 16) & 0xFFFF);
		f->h[i] = (float)(p & 0xFFFF);
		if (f->h[i] > f->cellH)
			f->cellH = f->h[i];
	}
	(*env)->ReleaseLongArrayElements(env, glyphs, packed, JNI_ABORT);
	return (jlong)(intptr_t)f;
}

JNIEXPORT void FN(MyFontFree)(JNIEnv *env, jclass cls, jlong font)
{
	Font *f = F(font);
	if (!f)
		return;
	free(f->x);
	free(f->y);
	free(f->w);
	free(f->h);
	free(f);
}

/* Line spacing when glyphs are glyphHeight pixels high. */
JNIEXPORT jfloat FN(MyFontGetHeight)(JNIEnv *env, jclass cls, jlong font, jfloat glyphHeight)
{
	Font *f = F(font);
	return f->cellH > 0 ? f->lineH * glyphHeight / f->cellH : 0;
}

JNIEXPORT jfloat FN(MyFontGetSymbolWidth)(JNIEnv *env, jclass cls, jlong font, jint index, jfloat glyphHeight)
{
	Font *f = F(font);
	if (index < 0 || index >= f->count || f->cellH <= 0)
		return 0;
	return f->w[index] * glyphHeight / f->cellH;
}

/* lines holds one int[] of glyph indices per line; the string starts in white at globalAlpha. */
JNIEXPORT jlong FN(MyStringNew)(JNIEnv *env, jclass cls, jobjectArray lines, jlong font, jint longest,
		jfloat align, jfloat glyphHeight, jint globalAlpha)
{
	Font *f = F(font);
	String *s = calloc(1, sizeof(String));
	s->font = f;
	s->align = align;
	s->scale = glyphHeight;
	s->color = (int)(((unsigned)globalAlpha & 0xFF) << 24 | 0xFFFFFF);
	s->lines = (*env)->GetArrayLength(env, lines);
	s->lengths = calloc(s->lines + 1, sizeof(int));
	s->glyphs = calloc(s->lines + 1, sizeof(int *));
	s->unitWidths = calloc(s->lines + 1, sizeof(float));
	for (int i = 0; i < s->lines; i++) {
		jintArray line = (jintArray)(*env)->GetObjectArrayElement(env, lines, i);
		int n = (*env)->GetArrayLength(env, line);
		s->lengths[i] = n;
		s->glyphs[i] = malloc(sizeof(int) * (n + 1));
		(*env)->GetIntArrayRegion(env, line, 0, n, s->glyphs[i]);
		(*env)->DeleteLocalRef(env, line);
		for (int k = 0; k < n; k++) {
			int g = s->glyphs[i][k];
			if (g >= 0 && g < f->count && f->cellH > 0)
				s->unitWidths[i] += f->w[g] / f->cellH;
		}
	}
	return (jlong)(intptr_t)s;
}

JNIEXPORT void FN(MyStringFree)(JNIEnv *env, jclass cls, jlong string)
{
	String *s = S(string);
	if (!s)
		return;
	for (int i = 0; i < s->lines; i++)
		free(s->glyphs[i]);
	free(s->glyphs);
	free(s->lengths);
	free(s->unitWidths);
	free(s);
}

/* The texts drawn since the runner last read them (FrameLog.texts), as a screen reader would see
 * them: "x y flags width height color|glyphs,of,line,1|glyphs,of,line,2". Nothing is drawn. */
static char *frame_log[512];
static int frame_count;

static float line_height(String *s)
{
	return s->font->cellH > 0 ? s->font->lineH * s->scale / s->font->cellH : 0;
}

static void log_draw(String *s, float x, float y, int flags, int line, int chars)
{
	if (frame_count >= 512)
		return;
	int first = line < 0 ? 0 : line, last = line < 0 ? s->lines - 1 : line;
	float w = 0;
	size_t size = 96;
	for (int i = first; i <= last && i < s->lines; i++) {
		if (s->unitWidths[i] * s->scale > w)
			w = s->unitWidths[i] * s->scale;
		size += 12 * (size_t)s->lengths[i] + 2;
	}
	char *rec = malloc(size), *p = rec;
	p += sprintf(p, "%.1f %.1f %d %.1f %.1f %d", x, y, flags, w, line_height(s) * (last - first + 1), s->color);
	for (int i = first; i <= last && i < s->lines; i++) {
		int n = chars >= 0 && chars < s->lengths[i] ? chars : s->lengths[i];
		*p++ = '|';
		for (int k = 0; k < n; k++)
			p += sprintf(p, k ? ",%d" : "%d", s->glyphs[i][k]);
	}
	*p = 0;
	frame_log[frame_count++] = rec;
}

JNIEXPORT jobjectArray JNICALL Java_mobi_teldebex_gamelib_FrameLog_texts(JNIEnv *env, jclass cls)
{
	jobjectArray out = (*env)->NewObjectArray(env, frame_count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < frame_count; i++) {
		jstring rec = (*env)->NewStringUTF(env, frame_log[i]);
		(*env)->SetObjectArrayElement(env, out, i, rec);
		(*env)->DeleteLocalRef(env, rec);
		free(frame_log[i]);
	}
	frame_count = 0;
	return out;
}

JNIEXPORT void FN(MyStringDrawLinesAll)(JNIEnv *env, jclass cls, jlong string, jfloat x, jfloat y, jint flags)
{
	log_draw(S(string), x, y, flags, -1, -1);
}

JNIEXPORT void FN(MyStringDrawLine)(JNIEnv *env, jclass cls, jlong string, jfloat x, jfloat y, jint line,
		jint flags)
{
	log_draw(S(string), x, y, flags, line, -1);
}

JNIEXPORT void FN(MyStringDrawLineNChars)(JNIEnv *env, jclass cls, jlong string, jfloat x, jfloat y, jint line,
		jint flags, jint chars)
{
	log_draw(S(string), x, y, flags, line, chars);
}

JNIEXPORT jfloat FN(MyStringGetWidthLine)(JNIEnv *env, jclass cls, jlong string, jint line)
{
	String *s = S(string);
	if (line < 0 || line >= s->lines)
		return 0;
	return s->unitWidths[line] * s->scale;
}

JNIEXPORT jfloat FN(MyStringGetWidthMax)(JNIEnv *env, jclass cls, jlong string)
{
	String *s = S(string);
	float max = 0;
	for (int i = 0; i < s->lines; i++)
		if (s->unitWidths[i] > max)
			max = s->unitWidths[i];
	return max * s->scale;
}

JNIEXPORT jfloat FN(MyStringGetHeightLine)(JNIEnv *env, jclass cls, jlong string)
{
	return line_height(S(string));
}

JNIEXPORT jfloat FN(MyStringGetHeightAll)(JNIEnv *env, jclass cls, jlong string)
{
	return S(string)->lines * Java_mobi_teldebex_gamelib_GLView_MyStringGetHeightLine(env, cls, string);
}

JNIEXPORT void FN(MyStringSetColor)(JNIEnv *env, jclass cls, jlong string, jint color)
{
	S(string)->color = color;
}

JNIEXPORT void FN(MyStringSetScale)(JNIEnv *env, jclass cls, jlong string, jfloat scale)
{
	S(string)->scale = scale;
}
