package com.eldeza.physicsmeshgame.core;

import com.eldeza.physicsmeshgame.render.Renderer;

import java.util.ArrayList;

/**
 * Holds the level's particles, forces, walls and objectives, and advances the simulation one step
 * at a time.
 */
public class Game {
	private ArrayList<Particle> particles;
	private ArrayList<Force> forces;
	private ArrayList<ObjectiveBox> boxes;
	private ArrayList<ObjectiveParticle> objectiveparticles;
	public ArrayList<Wall> walls;

	private Renderer mrenderer;

	private Vec2 greater = new Vec2(), lesser = new Vec2();

	public int totalObjectives;
	public int completedCount;
	public int step;

	public Game(){
		setParticles(new ArrayList<Particle>());
		setForces(new ArrayList<Force>());
		setBoxes(new ArrayList<ObjectiveBox>());
		walls = new ArrayList<Wall>();
		objectiveparticles = new ArrayList<ObjectiveParticle>();

	}

	public void init(Renderer rend){
		System.out.println("Game initialized");
		mrenderer = rend;
		rend.begin(this);
	}

	/**
	 * Order matters: forces change velocities first, then particles move, then objectives are
	 * tested against the new positions.
	 */
	public void step(){

		for(int i = 0; i < forces.size(); i++){ // Apply forces
			forces.get(i).apply();
		}

		for(Particle p : getParticles()){
			p.move(); // Move all particles
		}



		for(ObjectiveParticle opart : objectiveparticles){
			for(ObjectiveBox rect : getBoxes()){
				rect.test(opart);
			}

		}

		// With no objectives in the level both counts are zero, so the game is won on the first
		// step.
		if(totalObjectives == completedCount){
			mrenderer.win();
			mrenderer.setPaused(true);
		}

		step++;

	}

	public ArrayList<Particle> getParticles() {
		return particles;
	}

	public void setParticles(ArrayList<Particle> particles) {
		this.particles = particles;
	}

	public ArrayList<Force> getForces() {
		return forces;
	}

	public void setForces(ArrayList<Force> forces) {
		this.forces = forces;
	}

	/**
	 * Removes every spring whose segment crosses the cut line between the two points, using
	 * slope-intercept forms of both lines.
	 */
	public void cutSprings(Vec2 from, Vec2 to){

		// Receives two points which define the cut line.
		// Calculates a line with these two points, and gets the equation of it, then gets the equation of all other springs,
		// checks for intersection.

		double m = (from.y - to.y) / (from.x - to.x);
		double k = from.y - m * from.x;

		// The switched form x = mswitch*y + kswitch handles steep lines where y is the better
		// parameter.
		double mswitch = 1/m; // These are for the switched version of the equation.
		double kswitch = from.x - mswitch * from.y;

		for(int i = 0; i < forces.size(); i++){

			Force f = forces.get(i);
			if(f instanceof Spring){

				Spring s = (Spring)f;

				// Bounding box of the spring, used to skip springs that lie wholly to one side of
				// the cut.
				greater.x = (s.ends[0].pos.x > s.ends[1].pos.x) ? s.ends[0].pos.x : s.ends[1].pos.x;
				lesser.x = (s.ends[0].pos.x < s.ends[1].pos.x) ? s.ends[0].pos.x : s.ends[1].pos.x;
				greater.y = (s.ends[0].pos.y > s.ends[1].pos.y) ? s.ends[0].pos.y : s.ends[1].pos.y;
				lesser.y = (s.ends[0].pos.y < s.ends[1].pos.y) ? s.ends[0].pos.y : s.ends[1].pos.y;

				if((greater.x < from.x && greater.x < to.x) ||
					(lesser.x > from.x && lesser.x > to.x) ||
					(greater.y < from.y && greater.y < to.y) ||
					(lesser.y > from.y && lesser.y > to.y)){
						continue;
				}

				double sm = (double)(s.ends[0].pos.y - s.ends[1].pos.y) / (s.ends[0].pos.x - s.ends[1].pos.x);
				double sk = s.ends[0].pos.y - sm * s.ends[0].pos.x;

				// Flat cuts are intersected in x and steep ones in y, the axis along which the cut
				// has extent; the crossing only counts if it falls strictly inside the cut's own
				// range on that axis.
				if(Math.abs(m) < 1){

					float intersectX = (float)((sk - k) / (m - sm));
					if(Double.isInfinite(sm)){ // an upright spring is crossed at its own x
						intersectX = s.ends[0].pos.x;
					}
					float intersectY = (float)(m * intersectX + k);
					float rightbound = from.x > to.x ? from.x : to.x;
					float leftbound = from.x > to.x ? to.x : from.x;

					// The crossing must lie on the spring too, checked along the spring's longer side.
					boolean onSpring = Math.abs(sm) < 1 ? intersectX >= lesser.x && intersectX <= greater.x : intersectY >= lesser.y && intersectY <= greater.y;
					if(intersectX < rightbound && intersectX > leftbound && onSpring){
						forces.remove(f);
						// Step back one index because removal shifts the following forces down by
						// one.
						i--;
					}
				}else{

					double smswitch = (1/sm);
					double skswitch = s.ends[0].pos.x - smswitch * s.ends[0].pos.y;
					float intersectY = (float)((skswitch - kswitch) / (mswitch - smswitch));
					if(Double.isInfinite(smswitch)){ // a level spring is crossed at its own y
						intersectY = s.ends[0].pos.y;
					}
					float intersectX = (float)(mswitch * intersectY + kswitch);
					float bottombound = from.y > to.y ? from.y : to.y;
					float topbound = from.y > to.y ? to.y : from.y;

					boolean onSpring = Math.abs(sm) < 1 ? intersectX >= lesser.x && intersectX <= greater.x : intersectY >= lesser.y && intersectY <= greater.y;
					if(intersectY < bottombound && intersectY > topbound && onSpring){
						forces.remove(f);
						i--;
					}


				}

			}
		}
	}

	/**
	 * Objective particles are kept in a second list as well, so objectives can be tested without
	 * scanning every particle.
	 */
	void addParticle(Particle p){
		particles.add(p);
		if(p instanceof ObjectiveParticle){
			objectiveparticles.add((ObjectiveParticle)p);
		}
	}

	public ArrayList<ObjectiveBox> getBoxes() {
		return boxes;
	}

	public void setBoxes(ArrayList<ObjectiveBox> boxes) {
		this.boxes = boxes;
	}

	public void addWall(Wall w){
		walls.add(w);
	}

	public void addBox(ObjectiveBox b){
		boxes.add(b);
	}

	public void addForce(Force f){
		forces.add(f);
	}

	/**
	 * Particles are spaced 50 units apart. objectiveNum picks the objective cell by row-major
	 * index, i2*xnum + i; for example, with xnum 4, index 6 is column 2, row 1.
	 */
	public void generateSquareGrid(float x, float y, float xnum, float ynum, float objectiveNum){

		// This takes the coordinates for the top left, and generates the rest of the grid from that point.
		// The grid is then two dimensional loops and springs.

		int xnumInt = (int)xnum;
		int ynumInt = (int)ynum;

		Particle[][] grid = new Particle[xnumInt][ynumInt];

		for(int i = 0; i < xnumInt; i++){
			for(int i2 = 0; i2 < ynumInt; i2++){
				if(i2*xnumInt + i != (int)objectiveNum){
					addParticle(new Particle(new Vec2(50 * i + x, 50 * i2 + y), this));
				}else{
					addParticle(new ObjectiveParticle(new Vec2(50 * i + x, 50 * i2 + y), this));
				}


				// The particle just added is always at the end of the list.
				grid[i][i2] = getParticles().get(getParticles().size()-1);

				if(i != 0){
					forces.add(new Spring(grid[i - 1][i2], grid[i][i2]));
				}
				if(i2 != 0){
					forces.add(new Spring(grid[i][i2 - 1], grid[i][i2]));
				}else{
					// The top row (i2 == 0) is pinned in place and gets no spring to a row above
					// it.
					grid[i][i2].setLocked(true);
				}

			}
		}

		// A small nudge to the middle particles so the mesh does not start perfectly at rest; with
		// two rows the second nudge goes to the last row.
		grid[xnumInt/2][ynumInt/2].vel.y += 0.05;
		grid[xnumInt/2][Math.min(ynumInt/2+1, ynumInt-1)].vel.x += 0.05;

	}



	/**
	 * Ring i has radius 75*i and 2^(i+1) particles, so ring 1 has 4 and ring 2 has 8. k counts
	 * particles so objectiveNum can choose one by creation order.
	 */
	public void generateWebGrid(float x, float y, float rings, float objectiveNum){
		// Builds the web ring by ring outward from the centre, adding connecting springs to the neighbours
		// in the same ring and to the previous ring.

		int k = 0;
		addParticle((objectiveNum != k) ? new Particle(new Vec2(x, y), this)
										: new ObjectiveParticle(new Vec2(x, y), this));
		int beginningIndex = particles.size()-1;
		k++;

		int c = 2;
		for(int i = 1; i < rings; i++){

			// beginningIndex is the last particle of the previous ring, so stepping back c lands
			// just before that ring's first particle; ring 1 links to the centre instead.
			int curBeginningIndex = beginningIndex - c;
			if(i == 1){
				curBeginningIndex = beginningIndex;
			}
			c *= 2;
			System.out.println(c);

			for(int i2 = 0; i2 < c; i2++){

				int ringSpacing = 75;

				float xPos = x + (float)(i*ringSpacing*Math.cos(Math.PI*2*((float)i2/c)));
				float yPos = y + (float)(i*ringSpacing*Math.sin(Math.PI*2*((float)i2/c)));
				addParticle((objectiveNum != k) ? new Particle(new Vec2(xPos, yPos), this)
												: new ObjectiveParticle(new Vec2(xPos, yPos), this));
				k++;

				if(i2 != 0){
					forces.add(new Spring(particles.get(particles.size()-1), particles.get(particles.size()-2)));
				}
				// The first particle of an outer ring links back to the previous ring's last one.
				forces.add(new Spring(particles.get(particles.size()-1), particles.get(i != 1 && i2 == 0 ? beginningIndex : curBeginningIndex)));

				// On outer rings each inner particle serves two outer ones, which is why
				// curBeginningIndex advances on every even i2.
				if(i != 1 && i2 < c-2){
					forces.add(new Spring(particles.get(particles.size()-1), particles.get(curBeginningIndex+1)));
				}
				if(i != 1 && i2 >= c-2){
					// The last two particles wrap around to the start of the previous ring.
					forces.add(new Spring(particles.get(particles.size()-1), particles.get(beginningIndex - c/2+1)));
				}

				if(i2%2 == 0){
					if(i != 1){
						curBeginningIndex++;
					}
				}

				if(i2 == c-1){
					// Closes the ring by linking its last particle to its first.
					forces.add(new Spring(particles.get(particles.size()-1), particles.get(beginningIndex+1)));
				}

				// The outermost ring is pinned so the web stays anchored.
				if(i == rings-1){
					particles.get(particles.size()-1).setLocked(true);
				}

			}

			beginningIndex = particles.size()-1;

		}
	}
}
