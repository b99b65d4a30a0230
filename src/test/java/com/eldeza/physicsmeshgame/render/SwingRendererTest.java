/*
 * Starts the program once through Start.main and a click on Play, then shares the one
 * SwingRenderer among all tests while each reset swaps its mgame. Before each test level 0 is
 * reloaded on the Swing event thread and must be seen stepping. Every action is run with
 * invokeAndWait, so it has finished before the assertions that follow. Paused and running are told
 * apart only by whether the game's step counter rises during a 300 ms sleep.
 */
package com.eldeza.physicsmeshgame.render;

import static org.junit.Assert.*;

import com.eldeza.physicsmeshgame.Start;
import com.eldeza.physicsmeshgame.core.Game;
import com.eldeza.physicsmeshgame.core.ObjectiveParticle;
import com.eldeza.physicsmeshgame.core.Particle;
import com.eldeza.physicsmeshgame.core.Spring;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the game as a player would, through Start's main menu and the game window; needs a display.
 */
public class SwingRendererTest{

	/**
	 * Set once in play from Start.r, so it is only valid after Play has been clicked.
	 */
	static SwingRenderer r;

	static void onEdt(Runnable task) throws Exception{
		// Blocks until the task has run on the event thread; an error thrown inside, such as fail
		// in click, comes back wrapped in an InvocationTargetException and fails the test.
		SwingUtilities.invokeAndWait(task);
	}

	// Clicks the button with this text in any visible window.
	static void click(String text) throws Exception{
		onEdt(() -> {
			// Hidden frames are skipped, so a Play button on a hidden menu is never clicked; the
			// first match wins and return skips the fail.
			for(Frame f : Frame.getFrames()){
				AbstractButton b = f.isVisible() ? find(f, text) : null;
				if(b != null){
					b.doClick();
					return;
				}
			}
			fail("no button " + text);
		});
	}

	/**
	 * Depth-first over the component tree; the text must match exactly, and null means no button
	 * in this subtree.
	 */
	static AbstractButton find(Container c, String text){
		for(Component child : c.getComponents()){
			if(child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())){
				return (AbstractButton)child;
			}
			AbstractButton b = child instanceof Container ? find((Container)child, text) : null;
			if(b != null){
				return b;
			}
		}
		return null;
	}

	/**
	 * Sleeps on the test thread, not the event thread, so the game can go on stepping meanwhile; a
	 * paused game leaves step unchanged and gives false.
	 */
	static boolean running() throws Exception{
		int step = r.mgame.step;
		Thread.sleep(300);
		return r.mgame.step > step;
	}

	static void key(int id, int code, char c) throws Exception{
		// The key event goes straight to the renderer component with no modifiers, as if the
		// component had focus.
		onEdt(() -> r.dispatchEvent(new KeyEvent(r, id, System.currentTimeMillis(), 0, code, c)));
	}

	static int visibleFrames(){
		int n = 0;
		for(Frame f : Frame.getFrames()){
			n += f.isVisible() ? 1 : 0;
		}
		return n;
	}

	// A drag across the whole mesh of level 0 between its two bottom rows, once the mesh sways.
	static void cutBottomRow() throws Exception{
		// Polled off the event thread, since waiting on it would stop the steps being counted.
		while(r.mgame.step < 20){
			Thread.sleep(20);
		}
		onEdt(() -> {
			// Points 270 and 280 are moves that place the pointer; the 44 points from 290 to 720
			// are drags along y 285.
			for(int x = 270; x <= 720; x += 10){
				r.dispatchEvent(new MouseEvent(r, x < 290 ? MouseEvent.MOUSE_MOVED : MouseEvent.MOUSE_DRAGGED, 0, 0, x, 285, 0, false));
			}
		});
	}

	@BeforeClass
	public static void play() throws Exception{
		// Play builds the renderer, so Start.r is read only after the click.
		Start.main(new String[0]);
		click("Play");
		r = (SwingRenderer)Start.r;
	}

	@Before
	public void levelZero() throws Exception{
		Start.setLevel(0);
		// Leaves each test on a fresh level 0 whatever level or pause state the previous test
		// left.
		onEdt(Start::reset);
		assertTrue(running());
	}

	@Test
	public void playShowsLevelZeroRunning(){
		assertTrue(r.window.isVisible());
		assertEquals(1, visibleFrames());
		assertEquals(1, r.mgame.getBoxes().size());
		int flies = 0;
		for(Particle p : r.mgame.getParticles()){
			flies += p instanceof ObjectiveParticle ? 1 : 0;
		}
		assertEquals(1, flies);
	}

	@Test
	public void pauseMenuAndSpaceStopTheMeshUntilResumed() throws Exception{
		onEdt(r.pauseButton::doClick);
		// The pause menu counts as shown exactly when menupanel is a child of mainpane.
		assertSame(r.mainpane, r.menupanel.getParent());
		assertFalse(running());
		click("Resume Game");
		assertNull(r.menupanel.getParent());
		assertTrue(running());

		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertSame(r.mainpane, r.menupanel.getParent());
		assertFalse(running());
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertNull(r.menupanel.getParent());
		assertTrue(running());

		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' ');
		assertFalse(running());
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' ');
		assertTrue(running());

		// Esc also goes on after space paused, when no menu is showing.
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' ');
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertNull(r.menupanel.getParent());
		assertTrue(running());
	}

	@Test
	public void cuttingTheFlyLooseWinsTheLevel() throws Exception{
		cutBottomRow();
		// Waits at most 200 times 50 ms, about ten seconds, for the fly to reach the box.
		for(int i = 0; i < 200 && r.mgame.completedCount < r.mgame.totalObjectives; i++){
			Thread.sleep(50);
		}
		Thread.sleep(200);
		// The win message is painted with the pause button hidden.
		assertEquals(1, r.mgame.completedCount);
		assertFalse(r.pauseButton.isVisible());
		assertFalse(running());

		// A second later the next level starts, and only that one.
		Thread.sleep(1500);
		// The win advanced the level from 0 to 1; the check a second later shows it was not
		// advanced twice.
		assertEquals(1, Start.getLevel());
		assertEquals(0, r.mgame.completedCount);
		assertTrue(r.pauseButton.isVisible());
		assertTrue(running());
		Thread.sleep(1000);
		assertEquals(1, Start.getLevel());
	}

	@Test
	public void winningTheLastLevelPlaysItAgain() throws Exception{
		// Level 7 is the last of the eight levels that everyLevelHasAFlyAndABox loads.
		Start.setLevel(7);
		onEdt(Start::reset);
		Game won = r.mgame;
		// The fly, freed of every spring, put into the spider's box.
		onEdt(() -> {
			won.getForces().removeIf(f -> f instanceof Spring);
			for(Particle p : won.getParticles()){
				if(p instanceof ObjectiveParticle){
					p.pos.x = won.getBoxes().get(0).getPos().x + 100;
					p.pos.y = won.getBoxes().get(0).getPos().y + 100;
				}
			}
		});
		Thread.sleep(1600);
		assertEquals(7, Start.getLevel());
		// The level number stays 7, but a new Game object shows the level was reloaded.
		assertNotSame(won, r.mgame);
		assertEquals(0, r.mgame.completedCount);
	}

	@Test
	public void everyLevelHasAFlyAndABox() throws Exception{
		for(int i = 0; i < 8; i++){
			Start.setLevel(i);
			onEdt(Start::reset);
			assertTrue(r.mgame.totalObjectives > 0);
			assertTrue(r.mgame.getBoxes().size() > 0);
		}
	}

	@Test
	public void flipspiderTurnsTheSpiderForItsLevelOnly() throws Exception{
		// Mark the spider's top left corner: a quarter turn takes it to the top right.
		int mark = 0xffff0000;
		// A blank 200 by 200 image with one marked pixel, so where the mark lands shows the turn:
		// a quarter turn moves (0, 0) to (199, 0).
		r.images[1] = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		r.images[1].setRGB(0, 0, mark);
		Start.setLevel(3);
		onEdt(Start::reset);
		assertTrue(r.imageFlipped[1]);
		assertEquals(mark, r.images[1].getRGB(199, 0));
		assertNotEquals(mark, r.images[1].getRGB(0, 0));

		Start.setLevel(4);
		onEdt(Start::reset);
		assertFalse(r.imageFlipped[1]);
		assertNotEquals(mark, r.images[1].getRGB(199, 0));
	}

	@Test
	public void resetWorldStartsTheLevelAfresh() throws Exception{
		int springs = r.mgame.getForces().size();
		cutBottomRow();
		// In level 0 the drag between the two bottom rows cuts exactly 8 springs, and Reset World
		// brings them all back.
		assertEquals(springs - 8, r.mgame.getForces().size());

		onEdt(r.pauseButton::doClick);
		click("Reset World");
		assertEquals(springs, r.mgame.getForces().size());
		assertNull(r.menupanel.getParent());
		assertTrue(running());
	}

	@Test
	public void mainMenuThenPlayComesBackToOneRunningWindow() throws Exception{
		onEdt(r.pauseButton::doClick);
		click("Main Menu");
		assertFalse(r.window.isVisible());
		assertEquals(1, visibleFrames());

		click("Play");
		assertTrue(r.window.isVisible());
		assertEquals(1, visibleFrames());
		assertNull(r.menupanel.getParent());
		assertTrue(running());
	}

	@Test
	public void resizingKeepsThePauseButtonTopRight() throws Exception{
		onEdt(() -> r.window.setSize(800, 700));
		Thread.sleep(300);
		// At width 800 the button's left edge is at 750; the window is then left at 1000 by 1000
		// for the tests that run after this one.
		assertEquals(750, r.pauseButton.getX());
		onEdt(() -> r.window.setSize(1000, 1000));
	}
}
