/*
 * Declares one no-argument callback, exit(), that implementers supply.
 */
package mobi.velbeno.game.soda_monster_defender;

public interface ExitListener {
    public void exit();
}
