package com.eldeza.physicsmeshgame.core;

/**
 * A straight wall that particles bounce off. End 0 is always the left end.
 */
public class Wall{
	private Vec2 end0;
	private Vec2 end1;
	private double[] m = new double[2]; // Slope as {rise, run}, like Particle.move keeps its own
	private double k; // y-intercept
	private Vec2 normal;

	public Wall(Vec2 end0, Vec2 end1){
		// The swap keeps end 0 on the left, which the x range test in Particle.move depends on.
		if(end0.x > end1.x){
			Vec2 swap = end0;
			end0 = end1;
			end1 = swap;
		}
		this.end0 = end0;
		this.end1 = end1;
		m[0] = end1.y - end0.y;
		m[1] = end1.x - end0.x;
		// For an upright wall m[1] is 0, so k is not finite. Particle.move then takes x from end 0
		// and y from the particle.
		k = end0.y - end0.x * m[0] / m[1];
		// Screen y grows downwards, so a level wall's normal is (0, 1).
		normal = new Vec2((float)-m[0], (float)m[1]);
		normal.normalize();
	}

	public float getEnd0X(){
		return end0.x;
	}

	public float getEnd0Y(){
		return end0.y;
	}

	public float getEnd1X(){
		return end1.x;
	}

	public float getEnd1Y(){
		return end1.y;
	}

	public double[] getM(){
		return m;
	}

	public double getK(){
		return k;
	}

	public Vec2 getNormal(){
		return normal;
	}
}
