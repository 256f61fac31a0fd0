/*
 * Declares four callbacks: about, menu, play and result.
 */
package mobi.velbeno.game.soda_monster_defender;

public interface ScreenListener {
	public void about();
	
	public void menu();
	
	public void play();
	
	public void result();
}
