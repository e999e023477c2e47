/*
 * Stand-in for the skin-support library's SkinCompatManager, whose support-library build no
 * registry serves. The skin engine is not rebuilt: this keeps the name of the skin last asked for.
 */
package skin.support;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_ASSETS = 0;

    private static final SkinCompatManager INSTANCE = new SkinCompatManager();

    private String skinName = "";

    public static SkinCompatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the name; ignores strategy and applies no skin, unlike the library.
     */
    public void loadSkin(String skinName, int strategy) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }
}
