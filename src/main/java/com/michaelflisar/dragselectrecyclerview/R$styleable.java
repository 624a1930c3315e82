package com.michaelflisar.dragselectrecyclerview;

/**
 * Declares no members; no styleable ids are generated into this class.
 */
public final class R$styleable {
}
