// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType: the kind of a
// CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
