package com.eldeza.physicsmeshgame;

import com.eldeza.physicsmeshgame.core.Game;
import com.eldeza.physicsmeshgame.core.LevelParser;
import com.eldeza.physicsmeshgame.render.Renderer;
import com.eldeza.physicsmeshgame.render.SwingRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Opens the main menu, and loads levels into the game window.
 */
public class Start{
	/**
	 * The single renderer, made on the first Play and reused after; LevelParser casts it to
	 * SwingRenderer for flipspider lines.
	 */
	public static Renderer r;
	/**
	 * Chooses the level file, so level 3 loads level3.txt.
	 */
	private static int level = 0;
	private static JFrame menuWindow;

	public static int getLevel(){
		return level;
	}

	public static void setLevel(int l){
		level = l;
	}

	/**
	 * Reads the current level's file afresh into a new game and hands it to the renderer.
	 */
	public static void reset(){
		// This runs before parsing because a flipspider line sets a flip flag, and reset would
		// consume that flag by reloading the spider image.
		r.reset();
		Game game = new Game();
		LevelParser.parse(new BufferedReader(new InputStreamReader(Start.class.getResourceAsStream("/com/eldeza/physicsmeshgame/assets/levels/level" + level + ".txt"))), game);
		game.init(r);
	}

	public static void menu(){
		menuWindow.setVisible(true);
	}

	public static void main(String[] args){
		menuWindow = new JFrame("Physics Mesh Game");
		menuWindow.setSize(300, 200);
		menuWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JButton playButton = new JButton("Play");
		playButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				menuWindow.setVisible(false);
				// The game window is made once; Play again shows it and starts the level afresh.
				if(r == null){
					// This game is only a placeholder; reset hands the renderer the parsed game
					// through begin.
					r = new SwingRenderer(new Game());
				}else{
					((SwingRenderer)r).getTopLevelAncestor().setVisible(true);
				}
				reset();
			}
		});
		menuWindow.add(playButton);
		menu();
	}
}
