/*
 * Moves a particle by its velocity each step unless it is locked, intersecting its movement line
 * with every wall of its game. When the crossing lies inside the wall's x range and inside this
 * step's y range, the particle is placed on the wall and its velocity is redirected by an angle
 * taken from the wall normal, keeping 70% of its speed. Otherwise it simply adds its velocity to
 * its position.
 */
package com.eldeza.physicsmeshgame.core;

public class Particle{

	public Vec2 pos;
	public Vec2 vel;
	Game mgame = null;

	protected boolean locked = false;

	private static Vec2 collisionHelper = new Vec2();

	Particle(Vec2 pos, Game game){
		this.pos = pos;
		vel = new Vec2();

		this.mgame = game;
	}

	void move(){
		if(locked){
			return;
		}

		// Speeds below 0.049 are zeroed so a nearly resting particle stops drifting.
		if(vel.mag() < 0.049){
			vel.zero();
		}

		boolean collided = false;

		double[] m = new double[2];
		m[0] = vel.y; // Slope of the movement line, kept as its two components
		m[1] = vel.x;
		// The intercept k of the line y = (m[0]/m[1])x + k through the current position.
		double k = pos.y - (pos.x * m[0] / m[1]);
		float upperbound = 0;
		float lowerbound = 0;

		if(vel.y > 0){
			upperbound = pos.y + vel.y;
			lowerbound = pos.y;
		}else{
			upperbound = pos.y;
			lowerbound = pos.y + vel.y;
		}

		for(Wall w : mgame.walls){ // Intersect the movement line with each wall's line.
			// A particle with zero velocity has no movement line, so it cannot hit any wall.
			if(m[0]==0 && m[1]== 0){
				continue;
			}
			double xIntersect = ((w.getK() - k) / ((m[0]/m[1]) - w.getM()[0]/w.getM()[1]));
			if(Double.isInfinite(w.getM()[0]/w.getM()[1])){
				xIntersect = w.getEnd0X();
			}
			if(Double.isInfinite(m[0]/m[1])){
				xIntersect = pos.x; // vertical movement: the intersection lies at the particle's x.
			}
			double yIntersect = xIntersect * w.getM()[0]/w.getM()[1] + w.getK();

			if(Double.isInfinite(w.getM()[0]/w.getM()[1])){ // vertical wall: take y from the particle's line.
				yIntersect = xIntersect * m[0]/m[1] + k;
				// The wall only stands between its ends.
				if(yIntersect < Math.min(w.getEnd0Y(), w.getEnd1Y()) || yIntersect > Math.max(w.getEnd0Y(), w.getEnd1Y())){
					continue;
				}
			}

			if((xIntersect >= w.getEnd0X() && xIntersect <= w.getEnd1X()) && (yIntersect >= lowerbound && yIntersect <= upperbound)){
				// A vertical wall simply reflects the horizontal velocity.
				if(Double.isInfinite(w.getM()[0]/w.getM()[1])){
					vel.x *= -1;
					collided = true;
					break;
				}

				collisionHelper.set(vel);
				float diff[] = new float[2];
				diff[0] = (float)(xIntersect - pos.x);
				diff[1] = (float)(yIntersect - pos.y);
				pos.x = (float)xIntersect;
				pos.y = (float)yIntersect;
				collisionHelper.normalize();

				double angle = (Math.acos(collisionHelper.dot(w.getNormal())) + Math.PI/2)%(Math.PI*2d);
				collisionHelper.set(vel);
				collisionHelper.x -= diff[0];
				collisionHelper.y -= diff[1];

				double diffDCos = Math.cos(angle);
				double diffDSin = Math.sin(angle);

				float mag = vel.mag();

				vel.x = (float)diffDCos;
				vel.y = (float)diffDSin;
				// The new velocity points along the computed angle, reversed and scaled to 70% of
				// the old speed.
				vel.mult(-mag * .7f);

				float mag2 = collisionHelper.mag();
				collisionHelper.x = (float)diffDCos;
				collisionHelper.y = (float)diffDSin;
				collisionHelper.mult(-mag2);
				// The part of the move left after reaching the wall is replayed along that same
				// direction from the contact point.
				pos.add(collisionHelper);

				collided = true;

			}
		}
		if(!collided){
			pos.add(vel);
		}

	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
