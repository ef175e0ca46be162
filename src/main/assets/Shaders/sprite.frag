// Default program: texture times colour, or the colour alone when useTex is 0.
precision mediump float;
uniform sampler2D uTex;
uniform float useTex;
varying vec4 vColor;
varying vec2 vTexCoord;
varying vec2 vPos;

void main() {
	vec4 c = vColor;
	if (useTex > 0.5) c *= texture2D(uTex, vTexCoord);
	gl_FragColor = c;
}
