package com.eldeza.physicsmeshgame.core;

/**
 * The fly: the level is won once every objective particle has reached an objective box.
 */
public class ObjectiveParticle extends Particle{

	boolean completed = false;

	ObjectiveParticle(Vec2 pos, Game game){
		super(pos, game);
		// Counted when built, so every one built must be added to the game or the level cannot be
		// won.
		game.totalObjectives++;
	}
}
