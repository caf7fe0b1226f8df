// Stand-in for Minecraft's Direction (class_2350): not the real game.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    final String name;
    final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int method_10148() { return dx; }
    public int method_10165() { return dz; }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036; case field_11036 -> field_11033;
            case field_11043 -> field_11035; case field_11035 -> field_11043;
            case field_11039 -> field_11034; case field_11034 -> field_11039;
        };
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034; case field_11034 -> field_11035;
            case field_11035 -> field_11039; case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + name);
        };
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0f; case field_11039 -> 90f; case field_11043 -> 180f; case field_11034 -> 270f;
            // Up and down give 0 here. The game's Direction computes (horizontal index & 3) * 90,
            // and their index of -1 makes that 270.
            default -> 0f;
        };
    }

    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    @Override
    public String toString() { return name; }

    public enum class_2351 {
        field_11048("x"), field_11052("y"), field_11051("z");

        final String name;

        class_2351(String name) { this.name = name; }

        public boolean method_10179() { return this != field_11052; }

        @Override
        public String toString() { return name; }
    }
}
