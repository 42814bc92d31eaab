/*
 * Declares a public final class with no fields or methods.
 */
package com.cylazo.lsyx.game;

public final class EmptyStub {
}
