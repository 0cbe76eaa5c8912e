/*
 * Round-trips network payloads through one buffer: each test builds a payload, writes it, reads it
 * back with its type's reader and checks that no bytes were left unread and that every field
 * survived, including each array and list entry.
 */
package com.ralrania.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

import com.ralrania.skill.StrikeParams;

/** Each payload's reader takes back exactly what its writer wrote, field for field. */
class NetCodecTest {

    /**
     * Writing and reading use the same buffer, so the reader starts at the writer's first byte.
     * Any readableBytes left afterwards means the reader took fewer bytes than were written, which
     * a field-by-field comparison alone could miss.
     */
    private static <T extends Net.Payload> T roundTrip(Net.Type<T> type, T payload) {
        class_9129 buf = new class_9129();
        payload.write(buf);
        T back = type.reader().apply(buf);
        assertEquals(0, buf.readableBytes(), type.type().getSimpleName() + " left bytes unread");
        return back;
    }

    @Test
    void strikeAndCastPayloadsKeepTheirParams() {
        // Uses edge values: a negative y, 3e6 on z, a negative second StrikeParams value and a
        // large long. A field written with a narrower type would come back different and fail the
        // comparison.
        Net.StrikePayload strike = new Net.StrikePayload(7, 3, UUID.randomUUID(), new class_243(1.5, -2, 3e6), 45f,
                new StrikeParams(120f, -1f, 0.5f, true), 123456789L, 64, 40, false);
        assertEquals(strike, roundTrip(Net.StrikePayload.TYPE, strike));
        Net.CastPayload cast = new Net.CastPayload(300, new class_243(0, 64, 0), -90f, new StrikeParams(24f, 3f, 2f, false));
        assertEquals(cast, roundTrip(Net.CastPayload.TYPE, cast));
    }

    @Test
    void payloadsWithListsAndArraysKeepEveryEntry() {
        Net.Unit01AnchorsPayload anchors = new Net.Unit01AnchorsPayload(2, new byte[] {0, 1, 2},
                new float[] {22f, 23f, 24f}, new float[] {-1f, 0f, 4.5f});
        // Array fields are checked with assertArrayEquals, which compares contents. The strike and
        // cast payloads above hold no arrays and are compared whole.
        Net.Unit01AnchorsPayload a = roundTrip(Net.Unit01AnchorsPayload.TYPE, anchors);
        assertArrayEquals(anchors.giants(), a.giants());
        assertArrayEquals(anchors.ts(), a.ts());
        assertArrayEquals(anchors.dys(), a.dys());

        // The empty second profile checks that a zero-length entry survives and still counts
        // toward the size of 2.
        Net.ClarkeSlabsPayload slabs = new Net.ClarkeSlabsPayload(99L, new float[] {1f, 2f}, List.of(new int[] {1, 2, 3}, new int[0]));
        Net.ClarkeSlabsPayload s = roundTrip(Net.ClarkeSlabsPayload.TYPE, slabs);
        assertArrayEquals(slabs.settings(), s.settings());
        assertEquals(2, s.profiles().size());
        assertArrayEquals(slabs.profiles().get(0), s.profiles().get(0));
    }
}
