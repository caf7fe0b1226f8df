// Stand-in for Minecraft's Blocks (class_2246): the blocks the mods and the stand-in terrain use; not the real game.
package net.minecraft;

import static net.minecraft.class_2248.Shape.AIR;
import static net.minecraft.class_2248.Shape.FULL;
import static net.minecraft.class_2248.Shape.NONE;
import static net.minecraft.class_2248.Shape.SOLID;
import static net.minecraft.class_2248.Shape.WATER;

import java.util.List;
import java.util.Set;

public final class class_2246 {
    private static final List<class_2769<?>> WALL = List.of(class_2741.field_12519, class_2741.field_22174,
            class_2741.field_22175, class_2741.field_22176, class_2741.field_22177);
    private static final List<class_2769<?>> CONNECTS = List.of(class_2741.field_12489, class_2741.field_12487,
            class_2741.field_12540, class_2741.field_12527);

    public static final class_2248 field_10124 = block("air", AIR);
    public static final class_2248 field_10340 = block("stone", FULL);
    public static final class_2248 field_10219 = block("grass_block", FULL);
    public static final class_2248 field_10566 = block("dirt", FULL);
    public static final class_2248 field_10253 = block("coarse_dirt", FULL);
    public static final class_2248 field_10255 = block("gravel", FULL);
    public static final class_2248 field_10102 = block("sand", FULL);
    public static final class_2248 field_10382 = block("water", WATER);
    public static final class_2248 field_10445 = block("cobblestone", FULL);
    public static final class_2248 field_9989 = block("mossy_cobblestone", FULL);
    public static final class_2248 field_10056 = block("stone_bricks", FULL);
    public static final class_2248 field_10065 = block("mossy_stone_bricks", FULL);
    public static final class_2248 field_10093 = block("polished_andesite", FULL);
    public static final class_2248 field_9975 = block("oak_planks", FULL);
    public static final class_2248 field_9980 = block("crafting_table", FULL);
    public static final class_2248 field_10037 = block("spruce_log", FULL, false, List.of(class_2741.field_12496), Set.of(class_3481.field_15475));
    public static final class_2248 field_10351 = block("cobblestone_slab", SOLID, false, List.of(class_2741.field_12485), Set.of());
    public static final class_2248 field_10405 = block("mossy_cobblestone_slab", SOLID, false, List.of(class_2741.field_12485), Set.of());
    public static final class_2248 field_10454 = block("stone_slab", SOLID, false, List.of(class_2741.field_12485), Set.of());
    public static final class_2248 field_10071 = block("spruce_slab", SOLID, false, List.of(class_2741.field_12485), Set.of());
    public static final class_2248 field_10625 = block("cobblestone_wall", SOLID, false, WALL, Set.of());
    public static final class_2248 field_9990 = block("mossy_cobblestone_wall", SOLID, false, WALL, Set.of());
    public static final class_2248 field_10252 = block("stone_brick_wall", SOLID, false, WALL, Set.of());
    public static final class_2248 field_10620 = block("oak_fence", SOLID, false, CONNECTS, Set.of());
    public static final class_2248 field_10285 = block("glass_pane", SOLID, false, CONNECTS, Set.of());
    public static final class_2248 field_10149 = block("oak_door", SOLID, false, List.of(class_2741.field_12481,
            class_2741.field_12533, class_2741.field_12520, class_2741.field_12537), Set.of(class_3481.field_15495));
    public static final class_2248 field_10069 = block("red_bed", SOLID, true, List.of(class_2741.field_12481, class_2741.field_12483),
            Set.of(class_3481.field_15471));
    public static final class_2248 field_10569 = block("spruce_stairs", SOLID, false, List.of(class_2741.field_12481), Set.of());
    public static final class_2248 field_10034 = block("chest", SOLID, true, List.of(class_2741.field_12481), Set.of(class_3481.field_33757));
    public static final class_2248 field_10181 = block("furnace", FULL, true, List.of(class_2741.field_12481), Set.of());
    public static final class_2248 field_16328 = block("barrel", FULL, true, List.of(class_2741.field_12525), Set.of());
    public static final class_2248 field_16330 = block("lectern", SOLID, true, List.of(class_2741.field_12481), Set.of());
    public static final class_2248 field_10187 = block("oak_wall_sign", NONE, true, List.of(class_2741.field_12481), Set.of(class_3481.field_16443));
    public static final class_2248 field_10336 = block("torch", NONE);
    public static final class_2248 field_16541 = block("lantern", SOLID, false, List.of(class_2741.field_16561), Set.of());
    public static final class_2248 field_10316 = block("nether_portal", NONE, false, List.of(), Set.of(class_3481.field_17754));
    public static final class_2248 field_10027 = block("end_portal", NONE, true, List.of(),
            Set.of(class_3481.field_17754, class_3481.field_33757, class_3481.field_21780));
    public static final class_2248 field_10613 = block("end_gateway", NONE, true, List.of(), Set.of(class_3481.field_17754, class_3481.field_21780));
    public static final class_2248 field_10465 = block("structure_block", FULL, true, List.of(), Set.of(class_3481.field_21780));
    public static final class_2248 field_10499 = block("structure_void", NONE);

    private class_2246() {}

    private static class_2248 block(String name, class_2248.Shape shape) { return block(name, shape, false, List.of(), Set.of()); }

    /**
     * Tags are fixed here when each block is made. In the game, block tags come from the tag files
     * of data packs and are bound to blocks only when those files are loaded.
     */
    private static class_2248 block(String name, class_2248.Shape shape, boolean blockEntity, List<class_2769<?>> properties,
                                    Set<class_6862<class_2248>> tags) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", name),
                new class_2248(shape, blockEntity, properties, tags));
    }
}
