package com.eldeza.physicsmeshgame.render;

import com.eldeza.physicsmeshgame.Start;
import com.eldeza.physicsmeshgame.core.Force;
import com.eldeza.physicsmeshgame.core.Game;
import com.eldeza.physicsmeshgame.core.ObjectiveBox;
import com.eldeza.physicsmeshgame.core.ObjectiveParticle;
import com.eldeza.physicsmeshgame.core.Particle;
import com.eldeza.physicsmeshgame.core.Spring;
import com.eldeza.physicsmeshgame.core.Vec2;
import com.eldeza.physicsmeshgame.core.Wall;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class SwingRenderer extends JPanel implements Renderer,ActionListener,KeyListener,MouseMotionListener{
	private static final Color NODE_COLOR = new Color(0,0,0);
	private static final Color SPRING_COLOR = new Color(200,200,200);
	private static final BasicStroke SPRING_STROKE = new BasicStroke(3f);
	private static final BasicStroke NORMAL_STROKE = new BasicStroke(1f);
	private static final Color OBJECTIVE_BOX_COLOR = new Color(153,153,255,153);
	private static final Color VICTORY_COLOR = new Color(0,0,255);
	private static final Color MENU_BACKGROUND = new Color(0,0,0,150);
	private static final Color BACKGROUND_COLOR = new Color(0xff,0xff,0xff);
	private static final Color WALL_COLOR = new Color(0,0,0);
	
	//image name to filename mapping
	String[] imageNames = new String[]{
					"fly.png",
					"spider.png",
					"branch.png"
	};
	//image name to dimension mapping
	int[][] imageDimensions = new int[][]{
					{70,70},
					{200,200},
					{20,20}
	};
	
	BufferedImage[] images = new BufferedImage[imageNames.length];
	JFrame window;
	JLayeredPane mainpane;
	JPanel menupanel;
	Timer repaintTimer;
	int wwidth = 1000;
	int wheight = 1000;
	
	JButton resumeButton;
	JButton pauseButton;
	
	Game mgame;
	
	private boolean ready;
	private boolean imagesReady;
	private boolean started;
	private boolean paused;
	Vec2 pmouse;
	private Vec2 mouse;
	private int skipcount;
	private boolean won;
	
	private static int skipnum = 4;
	
	private AffineTransform translateHelper = new AffineTransform();
	
	//used to store if images have been rotated
	public boolean[] imageFlipped = new boolean[imageNames.length];
	private String[] winStrings = {
					"Yum!",
					"A snack!",
					"Food!",
					"Tasty!",
					"Crunchy!",
	};
	
	public SwingRenderer(Game mgame){
		//load images on separate thread
		new ImageLoader().start();
	
		this.mgame = mgame;
		window = new JFrame("Physics Mesh Game");
		window.setSize(wwidth, wheight);
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		//add listener for resizing
		window.addComponentListener(new ComponentListener(){
			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentResized(ComponentEvent e) { 
				wwidth = window.getWidth();
				wheight = window.getHeight();
				resizeAll();
			}
			public void componentShown(ComponentEvent e) {}
			
		});
		
		
		mainpane = new JLayeredPane();
		mainpane.setSize(wwidth,wheight);
		
		this.setBackground(BACKGROUND_COLOR);
		this.setLocation(0,0);
		this.setSize(wwidth, wheight);
		mainpane.add(this,JLayeredPane.DEFAULT_LAYER);

		//set up menu
		menupanel = new JPanel(){
			{
				setOpaque(false); //inherit panel's background color (otherwise buttons show white background)
			}
			
			//fill the clip area with the translucent background before painting the children
			@Override
			public void paintComponent(Graphics g){
				 g.setColor( getBackground() );
			     Rectangle clip = g.getClipBounds();
			     // Filling only the clip area with the translucent colour dims the game beneath
			     // without clearing it.
			     g.fillRect( clip.x,clip.y,clip.width,clip.height );
			     super.paintComponent(g);
			}
		};
		
		
		JButton resetButton = new JButton("Reset World");
		menupanel.add(resetButton);
		resetButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The menu layer is removed after the reset so the new world is shown without the
				// overlay.
				Start.reset();
				mainpane.remove(mainpane.getIndexOf(menupanel));
			}
		});
		
		JButton menuButton = new JButton("Main Menu");
		menupanel.add(menuButton);
		menuButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				window.setVisible(false);
				mainpane.remove(mainpane.getIndexOf(menupanel));
				Start.menu();
			}
		});
		
		
		resumeButton = new JButton("Resume Game");
		menupanel.add(resumeButton);
		resumeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Esc resumes through here also after space paused, when the menu is not showing.
				mainpane.remove(menupanel);
				setPaused(false);
			}
		});
		
		
		menupanel.setBackground(MENU_BACKGROUND);
		menupanel.setLocation(0,0);
		menupanel.setSize(wwidth, wheight);
		
		//set up pause button
		pauseButton = new JButton("||");
		pauseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setPaused(true);
				// The menu sits above the pause button layer, and focus returns to the panel so
				// Escape keeps working.
				mainpane.add(menupanel,JLayeredPane.MODAL_LAYER);
				requestFocus();
			}
		});

		
		pauseButton.setLocation(wwidth - 50, 50);
		pauseButton.setSize(pauseButton.getPreferredSize());
		mainpane.add(pauseButton,JLayeredPane.PALETTE_LAYER);
		
		window.add(mainpane);
		
		window.setVisible(true);
		
		//the timer is started once both the game and the images are ready
		repaintTimer = new Timer(33,this);
		repaintTimer.setRepeats(true);
		
		addKeyListener(this);
		addMouseMotionListener(this);
		this.setFocusable(true);
		this.requestFocus();
		
		//attempt to set look and feel
		try {
			// The look and feel is set after the window is shown, so components already built keep
			// the previous look.
			UIManager.setLookAndFeel( "javax.swing.plaf.nimbus.NimbusLookAndFeel" );
		}
		catch (Exception e) {
			//it didn't work, keep the default look and feel
		}
	}
	
	protected void resizeAll(){
		setSize(wwidth, wheight);
		menupanel.setSize(wwidth, wheight);
		pauseButton.setLocation(wwidth - 50, 50);
		pauseButton.setSize(pauseButton.getPreferredSize());
	}
	
	public synchronized void begin(Game mgame) {
		this.mgame = mgame;
		mouse = new Vec2();
		pmouse = new Vec2();
		
		//left from debugging
		System.out.println("renderer starting");
		ready = true;
		//if images are ready, start the timer
		if(imagesReady){
			turnFlippedSpider();
			repaintTimer.start();
			started = true;
		}
	}
	
	/**
	 * A flipspider level only sets imageFlipped[1] while it is parsed; the spider is turned once it
	 * has loaded, and rotateImage sets the flag again so that reset reloads it upright.
	 */
	private void turnFlippedSpider(){
		if(imageFlipped[1]){
			imageFlipped[1] = false;
			rotateImage(1, Math.PI/2);
		}
	}
	
	public void showMenu() {
		setPaused(true);
	}

	
	public void actionPerformed(ActionEvent arg0) {
		mgame.step();
		repaint();
	}
	
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		//draw all the springs first so they end up underneath
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		//if the images are not ready, keep waiting until they are
		if(!started){
			g.setFont(new Font("Bitstream Charter Serif",Font.PLAIN, 90));
			g.drawString("Loading...", 100, 100);
			return;
		}
		
		g2.setColor(SPRING_COLOR);
		g2.setStroke(SPRING_STROKE);
		
		for(Force f : mgame.getForces()){
			if(f instanceof Spring){
				Spring spr = (Spring) f;
				// Midpoint of the spring in pixels; each end is drawn as two lines offset by
				// (-2,-1) and (+2,+1) that meet at the midpoint, giving a tapered look.
				int mx = (int)(spr.ends[0].pos.x+(int)spr.ends[1].pos.x)/2;
				int my = (int)(spr.ends[0].pos.y+(int)spr.ends[1].pos.y)/2;
				//rather than just add a line, add two offset lines
				g2.drawLine((int)spr.ends[0].pos.x-2, (int)spr.ends[0].pos.y-1, mx, my);
				g2.drawLine((int)spr.ends[0].pos.x+2, (int)spr.ends[0].pos.y+1, mx, my);
				g2.drawLine((int)spr.ends[1].pos.x-2, (int)spr.ends[1].pos.y-1, mx, my);
				g2.drawLine((int)spr.ends[1].pos.x+2, (int)spr.ends[1].pos.y+1, mx, my);
			}
		}
		
		g2.setStroke(NORMAL_STROKE);
		//draw particles now
		for(Particle p : mgame.getParticles()){
			if(p instanceof ObjectiveParticle){
				// Image centres are placed on the particle position by subtracting half the image
				// size, e.g. 35 for the 70 by 70 image.
				translateHelper.setToTranslation(p.pos.x - (images[0].getWidth()/2), p.pos.y - (images[0].getHeight()/2));
				g2.drawImage(images[0], translateHelper, this);
			}
			else if(p.isLocked()){
				g2.setColor(NODE_COLOR);
				translateHelper.setToTranslation(p.pos.x - (images[2].getWidth()/2), p.pos.y - (images[2].getHeight()/2));
				g2.drawImage(images[2], translateHelper, this);
			}
		}
		
		g2.setColor(OBJECTIVE_BOX_COLOR);
		//fill in objective boxes
		for(ObjectiveBox b : mgame.getBoxes()){
			g2.fillRect((int)b.getPos().x, (int)b.getPos().y, (int)b.getExtent().x, (int)b.getExtent().y);
			translateHelper.setToTranslation((int)b.getPos().x,(int) b.getPos().y);
			g2.drawImage(images[1], translateHelper, this);
		}
		
		g2.setColor(WALL_COLOR);
		for(Wall w: mgame.walls){
			g2.drawLine((int)w.getEnd0X(), (int)w.getEnd0Y(), (int)w.getEnd1X(), (int)w.getEnd1Y());
		}
		
		
		if(won)//Check again because it _could_ have changed during the above drawing phase.
		{
			g2.setColor(VICTORY_COLOR);
			g2.setFont(new Font("Bitstream Charter Serif",Font.PLAIN, 90));
			// A new random message is picked on every repaint while won stays set.
			g2.drawString(winStrings[(int)(Math.random() * winStrings.length)], 100, 100);
			
			// The pause button is hidden from the first frame of a win until reset, so only that
			// frame goes on to the next level.
			if(!pauseButton.isVisible())
				return;
			//don't allow the user to pause
			pauseButton.setEnabled(false);
			pauseButton.setVisible(false);
			//win, wait a second, and return
			if(Start.getLevel() + 1 < 8)//this is the level just finished + 1
				Start.setLevel(Start.getLevel() + 1);
			//start a timer for 1 second and then reset the game
			Timer timer = new Timer(1000,new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					Start.reset();
				}
			});
			
			timer.setRepeats(false);
			timer.start();
		}
	}

	public void setPaused(boolean pause) {
		// Repeated calls with the same state do nothing, so the timer is not started twice.
		if(pause == paused)
			return;
		if(pause){
			repaintTimer.stop();
		}
		else{
			repaintTimer.start();
		}
		paused = pause;
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		// Escape drives the same buttons as the mouse so the menu layer is added or removed along
		// with the pause state.
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
			if(!paused)
				pauseButton.doClick();
			else
				resumeButton.doClick();
		}
		else if((e.getKeyChar() == 'Q' || e.getKeyChar() == 'q') && paused)
			System.exit(0);
	}

	public void keyTyped(KeyEvent e) {
		if(e.getKeyChar() == ' ')
			setPaused(!paused);
	}

	public void mouseDragged(MouseEvent e) {
		// mouse is null until begin runs, so drags before then are ignored.
		if(mouse == null){
			return;
		}
		
		//only handle every skipnum-th drag event
		if(skipcount != skipnum)
			skipcount++;
		if(skipcount != skipnum)
			return;

		mouse.x = e.getX();
		mouse.y = e.getY();
		
		// The cut segment runs from the last handled drag position to this one, so skipped events
		// still lie on the segment.
		mgame.cutSprings(mouse, pmouse);
		
		pmouse.set(mouse);
		skipcount %= skipnum;
	}

	public void mouseMoved(MouseEvent e) {
		// pmouse and mouse are created in begin; moves before that would hit null.
		if(!ready)
			return;
		pmouse.set(mouse);
		
		mouse.x = e.getX();
		mouse.y = e.getY();
	}

	public void win() {
		won = true;
		
		//force redraw
		repaint();
	}

	public void reset() {
		// The timer stops so no step or repaint runs until begin and loading start it again;
		// started is cleared so the loading text shows meanwhile.
		repaintTimer.stop();
		ready = false;
		started = false;
		paused = false;
		won = false;
		
		pauseButton.setEnabled(true);
		pauseButton.setVisible(true);
		
		for(int i = 0; i < images.length; ++i){
			//reload flipped images. It looks better than trying to flip it every time we get the graphics object
			if(imageFlipped[i])
			{
				imageFlipped[i] = false;
				//double flip = wash, just reload
				InputStream imageStream = this.getClass().getResourceAsStream("/com/eldeza/physicsmeshgame/assets/images/"+imageNames[i]);
				try {
					images[i] = ImageIO.read(imageStream);
					imageStream.close();
					// Reloading returns the image to its unrotated file state, so the flip flag is
					// cleared above and the image is scaled exactly as the loader does, keeping
					// drawing offsets based on the fixed dimensions.
					if(images[i].getWidth() != imageDimensions[i][0] || images[i].getHeight() != imageDimensions[i][1])
					{
						BufferedImage scaled = new BufferedImage(imageDimensions[i][0],imageDimensions[i][1],BufferedImage.TYPE_4BYTE_ABGR);
						Graphics2D g = scaled.createGraphics();
						g.drawImage(images[i], 0, 0,imageDimensions[i][0],imageDimensions[i][1], null);
						g.dispose();
						images[i] = scaled;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each call toggles the flip flag, so two calls count as unflipped and reset reloads the file
	 * instead of rotating back.
	 */
	public void rotateImage(int index, double theta) {
		//because the image dimensions are actually different if rotated, should apply
		//different layout to it
		System.out.println("Flipping image");
		
		imageFlipped[index] = !imageFlipped[index];
		
		
		BufferedImage rotated = new BufferedImage(imageDimensions[index][0],imageDimensions[index][1],BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = rotated.createGraphics();
		//swap image height and width for drawing image as vertical to horizontal
		translateHelper.setToIdentity();
		translateHelper.rotate(theta);
		// The translation runs in the rotated frame, so after a quarter turn it moves the image
		// back into the visible area; the offset is taken from the dimensions of image 1, not from
		// image index.
		translateHelper.translate(0,-imageDimensions[1][0]);
		g.drawImage(images[index], translateHelper, null);
		g.dispose();
		images[index] = rotated;
	}
	
	/**
	 * Class to initialize images.
	 * Starts the timer to repaint when completed.
	 */
	public class ImageLoader extends Thread{
		public void run() {
		
			//start the loading process of the images
			for(int i = 0; i < images.length; ++i){
				
				InputStream imageStream = this.getClass().getResourceAsStream("/com/eldeza/physicsmeshgame/assets/images/"+imageNames[i]);
				try {
					images[i] = ImageIO.read(imageStream);
					
					imageStream.close();
					//scale the image if it doesn't have the expected dimensions
					if(images[i].getWidth() != imageDimensions[i][0] || images[i].getHeight() != imageDimensions[i][1])
					{
						BufferedImage scaled = new BufferedImage(imageDimensions[i][0],imageDimensions[i][1],BufferedImage.TYPE_4BYTE_ABGR);
						Graphics2D g = scaled.createGraphics();
						g.drawImage(images[i], 0, 0,imageDimensions[i][0],imageDimensions[i][1], null);
						g.dispose();
						images[i] = scaled;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//images done loading; begin runs on another thread, so one of the two starts the level
			synchronized(SwingRenderer.this){
				imagesReady = true;
				//if the window has started, it needs to be redrawn one time and have it's timer started
				if(ready && !started){
					turnFlippedSpider();
					repaintTimer.start();
					started = true;
				}
			}
		}
	}
}
