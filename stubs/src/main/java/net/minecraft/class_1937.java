// Stand-in for Minecraft's World (class_1937): not the real game.
package net.minecraft;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 =
            new class_5321<>(class_2960.method_60655("minecraft", "dimension"), class_2960.method_60655("minecraft", "overworld"));

    /**
     * Always the overworld key in this stub; the game returns each world's own dimension key.
     */
    public class_5321<class_1937> method_27983() { return field_25179; }

    public abstract class_2818 method_8497(int chunkX, int chunkZ);

    public abstract class_5217.class_12064 method_74854();

    public boolean method_24794(class_2338 pos) { return pos.method_10264() >= method_31607() && pos.method_10264() <= method_31600(); }
}
