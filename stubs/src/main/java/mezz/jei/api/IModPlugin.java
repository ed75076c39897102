// Stand-in for JEI's IModPlugin, for building and running the mod here.
package mezz.jei.api;

public interface IModPlugin {
    void register(IModRegistry registry);
}
