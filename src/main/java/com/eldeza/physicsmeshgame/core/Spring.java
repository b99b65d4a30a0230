/*
 * Implements a damped spring between two particles whose natural length is their distance at
 * construction. Each apply pulls both ends toward that length with equal and opposite velocity
 * changes, scaled by strength 0.1.
 */
package com.eldeza.physicsmeshgame.core;

public class Spring implements Force{
	public Particle[] ends = new Particle[2];
	protected float natlen = 0f;
	private Vec2 offset = new Vec2();
	private Vec2 force = new Vec2();
	private float strength = .1f;
	private float damping = .0002f;

	public Spring(Particle end0, Particle end1){

		ends[0] = end0;
		ends[1] = end1;
		offset.setAsDiff(end0.pos, end1.pos);
		natlen = (float)Math.hypot(offset.x, offset.y);

	}

	public void apply(){

		// Stop the program once a particle's position has become NaN.
		if(Float.isNaN(ends[0].pos.x) || Float.isNaN(ends[0].pos.y) || Float.isNaN(ends[1].pos.x) || Float.isNaN(ends[1].pos.y)){
			System.exit(0);
		}
		offset.setAsDiff(ends[0].pos, ends[1].pos);

		force.set(offset);
		force.normalize();
		float forcescalar = -strength * (offset.mag() - natlen);
		force.mult(forcescalar);

		float lengthvel0 = ends[0].vel.mag();
		float lengthvel1 = ends[1].vel.mag();
		if(lengthvel0 < lengthvel1){
			lengthvel0 = lengthvel1;
		}

		// Damping grows with the faster end's speed and is capped at 0.5; for example, speed 100
		// gives 0.02, so the force is scaled by 0.98.
		float dampingfactor = lengthvel0 * this.damping;
		if(dampingfactor > .5){
			dampingfactor = .5f;
		}
		force.mult(1 - dampingfactor);

		ends[0].vel.add(force);
		force.mult(-1);
		ends[1].vel.add(force);

	}

}
