package com.ralrania.registry;

/**
 * Registers an object under the given path and returns it.
 */
@FunctionalInterface
public interface Registrar<T> { <V extends T> V register(String path, V value); }
