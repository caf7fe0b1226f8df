/*
 * Derives a short hex identifier for a route from its seed and points, and returns empty when
 * there is no route or the seed is unknown. A fixed domain tag, the algorithm version, the seed,
 * the point count and every point's coordinates are fed into a SHA-256 digest as big-endian bytes.
 * Only the first 8 digest bytes are kept, giving 16 hex characters.
 */
package talvolio.mournpathroads;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Optional;

final class RoadFingerprint {
    private static final byte[] DOMAIN = "mournpathroads:road-fingerprint:v1".getBytes(StandardCharsets.UTF_8);

    private RoadFingerprint() {}

    static Optional<String> compute(RoadPathData path) {
        if (path == null || !path.hasRoute() || !path.seedKnown()) {
            return Optional.empty();
        }

        MessageDigest digest = sha256();
        digest.update(DOMAIN);
        updateInt(digest, path.algorithmVersion());
        updateLong(digest, path.seed());
        // The point count comes before the coordinates, so lists of different lengths cannot
        // produce the same byte stream.
        updateInt(digest, path.xs().size());
        for (int index = 0; index < path.xs().size(); index++) {
            updateInt(digest, path.xs().get(index));
            updateInt(digest, path.ys().get(index));
            // Assumes ys and zs hold at least as many entries as xs.
            updateInt(digest, path.zs().get(index));
        }
        // First 8 bytes of the digest, hex-encoded.
        return Optional.of(HexFormat.of().formatHex(digest.digest(), 0, 8));
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Java runtime does not provide SHA-256", exception);
        }
    }

    private static void updateInt(MessageDigest digest, int value) {
        // Big-endian order; for example, 1 is fed as 00 00 00 01.
        digest.update((byte) (value >>> 24));
        digest.update((byte) (value >>> 16));
        digest.update((byte) (value >>> 8));
        digest.update((byte) value);
    }

    private static void updateLong(MessageDigest digest, long value) {
        digest.update((byte) (value >>> 56));
        digest.update((byte) (value >>> 48));
        digest.update((byte) (value >>> 40));
        digest.update((byte) (value >>> 32));
        digest.update((byte) (value >>> 24));
        digest.update((byte) (value >>> 16));
        digest.update((byte) (value >>> 8));
        digest.update((byte) value);
    }
}
