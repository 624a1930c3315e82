package com.michaelflisar.dragselectrecyclerview;

/**
 * Declares no members; no attribute ids are generated into this class.
 */
public final class R$attr {
}
