// Program 6: the default look brightened by ufParam1 (0 = unchanged).
precision mediump float;
uniform sampler2D uTex;
uniform float useTex;
uniform float ufParam1;
varying vec4 vColor;
varying vec2 vTexCoord;
varying vec2 vPos;

void main() {
	vec4 c = vColor;
	if (useTex > 0.5) c *= texture2D(uTex, vTexCoord);
	gl_FragColor = vec4(min(c.rgb * (1.0 + ufParam1), vec3(1.0)), c.a);
}
