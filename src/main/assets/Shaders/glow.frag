// Program 5: the default look plus a light band that moves with uTime; ufParam1/2 shift the
// position to the drawn item's origin.
precision mediump float;
uniform sampler2D uTex;
uniform float useTex;
uniform float uTime;
uniform float ufParam1;
uniform float ufParam2;
varying vec4 vColor;
varying vec2 vTexCoord;
varying vec2 vPos;

void main() {
	vec4 c = vColor;
	if (useTex > 0.5) c *= texture2D(uTex, vTexCoord);
	vec2 p = vPos + vec2(ufParam1, ufParam2);
	float band = 1.0 - clamp(abs(mod(p.x + p.y - uTime * 0.2, @{20 mm}) - @{2 mm}) / @{2 mm}, 0.0, 1.0);
	gl_FragColor = vec4(c.rgb + band * 0.4 * c.a, c.a);
}
