// Stand-in for Minecraft's SpawnLocating (class_5322): not the real game.
package net.minecraft;

public final class class_5322 {
    private class_5322() {}

    /**
     * Loads the chunk and returns the position above the first dry solid top block, from the chunk centre outward,
     * or null when every column is under water.
     */
    public static class_2338 method_29196(class_3218 world, class_1923 chunkPos) {
        class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        for (int ring = 0; ring <= 8; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    int x = chunkPos.getStartX() + Math.min(15, Math.max(0, 8 + dx));
                    int z = chunkPos.getStartZ() + Math.min(15, Math.max(0, 8 + dz));
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    int top = chunk.method_12005(class_2902.class_2903.field_13203, x, z);
                    class_2680 state = chunk.get(x, top, z);
                    if (state.method_26227().method_15769() && !state.method_26220(chunk, null).method_1110()) {
                        return new class_2338(x, top + 1, z);
                    }
                }
            }
        }
        return null;
    }
}
