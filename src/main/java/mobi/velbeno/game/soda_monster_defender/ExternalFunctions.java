/*
 * Declares two no-argument hooks, brandConnect and showOfferWall, that implementers supply.
 */
package mobi.velbeno.game.soda_monster_defender;

public interface ExternalFunctions {
    void brandConnect();
    void showOfferWall();
}
