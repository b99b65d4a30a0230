package com.eldeza.physicsmeshgame.core;

/**
 * The spider's box: an objective particle inside it counts as completed.
 */
public class ObjectiveBox{
	private Vec2 pos;
	private Vec2 extent;

	public ObjectiveBox(Vec2 pos, Vec2 extent){
		this.pos = pos;
		this.extent = extent;
	}

	public Vec2 getPos(){
		return pos;
	}

	public Vec2 getExtent(){
		return extent;
	}

	/**
	 * Counts the particle into its game's completed objectives the first time it is inside.
	 */
	public void test(ObjectiveParticle p){
		// Without this check, a particle that stays inside would be counted on every step.
		if(p.completed){
			return;
		}
		// Edges count as inside; a negative extent contains nothing.
		if(p.pos.x >= pos.x && p.pos.x <= pos.x + extent.x && p.pos.y >= pos.y && p.pos.y <= pos.y + extent.y){
			p.completed = true;
			p.mgame.completedCount++;
		}
	}
}
