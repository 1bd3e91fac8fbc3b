package internal;

/**
 * A module built with the Sydalio build plugin, named with the plugin version it used.
 */
public class PluginModule {
    public String name;
    public String version;

    public PluginModule(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
