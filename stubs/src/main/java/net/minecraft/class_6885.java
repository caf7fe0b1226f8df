// Stand-in for Minecraft's RegistryEntryList (class_6885): not the real game.
package net.minecraft;

import java.util.List;

public record class_6885<T>(List<class_6880<T>> entries) {
    public boolean method_40241(class_6880<T> entry) {
        return entries.stream().anyMatch(e -> e.equals(entry) || e.comp_349() == entry.comp_349());
    }
}
