/*
 * Adds one fixed vector to every particle's velocity each time it is applied.
 */
package com.eldeza.physicsmeshgame.core;

public class ConstantDirectionalForce implements Force{

	Vec2 force;
	Game game;

	ConstantDirectionalForce(Vec2 force, Game game){
		this.force = force;
		this.game = game;
	}

	public void apply(){
		for(Particle p : game.getParticles()){
			p.vel.add(force);
		}
	}

}
