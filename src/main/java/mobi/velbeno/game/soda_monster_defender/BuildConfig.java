package mobi.velbeno.game.soda_monster_defender;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
