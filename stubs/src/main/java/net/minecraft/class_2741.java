// Stand-in for Minecraft's Properties (class_2741): the block state properties the mods set; not the real game.
package net.minecraft;

/**
 * Only the properties below exist here; the game's class defines many more, and a block using one
 * that is missing cannot carry it in its states.
 */
public final class class_2741 {
    public static final class_2754<class_2350> field_12481 = new class_2754<>("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2350> field_12525 = new class_2754<>("facing", class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039, class_2350.field_11036, class_2350.field_11033);
    public static final class_2754<class_2350.class_2351> field_12496 = new class_2754<>("axis", class_2350.class_2351.field_11052, class_2350.class_2351.field_11048, class_2350.class_2351.field_11051);
    /**
     * Values are listed foot then head, so values() iterates in that order; the game builds this
     * property from the enum's declaration order, which puts head first.
     */
    public static final class_2754<class_2742> field_12483 = new class_2754<>("part", class_2742.field_12560, class_2742.field_12557);
    /**
     * Iteration order here is bottom, top, double; the game takes the enum's declaration order,
     * which is top, bottom, double.
     */
    public static final class_2754<class_2771> field_12485 = new class_2754<>("type", class_2771.field_12681, class_2771.field_12679, class_2771.field_12682);
    public static final class_2754<class_2756> field_12533 = new class_2754<>("half", class_2756.field_12609, class_2756.field_12607);
    public static final class_2754<class_2750> field_12520 = new class_2754<>("hinge", class_2750.values());
    public static final class_2754<class_4778> field_22174 = new class_2754<>("east", class_4778.values());
    public static final class_2754<class_4778> field_22175 = new class_2754<>("north", class_4778.values());
    public static final class_2754<class_4778> field_22176 = new class_2754<>("south", class_4778.values());
    public static final class_2754<class_4778> field_22177 = new class_2754<>("west", class_4778.values());
    public static final class_2746 field_12537 = new class_2746("open");
    public static final class_2746 field_12519 = new class_2746("up");
    public static final class_2746 field_12489 = new class_2746("north");
    public static final class_2746 field_12487 = new class_2746("east");
    public static final class_2746 field_12540 = new class_2746("south");
    public static final class_2746 field_12527 = new class_2746("west");
    public static final class_2746 field_16561 = new class_2746("hanging");

    private class_2741() {}
}
