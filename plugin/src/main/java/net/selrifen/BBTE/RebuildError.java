package net.selrifen.BBTE;

/**
 * The possible results when attempting to regenerate the end.
 *
 */
public enum RebuildError { OK, NOT_END_WORLD, HAS_PLAYERS, HAS_DRAGON, REGENERATE_FAIL, BUSY, FAIL };
