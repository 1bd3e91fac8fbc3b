package internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The string keys of a menu item's title and condensed title.
 */
public class MenuItemMetadata {

    private final String titleKey;
    private final String titleCondensedKey;

    public MenuItemMetadata(String titleKey, String titleCondensedKey) {
        this.titleKey = titleKey;
        this.titleCondensedKey = titleCondensedKey;
    }

    public String titleKey() {
        return titleKey;
    }

    public String titleCondensedKey() {
        return titleCondensedKey;
    }

    /**
     * Menu item metadata by item entry name, and by menu and item entry name. Nothing fills it in
     * this build, so menus keep the titles their inflater set.
     */
    public static class Registry {
        public final Map<String, MenuItemMetadata> items = new HashMap<>();

        public MenuItemMetadata lookup(String itemEntryName) {
            return items.get(itemEntryName);
        }

        public MenuItemMetadata lookupMenuItem(String menuEntryName, String itemEntryName) {
            MenuItemMetadata metadata = items.get(menuEntryName + "/" + itemEntryName);
            return metadata != null ? metadata : items.get(itemEntryName);
        }
    }
}
