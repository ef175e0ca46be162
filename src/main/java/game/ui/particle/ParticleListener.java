/*
 * Declares no members; ParticleEmitter implements it without adding anything.
 */
package game.ui.particle;

public interface ParticleListener {
}
