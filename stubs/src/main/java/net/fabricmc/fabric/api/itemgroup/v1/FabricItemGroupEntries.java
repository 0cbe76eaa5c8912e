// Stand-in for Fabric API's FabricItemGroupEntries: the entries of an item group as given to
// ItemGroupEvents listeners; what they add goes to the game's own entries collector.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1935;

/**
 * Unlike Fabric API's, these entries offer no prepend, addBefore or addAfter placement.
 */
public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final class_1761.class_7704 entries;

    public FabricItemGroupEntries(class_1761.class_7704 entries) {
        this.entries = entries;
    }

    @Override
    public void method_45421(class_1935 item) {
        entries.method_45421(item);
    }
}
