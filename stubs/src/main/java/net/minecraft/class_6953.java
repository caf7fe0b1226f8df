// Stand-in for Minecraft's NoiseRouter (class_6953): not the real game.
package net.minecraft;

public record class_6953(class_6910 finalDensity, class_6910 comp_4450) {
}
