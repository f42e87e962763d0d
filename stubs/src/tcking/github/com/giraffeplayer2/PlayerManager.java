// Stand-in for giraffeplayer2's PlayerManager: the stand-in VideoView never goes full screen, so Back is never consumed.
package tcking.github.com.giraffeplayer2;

public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    public static PlayerManager getInstance() { return INSTANCE; }

    public boolean onBackPressed() { return false; }
}
