/*
 * Checks ChunkAssembler: duplicates keep the first chunk, indices outside the count are dropped,
 * and assembling before every chunk has arrived throws.
 */
package com.sollezo.voicemessage.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ChunkAssemblerTest {
    @Test
    void keepsTheFirstOfDuplicatesDropsOutOfRangeAndAssemblesOnlyWhenComplete() {
        // Two chunks, so only indices 0 and 1 are valid.
        ChunkAssembler assembler = new ChunkAssembler(2);
        assembler.setChunk(1, new byte[]{3});
        assembler.setChunk(1, new byte[]{9});
        assembler.setChunk(2, new byte[]{7});
        assembler.setChunk(-1, new byte[]{7});
        assertFalse(assembler.isComplete());
        // Chunk 0 is still missing, so assembly must fail.
        assertThrows(IllegalStateException.class, assembler::assemble);
        assembler.setChunk(0, new byte[]{1, 2});
        // Chunks join in index order, giving 1, 2 then 3.
        assertArrayEquals(new byte[]{1, 2, 3}, assembler.assemble());
    }
}
