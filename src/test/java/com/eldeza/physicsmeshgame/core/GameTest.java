package com.eldeza.physicsmeshgame.core;

import static org.junit.Assert.*;

import com.eldeza.physicsmeshgame.render.Renderer;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class GameTest{

	/**
	 * JUnit makes a new GameTest for each test, so wins starts at 0 in every one.
	 */
	int wins;

	// Counts the wins that the game declares.
	Renderer renderer = new Renderer(){
		public void begin(Game game){}
		public void win(){ wins++; }
		public void setPaused(boolean pause){}
		public void reset(){}
	};

	Game parse(String level){
		Game game = new Game();
		LevelParser.parse(new BufferedReader(new StringReader(level)), game);
		// Init links the game to the counting renderer, which only games built here have.
		game.init(renderer);
		return game;
	}

	@Test
	public void parserReadsEachStatementAndSkipsBadPrefixes(){
		// "Wall" is read despite its capital. The blank line and the spring line add nothing,
		// because the totals below leave no room for them.
		Game game = parse("Wall: 1000, 950, 0, 900\n\nbox: 400, 700, 200, 150\nconstantdirectionalforce: 0, 0.5\n"
			+ "squaregrid: 100, 100, 4, 3, 6\nwebgrid: 700, 300, 3, 0\nspring: 1, 2, 3, 4\nsquaregrid: 100, 600, 3, 2, 10\n");

		Wall w = game.walls.get(0);
		assertEquals(1, game.walls.size());
		// The wall's ends come back in the reverse of the order they were written.
		assertEquals(0, w.getEnd0X(), 0);
		assertEquals(900, w.getEnd0Y(), 0);
		assertEquals(1000, w.getEnd1X(), 0);
		assertEquals(950, w.getEnd1Y(), 0);

		ObjectiveBox b = game.getBoxes().get(0);
		assertEquals(1, game.getBoxes().size());
		assertEquals(400, b.getPos().x, 0);
		assertEquals(150, b.getExtent().y, 0);

		// 12 grid particles with 17 springs, 1 + 4 + 8 web particles with 32 springs, one force, and a
		// two-row grid of 6 particles with 7 springs.
		assertEquals(31, game.getParticles().size());
		// A w-by-h grid has (w−1)h + w(h−1) springs: 3·3 + 4·2 = 17 for 4 by 3, and 2·2 + 3·1 = 7
		// for 3 by 2.
		assertEquals(57, game.getForces().size());
		assertTrue(game.getForces().get(0) instanceof ConstantDirectionalForce);
		// The second grid names objective 10, which is past its 6 particles, and adds none.
		assertEquals(2, game.totalObjectives);
		// Grid objective 6 is column 2, row 1; the web's objective 0 is its centre.
		Particle fly = game.getParticles().get(7);
		assertTrue(fly instanceof ObjectiveParticle);
		// Grid spacing is 50, so column 2, row 1 from (100, 100) lands at (200, 150).
		assertEquals(200, fly.pos.x, 0);
		assertEquals(150, fly.pos.y, 0);
		// The web's particles follow the grid's 12, so its centre is at index 12.
		assertTrue(game.getParticles().get(12) instanceof ObjectiveParticle);
		assertTrue(game.getParticles().get(0).isLocked());
		assertFalse(game.getParticles().get(1).isLocked());

		// The force adds to every particle's velocity before it moves.
		Particle centre = game.getParticles().get(12);
		game.step();
		assertEquals(0.5, centre.vel.y, 0.01);
	}

	@Test
	public void springPullsStretchedEndsTogether(){
		Game game = new Game();
		Particle a = new Particle(new Vec2(0, 0), game);
		Particle b = new Particle(new Vec2(10, 0), game);
		Spring s = new Spring(a, b);
		// The rest length is the distance at construction, 10. Stretching by 10 gives each end 1
		// of speed toward the other.
		b.pos.x = 20;
		s.apply();
		assertEquals(1, a.vel.x, 0.01);
		assertEquals(-1, b.vel.x, 0.01);

		// Damping takes 0.0002 of the pull for each unit of the faster end's speed.
		a.vel.x = 1000;
		b.vel.x = 0;
		s.apply();
		// 0.0002 · 1000 = 0.2 off the pull of 1 leaves 0.8.
		assertEquals(1000.8, a.vel.x, 0.01);
		assertEquals(-0.8, b.vel.x, 0.01);
	}

	@Test
	public void particlesBounceOffWallsAndLockedOnesStay(){
		Game game = new Game();
		game.addWall(new Wall(new Vec2(200, 100), new Vec2(0, 100)));
		Particle p = new Particle(new Vec2(100, 95), game);
		p.vel.y = 10;
		p.move();
		// A bounce keeps 0.7 of the speed across the wall: 10 becomes −7.
		assertEquals(-7, p.vel.y, 0.01);
		assertEquals(0, p.vel.x, 0.01);
		assertTrue(p.pos.y < 100);

		// Past the wall's end there is nothing to bounce off.
		Particle past = new Particle(new Vec2(250, 95), game);
		past.vel.y = 10;
		past.move();
		// 95 + 10: the particle moved the full step without being reflected.
		assertEquals(105, past.pos.y, 0.01);

		// An upright wall only reflects particles that cross it between its ends.
		game.addWall(new Wall(new Vec2(300, 0), new Vec2(300, 100)));
		Particle side = new Particle(new Vec2(290, 50), game);
		side.vel.x = 20;
		side.vel.y = 1;
		side.move();
		assertEquals(-20, side.vel.x, 0.01);
		Particle below = new Particle(new Vec2(290, 200), game);
		below.vel.x = 20;
		below.vel.y = 1;
		below.move();
		assertEquals(310, below.pos.x, 0.01);

		Particle locked = new Particle(new Vec2(100, 50), game);
		locked.setLocked(true);
		locked.vel.y = 10;
		locked.move();
		assertEquals(50, locked.pos.y, 0);
	}

	@Test
	public void cutSpringsCutsTheSpringsItCrossesAndNoOthers(){
		// With spacing 50, rows sit at y 100 to 300 and columns at x 100 to 350. Objective 100 is
		// past the 30 particles.
		Game game = parse("constantdirectionalforce: 0, 0.1\nsquaregrid: 100, 100, 6, 5, 100\n");
		// Let the nudge spread so no spring is exactly level or upright.
		for(int i = 0; i < 60; i++){
			game.step();
		}
		// One force is the constant force; the rest are springs.
		int springs = game.getForces().size() - 1;

		// A level cut between rows 2 and 3 cuts the six upright springs there.
		game.cutSprings(new Vec2(50, 225), new Vec2(450, 225));
		for(Force f : game.getForces()){
			if(f instanceof Spring){
				Spring s = (Spring)f;
				assertFalse((s.ends[0].pos.y - 225) * (s.ends[1].pos.y - 225) < 0);
			}
		}
		assertEquals(springs - 6, game.getForces().size() - 1);

		// An upright cut between columns 2 and 3 below the top row cuts the four level springs there.
		game.cutSprings(new Vec2(225, 120), new Vec2(225, 400));
		for(Force f : game.getForces()){
			if(f instanceof Spring){
				Spring s = (Spring)f;
				assertFalse((s.ends[0].pos.x - 225) * (s.ends[1].pos.x - 225) < 0 && s.ends[0].pos.y > 120);
			}
		}
		assertEquals(springs - 10, game.getForces().size() - 1);

		// An upright cut across a steep spring.
		game.addForce(new Spring(new Particle(new Vec2(600, 100), game), new Particle(new Vec2(620, 130), game)));
		game.cutSprings(new Vec2(610, 90), new Vec2(610, 140));
		// The added spring is cut, so the count stays where it was.
		assertEquals(springs - 10, game.getForces().size() - 1);

		// Exactly level and upright springs are cut too: the pinned top row, and a new upright one.
		game.cutSprings(new Vec2(125, 90), new Vec2(125, 110));
		game.addForce(new Spring(new Particle(new Vec2(700, 100), game), new Particle(new Vec2(700, 200), game)));
		game.cutSprings(new Vec2(650, 150), new Vec2(750, 150));
		assertEquals(springs - 11, game.getForces().size() - 1);

		// Springs whose lines meet a cut beside them are not cut, whether the cut is steep or flat.
		game.addForce(new Spring(new Particle(new Vec2(660, 340), game), new Particle(new Vec2(670, 310), game)));
		game.cutSprings(new Vec2(600, 300), new Vec2(700, 400));
		game.addForce(new Spring(new Particle(new Vec2(660, 545), game), new Particle(new Vec2(665, 535), game)));
		game.cutSprings(new Vec2(600, 500), new Vec2(700, 550));
		// The two added springs survive: springs − 11 + 2.
		assertEquals(springs - 9, game.getForces().size() - 1);
	}

	@Test
	public void objectiveCountsOnceAndAllObjectivesWin(){
		Game game = parse("box: 0, 0, 100, 100\n");
		ObjectiveParticle inside = new ObjectiveParticle(new Vec2(50, 50), game);
		ObjectiveParticle outside = new ObjectiveParticle(new Vec2(150, 50), game);
		game.addParticle(inside);
		game.addParticle(outside);
		game.step();
		game.step();
		// Two steps with the fly inside still count it only once.
		assertEquals(1, game.completedCount);
		assertEquals(0, wins);

		// x 99 lies within the box's 100 extent.
		outside.pos.x = 99;
		game.step();
		assertEquals(2, game.completedCount);
		assertEquals(1, wins);

		// A level with no objectives is won at once.
		parse("box: 0, 0, 100, 100\n").step();
		assertEquals(2, wins);
	}
}
