/*
 * Declares one permission name constant inside a nested permission class.
 */
package net.mz.callflakessdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mobi.velbeno.game.soda_monster_defender.permission.C2D_MESSAGE";
    }
}
