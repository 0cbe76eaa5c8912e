// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: a data-fixer type, only passed along
// (BlockEntityType.Builder.build takes one; the mod passes null).
package com.mojang.datafixers.types;

/**
 * The body is empty here, while the real abstract class declares many members.
 */
public abstract class Type<A> {
}
