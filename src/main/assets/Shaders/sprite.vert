// Vertex shader of every program: position through uMxVP, colour and texture coordinates passed on.
attribute vec4 aPos;
attribute vec4 aColor;
attribute vec2 aTexCoord;
uniform mat4 uMxVP;
varying vec4 vColor;
varying vec2 vTexCoord;
varying vec2 vPos;

void main() {
	vColor = aColor;
	vTexCoord = aTexCoord;
	vPos = aPos.xy;
	gl_Position = uMxVP * aPos;
}
