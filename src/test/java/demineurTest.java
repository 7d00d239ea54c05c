import static org.junit.Assert.*;
import static processing.core.PConstants.LEFT;
import static processing.core.PConstants.RIGHT;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

// Joue le vrai sketch comme un joueur : les clics passent par la file d'événements de Processing
public class demineurTest {

	/**
	 * One sketch serves every test, so each test that needs a clean game starts with
	 * nouvelleGrille.
	 */
	static demineur jeu;

	@BeforeClass
	public static void demarrer() throws Exception {
		jeu = new demineur();
		PApplet.runSketch(new String[] { "demineur" }, jeu);
		attendre(5);
	}

	// Attend que le sketch dessine n images de plus
	static void attendre(int n) throws Exception {
		int fin = jeu.frameCount + n;
		// Fails after 20 seconds without enough new frames, instead of hanging.
		long limite = System.currentTimeMillis() + 20000;
		while (jeu.frameCount < fin) {
			assertTrue("le sketch ne dessine plus", System.currentTimeMillis() < limite);
			Thread.sleep(5);
		}
	}

	static void envoyer(int action, int x, int y, int bouton) {
		// postEvent only queues the event; the sketch handles it on a later frame, which is why
		// callers wait for frames before reading state.
		jeu.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, bouton, 1));
	}

	// Appui sur la case i, j, sans attendre qu'il soit traité
	static void poser(int[] c, int bouton) {
		// Aims at the centre of a 20-pixel cell, so cell (3, 2) is pressed at (70, 50).
		envoyer(MouseEvent.PRESS, c[0] * 20 + 10, c[1] * 20 + 10, bouton);
	}

	static void appuyer(int[] c, int bouton) throws Exception {
		poser(c, bouton);
		attendre(3);
	}

	// Clic complet sur un bouton
	static void cliquer(int x, int y) throws Exception {
		envoyer(MouseEvent.PRESS, x, y, LEFT);
		envoyer(MouseEvent.CLICK, x, y, LEFT);
		attendre(3);
	}

	static void jouer() throws Exception {
		cliquer(jeu.width / 2, jeu.height / 2 + 100);
	}

	// Une grille neuve, comme le joueur l'obtient : perdre, puis cliquer
	static void nouvelleGrille() throws Exception {
		jouer();
		// A running game is lost on purpose, because only a press after the end gives a new grid.
		if (!jeu.done) {
			appuyer(chercher(demineurTest::bombeSansDrapeau), LEFT);
		}
		jouer();
		assertEquals(1, jeu.ecran);
		assertFalse(jeu.done);
	}

	static demineur.Case case_(int i, int j) {
		return jeu.grille[i][j];
	}

	static demineur.Case case_(int[] c) {
		return jeu.grille[c[0]][c[1]];
	}

	static boolean vide(int i, int j) {
		return !case_(i, j).getbomb() && case_(i, j).getvalue() == 0;
	}

	static boolean bombeSansDrapeau(int i, int j) {
		return case_(i, j).getbomb() && !case_(i, j).getflag();
	}

	static boolean chiffre(int i, int j) {
		return !case_(i, j).getbomb() && case_(i, j).getvalue() != 0 && !case_(i, j).getdiscovered();
	}

	static List<int[]> cases(BiPredicate<Integer, Integer> p) {
		List<int[]> l = new ArrayList<>();
		for (int i = 0; i < 48; i++) {
			for (int j = 0; j < 27; j++) {
				if (p.test(i, j)) {
					l.add(new int[] { i, j });
				}
			}
		}
		return l;
	}

	static int[] chercher(BiPredicate<Integer, Integer> p) {
		// Throws IndexOutOfBoundsException when no cell matches. Cells are scanned i first, then
		// j.
		return cases(p).get(0);
	}

	static List<int[]> voisines(int[] c, BiPredicate<Integer, Integer> p) {
		// The whole 48 by 27 grid is scanned, so edge cells simply have fewer neighbours and the
		// centre is excluded.
		return cases((i, j) -> Math.abs(i - c[0]) <= 1 && Math.abs(j - c[1]) <= 1 && (i != c[0] || j != c[1]) && p.test(i, j));
	}

	@Test
	public void demarrageEtMenu() throws Exception {
		assertNotNull(jeu.photo);
		assertNotNull(jeu.fontPixel);
		assertNotNull(jeu.grille[47][26]);
		attendre(10);
	}

	@Test
	public void ecrans() throws Exception {
		jouer();
		assertEquals(1, jeu.ecran);
		cliquer(jeu.width - 260, 100);
		assertEquals(0, jeu.ecran);
		// au menu, un appui là où est la grille cachée n'y fait rien
		int bombe[] = chercher(demineurTest::bombeSansDrapeau);
		appuyer(bombe, LEFT);
		assertFalse(jeu.done);
		appuyer(bombe, RIGHT);
		assertFalse(case_(bombe).getflag());
	}

	@Test
	public void decouvrir() throws Exception {
		nouvelleGrille();
		// case vide : sa zone vide et la bordure chiffrée s'ouvrent, rien au-delà
		int vide[] = chercher(demineurTest::vide);
		appuyer(vide, LEFT);
		while (jeu.controle_s > 0) {
			attendre(1);
		}
		assertTrue(case_(vide).getdiscovered());
		for (int[] c : cases((i, j) -> case_(i, j).getdiscovered())) {
			if (case_(c).getvalue() == 0) {
				assertTrue(voisines(c, (i, j) -> !case_(i, j).getdiscovered()).isEmpty());
			} else {
				assertFalse(voisines(c, (i, j) -> case_(i, j).getdiscovered() && case_(i, j).getvalue() == 0).isEmpty());
			}
		}

		// case chiffrée : elle seule
		int ouvertes = cases((i, j) -> case_(i, j).getdiscovered()).size();
		int chiffree[] = chercher(demineurTest::chiffre);
		appuyer(chiffree, LEFT);
		assertTrue(case_(chiffree).getdiscovered());
		assertEquals(ouvertes + 1, cases((i, j) -> case_(i, j).getdiscovered()).size());

		// bombe : perdu, toutes les bombes montrées
		appuyer(chercher((i, j) -> case_(i, j).getbomb()), LEFT);
		assertTrue(jeu.done);
		assertFalse(jeu.won);
		assertTrue(cases((i, j) -> case_(i, j).getbomb() && !case_(i, j).getdiscovered()).isEmpty());
	}

	@Test
	public void drapeau() throws Exception {
		nouvelleGrille();
		int bombe[] = chercher((i, j) -> case_(i, j).getbomb());
		appuyer(bombe, RIGHT);
		assertTrue(case_(bombe).getflag());
		appuyer(bombe, LEFT);
		assertFalse(case_(bombe).getdiscovered());
		assertFalse(jeu.done);
		appuyer(bombe, RIGHT);
		assertFalse(case_(bombe).getflag());
	}

	@Test
	public void ouvrirAutour() throws Exception {
		// drapeaux justes : les autres voisines s'ouvrent
		nouvelleGrille();
		int n[] = chercher((i, j) -> chiffre(i, j) && !voisines(new int[] { i, j }, demineurTest::chiffre).isEmpty());
		appuyer(n, LEFT);
		for (int[] v : voisines(n, (i, j) -> case_(i, j).getbomb())) {
			appuyer(v, RIGHT);
		}
		appuyer(n, LEFT);
		for (int[] v : voisines(n, (i, j) -> true)) {
			assertEquals(!case_(v).getbomb(), case_(v).getdiscovered());
		}
		assertFalse(jeu.done);

		// drapeaux faux : la bombe laissée sans drapeau fait perdre, et l'ouverture d'une voisine vide
		// ne passe pas à la grille neuve demandée aussitôt
		nouvelleGrille();
		// Needs at least as many numbered neighbours as the cell's value, so every flag can be
		// wrong. It also needs an empty neighbour, so the chord starts an opening.
		int m[] = chercher((i, j) -> chiffre(i, j)
				&& voisines(new int[] { i, j }, demineurTest::chiffre).size() >= case_(i, j).getvalue()
				&& !voisines(new int[] { i, j }, demineurTest::vide).isEmpty());
		appuyer(m, LEFT);
		for (int[] v : voisines(m, demineurTest::chiffre).subList(0, case_(m).getvalue())) {
			appuyer(v, RIGHT);
		}
		// Holds the old cell so the check below can confirm the grid was replaced.
		demineur.Case perdue = case_(m);
		// Two presses are queued back to back. The first one loses, and the second asks for a new
		// grid while the empty neighbour is still opening. The checks show the opening did not
		// spill into that new grid.
		poser(m, LEFT);
		appuyer(m, LEFT);
		attendre(5);
		assertNotSame(perdue, case_(m));
		assertFalse(jeu.done);
		assertTrue(cases((i, j) -> case_(i, j).getdiscovered()).isEmpty());
	}

	@Test
	public void indice() throws Exception {
		nouvelleGrille();
		assertTrue(jeu.ishelp);
		assertTrue(vide(jeu.help[0], jeu.help[1]));
		appuyer(chercher(demineurTest::chiffre), LEFT);
		assertFalse(jeu.ishelp);
	}

	@Test
	public void gagnerPuisRejouer() throws Exception {
		nouvelleGrille();
		for (int[] c : cases((i, j) -> !case_(i, j).getbomb())) {
			// All presses are queued without waiting; the frames below drain them.
			poser(c, LEFT);
		}
		attendre(3);
		while (jeu.controle_s > 0) {
			attendre(1);
		}
		attendre(2);
		assertTrue(jeu.done);
		assertTrue(jeu.won);

		// un appui après la fin donne une grille neuve
		appuyer(new int[] { 0, 0 }, LEFT);
		assertFalse(jeu.done);
		assertFalse(jeu.won);
		assertTrue(cases((i, j) -> case_(i, j).getdiscovered()).isEmpty());

		// perdue, elle ne devient pas gagnée quand il ne reste caché qu'autant de cases que de bombes
		appuyer(chercher((i, j) -> case_(i, j).getbomb()), LEFT);
		int bombes = cases((i, j) -> case_(i, j).getbomb()).size();
		List<int[]> cachees = cases((i, j) -> !case_(i, j).getdiscovered());
		// Leaves exactly as many hidden cells as there are bombs. After a loss, every bomb is
		// already shown, so those hidden cells are not bombs.
		for (int[] c : cachees.subList(bombes, cachees.size())) {
			case_(c).setdiscovered(true);
		}
		attendre(3);
		assertTrue(jeu.done);
		assertFalse(jeu.won);
	}
}
