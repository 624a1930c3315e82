package com.michaelflisar.dragselectrecyclerview;

/**
 * Declares no members; no dimension ids are generated into this class.
 */
public final class R$dimen {
}
