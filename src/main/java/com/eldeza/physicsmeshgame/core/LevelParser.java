package com.eldeza.physicsmeshgame.core;

import com.eldeza.physicsmeshgame.Start;
import com.eldeza.physicsmeshgame.render.SwingRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class LevelParser {
	/**
	 * These are all the prefixes that correspond to certain statements, and therefore types of elements or actions
	 */
	private static String[] prefixes = {"wall", "box",
										"constantdirectionalforce",
										"squaregrid", "webgrid",
										"flipspider"};

	private static ArrayList<Float> helperList = new ArrayList<Float>();

	/**
	 * Reads level statements line by line and adds the described elements to the game
	 * @param br The reader to read from
	 * @param game The game this is taking place in
	 */
	public static void parse(BufferedReader br, Game game){

		// This method of processing is super simple. Rather than doing something fancy with regex and decoding a lexical grammar, I'm simply going to
		// check the first few symbols for a word, in this case, every sentence starts with the name of the thing it's instantiating.
		// From here, I'll separate the rest of the sentence into separate variables and parse them according to which type of object they are supposed to
		// go to, then pass it to the Game object.

		try{

			while(true){

				String currentline = br.readLine();
				if(currentline == null){
					break;
				}
				currentline = currentline.trim();
				// Lowercasing makes prefixes case-insensitive.
				currentline = currentline.toLowerCase();

				if(currentline.length() == 0){ // if the line is empty
					continue;
				}

				int typeIndex = -1; // Index of the matched prefix, or -1 if none matched.
				for(int i = 0; i < prefixes.length; i++){
					if(currentline.startsWith(prefixes[i])){
						typeIndex = i;
						break;
					}
				}

				float[] values = new float[0];
				if(typeIndex != -1){
					// If there is no ':', indexOf returns -1 and the whole line is scanned for
					// numbers.
					currentline = currentline.substring(currentline.indexOf(':') + 1); // Cuts off the identifier before the ':'
					// Too few numbers for the matched type throws ArrayIndexOutOfBoundsException,
					// which is not caught here.
					values = parseNumbers(currentline);
				}

				switch(typeIndex){
					case 0:
						game.addWall(new Wall(new Vec2(values[0], values[1]), new Vec2(values[2], values[3])));
						break;
					case 1:
						game.addBox(new ObjectiveBox(new Vec2(values[0], values[1]), new Vec2(values[2], values[3])));
						break;
					case 2:
						game.addForce(new ConstantDirectionalForce(new Vec2(values[0], values[1]), game));
						break;
					case 3:
						game.generateSquareGrid(values[0], values[1], values[2], values[3], values[4]);
						break;
					case 4:
						game.generateWebGrid(values[0], values[1], values[2], values[3]);
						break;
					case 5:
						((SwingRenderer)Start.r).imageFlipped[1] = true;
						break;
					default:
						System.out.println("Bad prefix: " + currentline);
				}



			}
			br.close();

		}catch(IOException iowtf){

			iowtf.printStackTrace();

		}

	}

	/**
	 * Collects runs of digits, '.' and '-' as numbers; any other character ends a number. For
	 * example, "wall: 10, -5" yields [10, -5].
	 */
	private static float[] parseNumbers(String line){

		boolean buffering = false;
		String buffer = "";
		char currentChar;

		while(line.length() > 0){

			currentChar = line.charAt(0);

			if(Character.isDigit(currentChar) || currentChar == '.' || currentChar == '-'){
				buffering = true;
				buffer += currentChar;
			}else{
				if(buffering){
					// A run such as "-" or "1.2.3" throws NumberFormatException.
					helperList.add(Float.valueOf(buffer));
				}
				buffer = "";
				buffering = false;
			}

			line = line.substring(1);

		}
		if(buffering){ // a number at the very end of the line
			helperList.add(Float.valueOf(buffer));
		}

		float[] retv = new float[helperList.size()];
		for(int i = 0; i < helperList.size(); i++){
			retv[i] = helperList.get(i);
		}

		// helperList is shared and static, so it must be cleared before returning; for the same
		// reason this is not reentrant.
		helperList.clear();
		return(retv);

	}

}
