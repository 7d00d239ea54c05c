/*
 * Runs a Minesweeper game as a Processing sketch on a 48 by 27 grid of 20-pixel cells, with a menu
 * screen and a game screen chosen by the ecran field. setup builds a grid, then draw paints the
 * menu or the game every frame while the mouse handlers switch screens, reveal or flag cells, and
 * start a new grid once a game is over. Revealing an empty area is spread over frames: clicks
 * queue zero-value cells in controle, and each game frame uncovers their neighbours and replaces
 * the queue with the zero cells it found. After that step, test_win decides whether the game is
 * won. Until the first left click, a pulsing square marks a random safe empty cell as a hint.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class demineur extends PApplet {

	// Déclaration de la grille
	Case grille[][] = new Case[48][27];

	// Cases vides dont les voisines restent à découvrir
	int controle[][] = new int[48 * 48][2];
	int controle_s = 0;

	/**
	 * Column and row of the hint cell picked by creategrid.
	 */
	int help[] = new int[2];

	/**
	 * The hint alpha moves between 0 and 255 in steps of 5; this flag gives the direction.
	 */
	boolean help_alpha_up = true;
	int help_alpha = 0;

	boolean ishelp = true;
	/**
	 * Once done is set, game clicks are ignored and the next press starts a new grid; won tells
	 * which message is shown.
	 */
	boolean done = false;
	boolean won = false;

	// 0 = menu 1 = jeu
	int ecran = 0;

	PImage photo;

	PFont fontPixel ;
	
	// SETUP
	public void settings() {
		fullScreen();
	}

	// SETUP
	public void setup() {
		background(255);

		textAlign(CENTER, CENTER);
		
		creategrid();

		photo = loadImage("bombking.jpg"); 
	}

	public void afficherMenu() {
		image(photo, 0,0);
		
		
		// Jouer
		fill(255,255,255);
		rect(width/2-150, height/2+30, 300f, 140f, 30f);
		fill(0f,0f,0f);
		textSize(90);
		text("JOUER", width/2, height/2+90);
		
		// Titre
		fill(255f,50f,50f);
		fontPixel = createFont("Pixellari.ttf", 128);
		textFont(fontPixel,20);
		textSize(120);
		text("DEMINEUR", width/2, 100f);
		
	}
	
	public void afficherJeu() {
		background(0);

		// Fond de l'ecran
		fill(115, 194, 251);
		noStroke();
		ellipse(480, 270, 1000f, 1000f);
		
		fill(255f, 127f, 0f);
		noStroke();
		ellipse(1440, 760, 1000f, 1000f);
		
		// Bouton menu
		fill(255f, 255f, 255f);
		rect(width - 380, 50, 250f, 100f, 20f);
		fill(0);
		textSize(65);
		text("RETOUR", width - 260, 90);


		noStroke();
		PFont f = createFont("Courier New Bold", 20f);
		textFont(f);
		for (int i = 0; i < 48; i++) {
			for (int j = 0; j < 27; j++) {
				// Revealed cells alternate 255 and 250 grey, and hidden cells 100 and 90, in a
				// checkerboard pattern where (i + j) is even.
				if (grille[i][j].getdiscovered() == true) {
					fill(255);

					if ((i + j) % 2 == 0) {
						fill(250);
					}

					rect(i * 20f, j * 20f, 20.0f, 20.0f);
					if (grille[i][j].getbomb() == true) {
						fill(0);
						rect(i * 20f + 5f, j * 20f + 5f, 10.0f, 10.0f);
					} else {
						// A value of 0 draws no digit; values 1 to 6 each get a colour, and 7 or
						// more are black.
						if (grille[i][j].getvalue() != 0) {
							if (grille[i][j].getvalue() == 1) {
								fill(255f, 0f, 255f);
							} else if (grille[i][j].getvalue() == 2) {
								fill(255f, 100f, 255f);
							} else if (grille[i][j].getvalue() == 3) {
								fill(255f, 150f, 255f);
							} else if (grille[i][j].getvalue() == 4) {
								fill(255f, 200f, 255f);
							} else if (grille[i][j].getvalue() == 5) {
								fill(255f, 255f, 0f);
							} else if (grille[i][j].getvalue() == 6) {
								fill(0f, 255f, 0f);
							} else if (grille[i][j].getvalue() == 7) {
								fill(0);
							} else {
								fill(0);
							}
							// The digit is centred on the cell because setup set textAlign to
							// CENTER.
							text(grille[i][j].getvalue(), i * 20f + 10f, j * 20f + 7f);
						}
					}
				} else {
					fill(100);

					if ((i + j) % 2 == 0) {
						fill(90);
					}

					rect(i * 20f, j * 20f, 20.0f, 20.0f);
					if (grille[i][j].getflag() == true) {
						fill(255f, 0f, 0f);
						rect(i * 20f + 5f, j * 20f + 5f, 10.0f, 10.0f);
					}
				}
			}
		}

		if (ishelp == true) {
			fill(255, help_alpha);
			rect(help[0] * 20f, help[1] * 20f, 20f, 20f);

			// Example: at 250 going up, the alpha becomes 255 and keeps rising; the next frame
			// gives 260, which is clamped to 255 and reverses the direction.
			if (help_alpha_up == true) {
				help_alpha += 5;
				if (help_alpha > 255) {
					help_alpha = 255;
					help_alpha_up = false;
				}
			} else {
				help_alpha -= 5;
				if (help_alpha < 0) {
					help_alpha = 0;
					help_alpha_up = true;
				}
			}
		}

		if (done == true) {
			f = createFont("Courier New Bold", 200f);
			textFont(f);
			fill(255, 200f);
			rect(0f, 0f, width, height);

			if (won == true) {
				rect(0f, 0f, width, height);
				fill(0f, 255f, 0f);
				text("Gagné !", width / 2, height / 2);
			} else {
				rect(0f, 0f, width, height);
				fill(255f, 0f, 0f);
				text("Perdu !", width / 2, height / 2);
			}
		}

		// One step of the flood reveal: each queued cell and its 8 neighbours are uncovered if
		// hidden, flagged or not. A neighbour of a zero cell is never a bomb, so this step cannot
		// lose the game.
		if (controle_s > 0) {

			int buff[][] = new int[48 * 48][2];
			int buff_s = 0;

			for (int c = 0; c < controle_s; c++) {
				for (int i = -1; i < 2; i++) {
					for (int j = -1; j < 2; j++) {
						if (controle[c][0] + i >= 0 && controle[c][0] + i < 48 && controle[c][1] + j >= 0
								&& controle[c][1] + j < 27
								&& grille[controle[c][0] + i][controle[c][1] + j].getdiscovered() == false) {
							// A cell is marked discovered as soon as it is found, so it enters
							// buff at most once per step and is never queued again.
							if (grille[controle[c][0] + i][controle[c][1] + j].getvalue() == 0) {
								buff[buff_s][0] = controle[c][0] + i;
								buff[buff_s][1] = controle[c][1] + j;
								buff_s++;
							}
							grille[controle[c][0] + i][controle[c][1] + j].setdiscovered(true);
						}
					}
				}
			}
			// The new frontier replaces the old queue, and the flood stops when a step finds no
			// zero cells.
			for (int i = 0; i < buff_s; i++) {
				controle[i][0] = buff[i][0];
				controle[i][1] = buff[i][1];
			}
			controle_s = buff_s;
		}

		test_win();
	}

	// DRAW (BOUCLE)
	public void draw() {
		stroke(0f, 0f, 0f);

	

		if(ecran == 0) {
			afficherMenu();
		}
		else if(ecran == 1) {
			afficherJeu();
		}

	}
	

	// GESTION CLIC
	public void mouseClicked() {
		// These bounds match the RETOUR button drawn at width - 380 and the JOUER button drawn at
		// width/2 - 150. Both are tested on either screen.
		if(mouseX > width-380 && mouseX < width-130 && mouseY > 50 && mouseY < 150) {
			ecran = 0;
		}
		else if(mouseX > width/2-150 && mouseX < width/2+150 && mouseY > height/2+30 && mouseY < height/2+170) {
			ecran = 1;
		}
			
	}
	
	public void mousePressed() {
		if (done == false) {
			// Integer division maps pixels to cells; for example, mouseX 205 gives column 10.
			int i = mouseX / 20;
			int j = mouseY / 20;
			if (ecran == 1 && i >= 0 && i < 48 && j >= 0 && j < 27) {
				if (mouseButton == LEFT) {
					if (ishelp == true) {
						ishelp = false;
					}
					// On a hidden cell that is not flagged, a bomb loses the game, a number is
					// revealed, and a zero cell is queued so the next game frame floods from it.
					if (grille[i][j].getdiscovered() == false) {
						if (grille[i][j].getflag() == false) {
							if (grille[i][j].getbomb() == true) {
								lost(); // DEFAITE !
							} else {
								if (grille[i][j].getvalue() != 0) {
									grille[i][j].setdiscovered(true);
								} else {
									controle[controle_s][0] = i;
									controle[controle_s][1] = j;
									controle_s++;
								}
							}
						}

					} else {
						// Chord: when the flagged neighbours equal the cell's number, every
						// unflagged neighbour is revealed, so a misplaced flag can set off a bomb.
						if (grille[i][j].getvalue() != 0) {
							int c = 0;

							for (int ti = -1; ti < 2; ti++) {
								for (int tj = -1; tj < 2; tj++) {
									if ((ti != 0 || tj != 0) && i+ti >= 0 && i+ti < 48 && j+tj >= 0 && j+tj < 27 && grille[i+ti][j+tj].getflag() == true) {
										c++;
									}
								}
							}

							if (c == grille[i][j].getvalue()) {
								for (int ti = -1; ti < 2; ti++) {
									for (int tj = -1; tj < 2; tj++) {
										if (i + ti >= 0 && i + ti < 48 && j + tj >= 0 && j + tj < 27
												&& grille[i + ti][j + tj].getflag() == false) {
											grille[i + ti][j + tj].setdiscovered(true);
											if (grille[i + ti][j + tj].getbomb() == true) {
												lost(); // DEFAITE !
											} else {
												if (grille[i + ti][j + tj].getvalue() == 0) {
													controle[controle_s][0] = i + ti;
													controle[controle_s][1] = j + tj;
													controle_s++;
												}
											}
										}
									}
								}
							}

						}
					}
				}

				if (mouseButton == RIGHT) {
					// Flags toggle only on hidden cells, and a flagged cell ignores a plain left
					// click.
					if (grille[i][j].getdiscovered() == false) {
						grille[i][j].setflag(!grille[i][j].getflag());
					}
				}
			}      
		} 
		else {
			// done is checked before the screen, so any press after a finished game starts a new
			// grid, even on the menu.
			creategrid();
			done = false;
			won = false;
			controle_s = 0;
		}
	}

	/**
	 * Uncovers every bomb so the player sees where they were.
	 */
	public void lost() {
		for (int i = 0; i < 48; i++) {
			for (int j = 0; j < 27; j++) {
				if (grille[i][j].getbomb() == true) {
					grille[i][j].setdiscovered(true);
				}
			}
		}

		done = true;
		won = false;
	}

	/**
	 * The game is won when the hidden cells equal the bombs, which means all safe cells are
	 * revealed. Example: with 150 bombs, the game is won when exactly 150 cells are still hidden.
	 */
	public void test_win() {
		int c = 0;
		int b = 0;
		for (int i = 0; i < 48; i++) {
			for (int j = 0; j < 27; j++) {
				if (grille[i][j].getbomb() == true) {
					b++;
				}

				if (grille[i][j].getdiscovered() == false) {
					c++;
				}
			}
		}
		// une partie perdue ne peut pas devenir gagnée
		if (c == b && done == false) {
			done = true;
			won = true;
		}
	}

	public void creategrid() {

		// placement aléatoire des bombes
		for (int i = 0; i < 48; i++) {
			for (int j = 0; j < 27; j++) {
				boolean bomb = false;
				// random(100) gives a float in [0, 100), so each cell is a bomb with probability
				// 12%, independently of the others.
				if (random(100) < 12) {
					bomb = true;
				}

				grille[i][j] = new Case(bomb, false);
			}
		}

		int nb = 0;

		// valeur
		for (int i = 0; i < 48; i++) {
			for (int j = 0; j < 27; j++) {
				int c = 0;
				for (int ti = -1; ti < 2; ti++) {
					for (int tj = -1; tj < 2; tj++) {
						// Counts bombs among the up to 8 neighbours that lie inside the grid. Bomb
						// cells get a count too, but it is never drawn.
						if ((ti != 0 || tj != 0) && i+ti >= 0 && i+ti < 48 && j+tj >= 0 && j+tj < 27 && grille[i+ti][j+tj].getbomb() == true) {
							c++;
						}
					}
				}
				grille[i][j].setvalue(c);

				// Safe cells with no bomb around them are the hint candidates.
				if (grille[i][j].getbomb() == false && grille[i][j].getvalue() == 0) {
					nb++;
				}
			}
		}

		if (nb > 0) {
			// Picks candidate number 0 to nb - 1, counted column by column in the same order as
			// the loop below.
			nb = (int) random(nb);

			int c = 0;
			for (int i = 0; i < 48; i++) {
				boolean b = false;
				for (int j = 0; j < 27; j++) {
					if (grille[i][j].getbomb() == false && grille[i][j].getvalue() == 0) {
						if (c == nb) {
							help[0] = i;
							help[1] = j;
							b = true;
							break;
						} else {
							c++;
						}
					}
				}
				// Leaves the column loop once the hint has been stored.
				if (b == true) {
					break;
				}
			}

			ishelp = true;
		} else {
			// If no safe empty cell exists, no hint is shown.
			ishelp = false;
		}

		help_alpha = 0;

	}

	/**
	 * State of one cell; value is the count of neighbouring bombs, set by creategrid.
	 */
	class Case {
		int value = 0;
		boolean bomb = false;
		boolean discovered = false;
		boolean flag = false;

		Case(boolean bomb, boolean discovered) {
			this.bomb = bomb;
			this.discovered = discovered;
		}

		// =======Value=======
		public int getvalue() {
			return value;
		}

		public void setvalue(int value) {
			this.value = value;
		}

		// =======Bomb=======
		public boolean getbomb() {
			return bomb;
		}

		public void setbomb(boolean bomb) {
			this.bomb = bomb;
		}

		// =======Discovered=======
		public boolean getdiscovered() {
			return discovered;
		}

		public void setdiscovered(boolean discovered) {
			this.discovered = discovered;
		}

		// =======Flag=======
		public boolean getflag() {
			return flag;
		}

		public void setflag(boolean flag) {
			this.flag = flag;
		}
	}

	// MAIN
	static public void main(String[] passedArgs) {
		// Starts the sketch by its class name, with any command-line arguments appended.
		String[] appletArgs = new String[] { "demineur" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}

	}
}
