package com.michaelflisar.dragselectrecyclerview;

/**
 * Declares no members; no view ids are generated into this class.
 */
public final class R$id {
}
